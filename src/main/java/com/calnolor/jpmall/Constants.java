/*
 * Holds the app's fixed server endpoints and string keys as static constants shared by the other
 * classes. Endpoint strings are built by concatenating a few base values, so changing SERVER,
 * BASE_URL or API moves every endpoint derived from it. The KEY_ strings are plain names, and the
 * UPDATE_FREQUENCY number is used as given.
 */
package com.calnolor.jpmall;

public class Constants {

	/**
	 * A bare extension with no leading dot.
	 */
	public static final String JSON_EXTENSION = "json";

	/**
	 * Has no trailing slash, so every value built on it appends a path beginning with "/".
	 */
	public static final String SERVER = "http://mall-api.example";
	/**
	 * Ends with a slash, so the CRM endpoints below append "Api/..." with no separator of their
	 * own.
	 */
	public static final String BASE_URL = "https://crm.example/";
	/**
	 * Ends with a slash, so names such as "vote" are appended directly, e.g. URL_VOTE_PROMOTION is
	 * API followed by "vote".
	 */
	public static final String API = "http://mall-api.example/index.php/customer/";
	/**
	 * Image base used by the store list and by BaseWebview.addData; a logo name is appended
	 * directly, e.g. "a.png" gives IMAGES + "a.png".
	 */
	public static final String IMAGES = SERVER + "/upload/";

	public static final String URL_CRM_LOGIN = BASE_URL + "Api/Login";
	/**
	 * A full address on its own, not built from BASE_URL like the other CRM values.
	 */
	public static final String URL_CRM_REDEMPTION = "http://mall.example/redemption";

	public static final String URL_CRM_RECEIPTS_STATUS = BASE_URL + "Api/GetReceiptsStatus";
	public static final String URL_CRM_POINTS_INFO = BASE_URL + "Api/GetUserPoints";
	public static final String URL_CRM_RECEIPTS_INFO = BASE_URL + "Api/GetUserReceipts";
	public static final String URL_CRM_MEMBERSHIP_INFO = BASE_URL + "Api/GetUserMembership";
	public static final String URL_CRM_SUBMIT_RECEIPT = BASE_URL + "Api/AddReceipt";
	/**
	 * The three map addresses are full strings that share query parameters; changing one does not
	 * change the others.
	 */
	public static final String URL_MAP_RAW = "http://wayfinding.example/services/ext/directory/?pac=examplemall&app=YOUR_APP_ID";
	public static final String URL_MAP_COORDS = "http://wayfinding.example/services/ext/map/?pac=examplemall&app=YOUR_APP_ID&get=coord_all&type=tilted";
	public static final String WAYFINDING_URL = "http://wayfinding.example/services/ext/path/?pac=examplemall&app=YOUR_APP_ID&type=tilted&src_building=ExampleMall";

	/**
	 * Built on SERVER, so these paths carry their own leading slash.
	 */
	public static final String URL_TREASURE_STAMP = SERVER + "/index.php/treasurehunt/stamp";
	public static final String URL_TREASURE_REDEEM = SERVER + "/index.php/treasurehunt/redeem";
	public static final String URL_VOTE_PROMOTION = API + "vote";
	public static final String URL_SUBSCRIBE_MAILING = API + "subscribe";
	public static final String URL_UNSUBSCRIBE_MAILING = API + "unsubscribe";
	public static final String URL_SAVE_NOTIFICATION_PREF = API + "notification";
	public static final String URL_SAVE_PROFILE = API + "profile";
	public static final String URL_SAVE_NOTIFICATION_TOKEN = API + "android_token";
	public static final String URL_EMAIL_STYLE_GUIDE = API + "sendlink";
	public static final String CHECK_UPDATES = API + "updates";
	/**
	 * A full address on its own, not built from any base value here.
	 */
	public static final String GET_PASS = "https://pass.example/pass/index.php/passbook_android/getPass";

	/**
	 * These are string names only; which store or request uses each key is decided by the classes
	 * that read them.
	 */
	public static final String KEY_HAS_UPDATE = "hasupdate";
	public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	public static final String KEY_STORES = "store";
	public static final String KEY_STORE_CATEGORY = "store_category";
	public static final String KEY_PROMOTIONS = "promotion";
	public static final String KEY_FAVOURITES = "favourites";
	public static final String KEY_STYLE_GUIDE_SUBSCRIPTION = "styleguide_subscription";
	public static final String KEY_NOTIFICATION_CATEGORY = "notification_category";
	public static final String KEY_CRM_TOKEN = "crm_token";
	public static final String KEY_CRM_RECEIPTS_STATUS = "crm_receipts_status";
	public static final String KEY_CRM_PREF = "crm_preferences";
	public static final String KEY_CRM_POINTS_INFO = "crm_points_info";
	public static final String KEY_CRM_MEMBERSHIP_INFO = "crm_membership_info";
	public static final String KEY_CRM_RECEIPTS_INFO = "crm_receipts_info";
	public static final String KEY_CRM_USER_INFO = "crm_user_info";
	public static final String KEY_CRM_LOGIN_IC = "crm_login_ic";
	public static final String KEY_CRM_LOGIN_PHONE = "crm_login_phone";
	public static final String KEY_PROMOTION_CATEGORY = "promotion_category";
	public static final String KEY_PROMO_VOTES = "vote";
	public static final String KEY_TREASURE = "treasurehunt";
	public static final String KEY_TREASURE_STAMPS = "treasureStamps";
	public static final String KEY_TERMS_OF_USE = "hasupdate";
	public static final String KEY_MAP_RAW = "mapRawData";
	public static final String KEY_MAP_COORDS = "mapCoords";
	public static final String KEY_LOYALTY = "loyalty";
	public static final String KEY_REDEEMED_TREASURES = "redeemedTreasures";

	public static final String KEY_MALL_INFO = "mall_info";
	public static final String KEY_PROFILE = "profile";
	public static final String KEY_STYLE_GUIDE = "styleguide";
	public static final String KEY_PARKING = "parking";
	public static final String KEY_SAVED_PASS = "savedPass";

	public static final String KEY_FIRST_RUN = "is_first_run";

	/**
	 * A plain number with no unit stated in this class.
	 */
	public static final int UPDATE_FREQUENCY = 60;
}
