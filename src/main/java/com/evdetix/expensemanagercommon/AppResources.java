package com.evdetix.expensemanagercommon;

/**
 * The project's own holder of resource ids: each member is the matching id in R.
 */
public final class AppResources {

	private AppResources() {
	}

	public static final class StringIds {
		public static final int app_data_dir = R.string.app_data_dir;
		public static final int addon_config = R.string.addon_config;
		public static final int categoryLabel1 = R.string.categoryLabel1;
		public static final int categoryLabel2 = R.string.categoryLabel2;
		public static final int categoryLabel3 = R.string.categoryLabel3;
		public static final int categoryLabel4 = R.string.categoryLabel4;
		public static final int categoryLabel5 = R.string.categoryLabel5;
		public static final int categoryLabel6 = R.string.categoryLabel6;
		public static final int categoryLabel7 = R.string.categoryLabel7;
		public static final int categoryLabel8 = R.string.categoryLabel8;
		public static final int categoryLabel9 = R.string.categoryLabel9;
		public static final int categoryLabel10 = R.string.categoryLabel10;
		public static final int categoryLabel11 = R.string.categoryLabel11;
		public static final int categoryLabel12 = R.string.categoryLabel12;
		public static final int categoryLabel13 = R.string.categoryLabel13;
		public static final int categoryLabel14 = R.string.categoryLabel14;
		public static final int categoryLabel15 = R.string.categoryLabel15;
		public static final int categoryLabel16 = R.string.categoryLabel16;
		public static final int categoryLabel17 = R.string.categoryLabel17;
		public static final int categoryLabel18 = R.string.categoryLabel18;
		public static final int categoryLabel19 = R.string.categoryLabel19;
		public static final int categoryLabel20 = R.string.categoryLabel20;
		public static final int lunchLabel = R.string.lunchLabel;
		public static final int dinnerLabel = R.string.dinnerLabel;
		public static final int defaultLabel = R.string.defaultLabel;
		public static final int syncEnabledKey = R.string.syncEnabledKey;
		public static final int syncIntervalKey = R.string.syncIntervalKey;
		public static final int lastCheckKey = R.string.lastCheckKey;
		public static final int syncedDateKey = R.string.syncedDateKey;
		public static final int pref_auto_paid = R.string.pref_auto_paid;
		public static final int pref_auto_overdue = R.string.pref_auto_overdue;
		public static final int pref_currency_refresh_time = R.string.pref_currency_refresh_time;
		public static final int app_name = R.string.app_name;
		public static final int product_code = R.string.product_code;
		public static final int currencyCodePrefKey = R.string.currencyCodePrefKey;
		public static final int primary_action = R.string.primary_action;
		public static final int secondary_action = R.string.secondary_action;
		public static final int action_edit_job = R.string.action_edit_job;
		public static final int eula_title = R.string.eula_title;
		public static final int eula_accept = R.string.eula_accept;
		public static final int eula_refuse = R.string.eula_refuse;
		public static final int all_jobs = R.string.all_jobs;
		public static final int SORT_FIELD_PREF_KEY = R.string.SORT_FIELD_PREF_KEY;
		public static final int SORT_ORDER_PREF_KEY = R.string.SORT_ORDER_PREF_KEY;
		public static final int JOB_FILTER_PREF_KEY = R.string.JOB_FILTER_PREF_KEY;
		public static final int sort_field_client = R.string.sort_field_client;
		public static final int sort_field_status = R.string.sort_field_status;
		public static final int sort_field_due_date = R.string.sort_field_due_date;
		public static final int sort_field_start_date = R.string.sort_field_start_date;
		public static final int sort_field_end_date = R.string.sort_field_end_date;
		public static final int sort_order_ascending = R.string.sort_order_ascending;
		public static final int pref_key_mileage_rate = R.string.pref_key_mileage_rate;
		public static final int pref_key_duplicate_job_name_remembered = R.string.pref_key_duplicate_job_name_remembered;
		public static final int pref_key_duplicate_job_name_allowed = R.string.pref_key_duplicate_job_name_allowed;
		public static final int state_key_date = R.string.state_key_date;
		public static final int pref_currency_api_url = R.string.pref_currency_api_url;
		public static final int open_client_action = R.string.open_client_action;
		public static final int client_id_extra = R.string.client_id_extra;
		public static final int add_client_action = R.string.add_client_action;
		public static final int edit_currency_action = R.string.edit_currency_action;
		public static final int currency_extra = R.string.currency_extra;
		public static final int add_currency_action = R.string.add_currency_action;
		public static final int currencyPrefKey = R.string.currencyPrefKey;
		public static final int WEB_VIEW_URL_EXTRA = R.string.web_view_url_extra;
		public static final int WEB_VIEW_TITLE_EXTRA = R.string.web_view_title_extra;
		public static final int WEB_VIEW_ACTION = R.string.web_view_action;
		public static final int WHATS_NEW_PREF = R.string.whats_new_pref;
		public static final int FAQ_PREF = R.string.faq_pref;
		public static final int CONTACT_PREF = R.string.contact_pref;
		public static final int FEATURE_REQUEST_PREF = R.string.feature_request_pref;
		public static final int USER_GUIDE_PREF = R.string.user_guide_pref;
		public static final int APP_NAME = R.string.app_name;
		public static final int TIME_TRACKER_NAME = R.string.time_tracker_name;
		public static final int EXPENSE_TRACKER_NAME = R.string.expense_tracker_name;
		public static final int MILEAGE_TRACKER_NAME = R.string.mileage_tracker_name;
		public static final int action_sd_backup = R.string.action_sd_backup;
		public static final int action_sd_restore = R.string.action_sd_restore;
		public static final int action_drive_backup = R.string.action_drive_backup;
		public static final int action_drive_restore = R.string.action_drive_restore;
		public static final int pref_backup_directory = R.string.pref_backup_directory;
		public static final int pref_sd_card_warning = R.string.pref_sd_card_warning;
		public static final int key_backup_name = R.string.key_backup_name;
		public static final int key_root_checked = R.string.key_root_checked;
		public static final int key_progress = R.string.key_progress;
		public static final int key_progress_status = R.string.key_progress_status;
		public static final int key_file_size = R.string.key_file_size;
		public static final int pref_drive_root_url = R.string.pref_drive_root_url;
	}

