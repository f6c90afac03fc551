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
		public static final int APP_NAME = R.string.app_name;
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
	}

	public static final class LayoutRes {
		public static final int sd_backup = R.layout.sd_backup;
		public static final int sd_restore = R.layout.sd_restore;
		public static final int create_folder_dialog = R.layout.create_folder_dialog;
		public static final int pick_dialog = R.layout.pick_dialog;
		public static final int file_list_row = R.layout.file_list_row;
		public static final int warningDialog = R.layout.warning_dialog;
	}

	public static final class MenuRes {
		public static final int sd_backup_menu = R.menu.sd_backup_menu;
		public static final int sd_restore_menu = R.menu.sd_restore_menu;
	}

	public static final class ColorRes {
		public static final int selected_row = R.color.selected_row;
		public static final int default_row = R.color.default_row;
	}
}
