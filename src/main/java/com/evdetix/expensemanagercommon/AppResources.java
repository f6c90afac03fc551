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
		public static final int WEB_VIEW_URL_EXTRA = R.string.web_view_url_extra;
		public static final int WEB_VIEW_TITLE_EXTRA = R.string.web_view_title_extra;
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
	}
}