	public static final class DrawableIds {
		public static final int categoryIcon1 = R.drawable.category_icon_1;
		public static final int categoryIcon2 = R.drawable.category_icon_2;
		public static final int categoryIcon3 = R.drawable.category_icon_3;
		public static final int categoryIcon4 = R.drawable.category_icon_4;
		public static final int categoryIcon5 = R.drawable.category_icon_5;
		public static final int categoryIcon6 = R.drawable.category_icon_6;
		public static final int categoryIcon7 = R.drawable.category_icon_7;
		public static final int categoryIcon8 = R.drawable.category_icon_8;
		public static final int categoryIcon9 = R.drawable.category_icon_9;
		public static final int categoryIcon10 = R.drawable.category_icon_10;
		public static final int categoryIcon11 = R.drawable.category_icon_11;
		public static final int categoryIcon12 = R.drawable.category_icon_12;
		public static final int categoryIcon13 = R.drawable.category_icon_13;
		public static final int categoryIcon14 = R.drawable.category_icon_14;
		public static final int categoryIcon15 = R.drawable.category_icon_15;
		public static final int categoryIcon16 = R.drawable.category_icon_16;
		public static final int categoryIcon17 = R.drawable.category_icon_17;
		public static final int categoryIcon18 = R.drawable.category_icon_18;
		public static final int categoryIcon19 = R.drawable.category_icon_19;
		public static final int categoryIcon20 = R.drawable.category_icon_20;
		public static final int defaultCategoryIcon = R.drawable.category_icon_default;
		public static final int about_logo = R.drawable.about_logo;
		public static final int APP_ICON = R.drawable.app_icon;
		public static final int warningIcon = R.drawable.warning_icon;
		public static final int icon_folder = R.drawable.icon_folder;
		public static final int icon_pdf = R.drawable.icon_pdf;
		public static final int icon_bmp = R.drawable.icon_bmp;
		public static final int icon_gif = R.drawable.icon_gif;
		public static final int icon_jpeg = R.drawable.icon_jpeg;
		public static final int icon_png = R.drawable.icon_png;
		public static final int icon_ppt = R.drawable.icon_ppt;
		public static final int icon_txt = R.drawable.icon_txt;
		public static final int icon_doc = R.drawable.icon_doc;
		public static final int icon_xls = R.drawable.icon_xls;
		public static final int icon_file = R.drawable.icon_file;
		public static final int ic_error = R.drawable.ic_error;
	}

