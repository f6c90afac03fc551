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
		public static final int range_last_7_days = R.string.range_last_7_days;
		public static final int range_last_14_days = R.string.range_last_14_days;
		public static final int range_last_30_days = R.string.range_last_30_days;
		public static final int range_last_90_days = R.string.range_last_90_days;
		public static final int range_year_to_date = R.string.range_year_to_date;
		public static final int range_last_year = R.string.range_last_year;
		public static final int pref_client_label = R.string.pref_client_label;
		public static final int pref_apply_date_filter = R.string.pref_apply_date_filter;
		public static final int pref_sort_by_date = R.string.pref_sort_by_date;
		public static final int pref_custom_range = R.string.pref_custom_range;
		public static final int report_footer = R.string.report_footer;
		public static final int pref_show_billed_dialog = R.string.pref_show_billed_dialog;
		public static final int action_report_preferences = R.string.action_report_preferences;
		public static final int extra_report_type = R.string.extra_report_type;
		public static final int report_type_job = R.string.report_type_job;
		public static final int report_type_category = R.string.report_type_category;
		public static final int report_type_payment = R.string.report_type_payment;
		public static final int job_report = R.string.job_report;
		public static final int category_report = R.string.category_report;
		public static final int pref_include_time = R.string.pref_include_time;
		public static final int pref_include_mileage = R.string.pref_include_mileage;
		public static final int pref_page_size = R.string.pref_page_size;
		public static final int pref_include_payments = R.string.pref_include_payments;
		public static final int pref_grouped = R.string.pref_grouped;
		public static final int pref_amount_columns = R.string.pref_amount_columns;
		public static final int amount_columns_default = R.string.amount_columns_default;
		public static final int amount_columns_tax = R.string.amount_columns_tax;
		public static final int amount_columns_totals = R.string.amount_columns_totals;
		public static final int extra_entry_id = R.string.extra_entry_id;
		public static final int key_sort_options = R.string.key_sort_options;
		public static final int key_sort_pref_name = R.string.key_sort_pref_name;
		public static final int addPaymentAction = R.string.action_add_payment;
		public static final int editPaymentAction = R.string.editPaymentAction;
		public static final int action_new_expense = R.string.action_new_expense;
		public static final int action_edit_expense = R.string.action_edit_expense;
		public static final int addTimeEntryAction = R.string.addTimeEntryAction;
		public static final int editTimeEntryAction = R.string.editTimeEntryAction;
		public static final int timeEntryExtra = R.string.timeEntryExtra;
		public static final int newEntryPromptYes = R.string.newEntryPromptYes;
		public static final int newEntryPromptNo = R.string.newEntryPromptNo;
		public static final int stopOthersPromptYes = R.string.stopOthersPromptYes;
		public static final int stopOthersPromptNo = R.string.stopOthersPromptNo;
		public static final int action_edit_starting_mileage = R.string.action_edit_starting_mileage;
		public static final int action_edit_mileage = R.string.action_edit_mileage;
		public static final int pref_reset_starting_mileage = R.string.pref_reset_starting_mileage;
		public static final int pref_reset_starting_mileage_prompt = R.string.pref_reset_starting_mileage_prompt;
		public static final int action_sd_backup = R.string.action_sd_backup;
		public static final int action_sd_restore = R.string.action_sd_restore;
		public static final int action_drive_backup = R.string.action_drive_backup;
		public static final int action_drive_restore = R.string.action_drive_restore;
		public static final int pref_backup_directory = R.string.pref_backup_directory;
		public static final int pref_sd_card_warning = R.string.pref_sd_card_warning;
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
		public static final int no_receipt = R.drawable.no_receipt;
		public static final int file_pdf = R.drawable.file_pdf;
		public static final int file_bmp = R.drawable.file_bmp;
		public static final int file_powerpoint = R.drawable.file_powerpoint;
		public static final int file_text = R.drawable.file_text;
		public static final int file_word = R.drawable.file_word;
		public static final int file_spreadsheet = R.drawable.file_spreadsheet;
		public static final int file_generic = R.drawable.file_generic;
		public static final int startClockIcon = R.drawable.start_clock;
		public static final int stopClockIcon = R.drawable.stop_clock;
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
		public static final int menu_help = R.id.menu_help;
		public static final int menu_about = R.id.menu_about;
		public static final int about_image = R.id.about_image;
		public static final int about_title = R.id.about_title;
		public static final int about_extra_heading = R.id.about_extra_heading;
		public static final int about_extra_details = R.id.about_extra_details;
		public static final int menu_reports = R.id.menu_reports;
		public static final int menu_quick_reports = R.id.menu_quick_reports;
		public static final int report_type_spinner = R.id.report_type_spinner;
		public static final int clients_button = R.id.clients_button;
		public static final int jobs_button = R.id.jobs_button;
		public static final int start_date_button = R.id.start_date_button;
		public static final int end_date_button = R.id.end_date_button;
		public static final int detail_checkbox = R.id.detail_checkbox;
		public static final int email_button = R.id.email_button;
		public static final int view_button = R.id.view_button;
		public static final int date_range_spinner = R.id.date_range_spinner;
		public static final int job_pager = R.id.job_pager;
		public static final int menu_sort = R.id.menu_sort;
		public static final int menu_edit_job = R.id.menu_edit_job;
		public static final int expense_section_heading = R.id.expense_section_heading;
		public static final int expense_section_icon = R.id.expense_section_icon;
		public static final int expense_label = R.id.expense_label;
		public static final int expense_amount = R.id.expense_amount;
		public static final int expense_currency_amount = R.id.expense_currency_amount;
		public static final int expense_payment_icon = R.id.expense_payment_icon;
		public static final int expense_description = R.id.expense_description;
		public static final int expense_notes = R.id.expense_notes;
		public static final int expense_receipt = R.id.expense_receipt;
		public static final int sectionLayout = R.id.sectionLayout;
		public static final int sectionTitle = R.id.sectionTitle;
		public static final int sectionTotal = R.id.sectionTotal;
		public static final int entryTime = R.id.entryTime;
		public static final int entryDescription = R.id.entryDescription;
		public static final int entryTimeRange = R.id.entryTimeRange;
		public static final int entryDuration = R.id.entryDuration;
		public static final int entryNotes = R.id.entryNotes;
		public static final int entryTag = R.id.entryTag;
		public static final int clockButton = R.id.clockButton;
		public static final int mileage_section_heading = R.id.mileage_section_heading;
		public static final int mileage_distance = R.id.mileage_distance;
		public static final int mileage_cost = R.id.mileage_cost;
		public static final int mileage_description = R.id.mileage_description;
		public static final int mileage_note = R.id.mileage_note;
		public static final int paymentDate = R.id.paymentDate;
		public static final int paymentAmount = R.id.paymentAmount;
		public static final int paymentSymbolAmount = R.id.paymentSymbolAmount;
		public static final int paymentLabel = R.id.paymentLabel;
		public static final int paymentDescription = R.id.paymentDescription;
		public static final int dontPromptCheckBox = R.id.dontPromptCheckBox;
		public static final int titleText = R.id.titleText;
		public static final int messageText = R.id.messageText;
		public static final int confirm_checkbox = R.id.confirm_checkbox;
		public static final int confirm_title = R.id.confirm_title;
		public static final int confirm_message = R.id.confirm_message;
		public static final int confirm_message_scroll = R.id.confirm_message_scroll;
		public static final int confirm_image = R.id.confirm_image;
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
		public static final int dontShowAgainCheckBox = R.id.dontShowAgainCheckBox;
		public static final int menu_backup = R.id.menu_backup;
		public static final int menu_restore = R.id.menu_restore;
	}

	public static final class LayoutRes {
		public static final int summaryItem = R.layout.summary_item;
		public static final int summaryDropdownItem = R.layout.summary_dropdown_item;
		public static final int activity_job = R.layout.activity_job;
		public static final int dialog_duplicate_name = R.layout.dialog_duplicate_name;
		public static final int about = R.layout.about;
		public static final int activity_reports = R.layout.activity_reports;
		public static final int job_tabs = R.layout.job_tabs;
		public static final int fragment_list = R.layout.fragment_list;
		public static final int row_expense = R.layout.row_expense;
		public static final int timeEntryRow = R.layout.time_entry_row;
		public static final int row_mileage = R.layout.row_mileage;
		public static final int paymentRow = R.layout.payment_row;
		public static final int yesNoDialog = R.layout.yes_no_dialog;
		public static final int confirm_dialog = R.layout.confirm_dialog;
		public static final int sd_backup = R.layout.sd_backup;
		public static final int sd_restore = R.layout.sd_restore;
		public static final int create_folder_dialog = R.layout.create_folder_dialog;
		public static final int pick_dialog = R.layout.pick_dialog;
		public static final int file_list_row = R.layout.file_list_row;
		public static final int warningDialog = R.layout.warning_dialog;
	}

	public static final class MenuRes {
		public static final int jobs_menu = R.menu.jobs_menu;
		public static final int save_cancel = R.menu.save_cancel;
		public static final int job_tabs = R.menu.job_tabs;
		public static final int sd_backup_menu = R.menu.sd_backup_menu;
		public static final int sd_restore_menu = R.menu.sd_restore_menu;
	}

	public static final class LayoutIds {
		public static final int JOB_SORT_PREFERENCES = R.xml.job_sort_preferences;
		public static final int JOB_FILTER_PREFERENCES = R.xml.job_filter_preferences;
		public static final int HELP_PREFERENCES = R.xml.help_preferences;
		public static final int job_report_preferences = R.xml.job_report_preferences;
		public static final int category_report_preferences = R.xml.category_report_preferences;
		public static final int payment_report_preferences = R.xml.payment_report_preferences;
	}

	public static final class ArrayRes {
		public static final int date_ranges = R.array.date_ranges;
	}

	public static final class ColorRes {
		public static final int selected_row = R.color.selected_row;
		public static final int default_row = R.color.default_row;
	}
}