	public static final class IdRes {
		public static final int menu_primary_action = R.id.menu_primary_action;
		public static final int menu_secondary_action = R.id.menu_secondary_action;
		public static final int menu_job_filter = R.id.menu_job_filter;
		public static final int menu_expenses = R.id.menu_expenses;
		public static final int menu_job = R.id.menu_job;
		public static final int menu_time = R.id.menu_time;
		public static final int menu_mileage = R.id.menu_mileage;
		public static final int menu_save = R.id.menu_save;
		public static final int menu_cancel = R.id.menu_cancel;
		public static final int summaryName = R.id.summaryName;
		public static final int summaryCount = R.id.summaryCount;
		public static final int summaryTotal = R.id.summaryTotal;
		public static final int dropdownName = R.id.dropdownName;
		public static final int dropdownCount = R.id.dropdownCount;
		public static final int dropdownTotal = R.id.dropdownTotal;
		public static final int job_billable = R.id.job_billable;
		public static final int job_date = R.id.job_date;
		public static final int job_client = R.id.job_client;
		public static final int job_name = R.id.job_name;
		public static final int job_description = R.id.job_description;
		public static final int job_status = R.id.job_status;
		public static final int job_rate = R.id.job_rate;
		public static final int job_features_layout = R.id.job_features_layout;
		public static final int dialog_remember_choice = R.id.dialog_remember_choice;
		public static final int dialog_title = R.id.dialog_title;
		public static final int dialog_message = R.id.dialog_message;
		public static final int menu_clients = R.id.menu_clients;
		public static final int menu_currencies = R.id.menu_currencies;
		public static final int menu_currency_options = R.id.menu_currency_options;
		public static final int menu_settings = R.id.menu_settings;
		public static final int menu_add = R.id.menu_add;
		public static final int menu_toggle_currencies = R.id.menu_toggle_currencies;
		public static final int client_name = R.id.client_name;
		public static final int client_rate_label = R.id.client_rate_label;
		public static final int client_rate_prefix = R.id.client_rate_prefix;
		public static final int client_rate_increment = R.id.client_rate_increment;
		public static final int currency_label = R.id.currency_label;
		public static final int currency_icon = R.id.currency_icon;
		public static final int client_name_field = R.id.client_name_field;
		public static final int client_rate_field = R.id.client_rate_field;
		public static final int client_prefix_field = R.id.client_prefix_field;
		public static final int client_increment_field = R.id.client_increment_field;
		public static final int client_features_layout = R.id.client_features_layout;
		public static final int currency_code_field = R.id.currency_code_field;
		public static final int currency_symbol_field = R.id.currency_symbol_field;
		public static final int currency_description_field = R.id.currency_description_field;
		public static final int confirm_checkbox = R.id.confirm_checkbox;
		public static final int confirm_title = R.id.confirm_title;
		public static final int confirm_message = R.id.confirm_message;
		public static final int confirm_message_scroll = R.id.confirm_message_scroll;
		public static final int confirm_image = R.id.confirm_image;
		public static final int menu_help = R.id.menu_help;
		public static final int menu_about = R.id.menu_about;
		public static final int about_image = R.id.about_image;
		public static final int about_title = R.id.about_title;
		public static final int about_extra_heading = R.id.about_extra_heading;
		public static final int about_extra_details = R.id.about_extra_details;
		public static final int current_path = R.id.current_path;
		public static final int backup_name = R.id.backup_name;
		public static final int read_only_message = R.id.read_only_message;
		public static final int backup_button = R.id.backup_button;
		public static final int folder_name = R.id.folder_name;
		public static final int menu_create_folder = R.id.menu_create_folder;
		public static final int menu_storage = R.id.menu_storage;
		public static final int menu_parent = R.id.menu_parent;
		public static final int pick_warning = R.id.pick_warning;
		public static final int pick_sd_card = R.id.pick_sd_card;
		public static final int pick_google_drive = R.id.pick_google_drive;
		public static final int file_row = R.id.file_row;
		public static final int file_icon = R.id.file_icon;
		public static final int file_name = R.id.file_name;
		public static final int messageText = R.id.messageText;
		public static final int dontShowAgainCheckBox = R.id.dontShowAgainCheckBox;
		public static final int menu_backup = R.id.menu_backup;
		public static final int menu_restore = R.id.menu_restore;
		public static final int progress_layout = R.id.progress_layout;
		public static final int backup_name_input = R.id.backup_name_input;
		public static final int cancel_button = R.id.cancel_button;
		public static final int backup_info = R.id.backup_info;
		public static final int progress_bar = R.id.progress_bar;
		public static final int progress_status = R.id.progress_status;
		public static final int root_checkbox = R.id.root_checkbox;
		public static final int file_name_text = R.id.file_name_text;
		public static final int file_size_text = R.id.file_size_text;
		public static final int file_info_text = R.id.file_info_text;
	}

	public static final class LayoutRes {
		public static final int summaryItem = R.layout.summary_item;
		public static final int summaryDropdownItem = R.layout.summary_dropdown_item;
		public static final int activity_job = R.layout.activity_job;
		public static final int dialog_duplicate_name = R.layout.dialog_duplicate_name;
		public static final int list_clients = R.layout.list_clients;
		public static final int client_row = R.layout.client_row;
		public static final int list_currencies = R.layout.list_currencies;
		public static final int currency_row = R.layout.currency_row;
		public static final int activity_client = R.layout.activity_client;
		public static final int activity_currency = R.layout.activity_currency;
		public static final int confirm_dialog = R.layout.confirm_dialog;
		public static final int about = R.layout.about;
		public static final int sd_backup = R.layout.sd_backup;
		public static final int sd_restore = R.layout.sd_restore;
		public static final int create_folder_dialog = R.layout.create_folder_dialog;
		public static final int pick_dialog = R.layout.pick_dialog;
		public static final int file_list_row = R.layout.file_list_row;
		public static final int warningDialog = R.layout.warning_dialog;
		public static final int activity_google_drive_backup = R.layout.activity_google_drive_backup;
		public static final int activity_google_drive_restore = R.layout.activity_google_drive_restore;
	}

	public static final class MenuRes {
		public static final int jobs_menu = R.menu.jobs_menu;
		public static final int save_cancel = R.menu.save_cancel;
		public static final int clients_menu = R.menu.clients_menu;
		public static final int currencies_menu = R.menu.currencies_menu;
		public static final int sd_backup_menu = R.menu.sd_backup_menu;
		public static final int sd_restore_menu = R.menu.sd_restore_menu;
	}

	public static final class LayoutIds {
		public static final int JOB_SORT_PREFERENCES = R.xml.job_sort_preferences;
		public static final int JOB_FILTER_PREFERENCES = R.xml.job_filter_preferences;
		public static final int settings = R.xml.settings;
		public static final int currencyOptions = R.xml.currency_options;
		public static final int HELP_PREFERENCES = R.xml.help_preferences;
	}

	public static final class ColorRes {
		public static final int selected_row = R.color.selected_row;
		public static final int default_row = R.color.default_row;
	}
}
