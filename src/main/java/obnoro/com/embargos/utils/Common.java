/*
 * Central table of constants shared by the app. It holds integer codes for fragment tags,
 * web-service requests, drawer entries and product-detail tabs, and string keys for
 * SharedPreferences, legal and social sections, sort orders, payment pages and geofence settings.
 * There is no logic here: Constants compares the ENVIRONMENT_* codes against a resource integer,
 * and GeofencingUtils falls back to GEOFENCE_RADIUS_IN_METERS. Fields marked final are
 * compile-time constants. The fields without final are ordinary mutable statics that any code in
 * the process can reassign.
 */
package obnoro.com.embargos.utils;

public class Common
{
		/* Fragment Tag Number */
		public static final int FRAGMENT_TAG_NUMBER_HOME = 0;
		/**
		 * Together with HOME at 0, the fragment tag numbers run from 0 to 23 with no gaps or
		 * repeats, so each value names exactly one screen; a new screen should take 24.
		 */
		public static final int FRAGMENT_TAG_NUMBER_INTRO = 1;
		public static final int FRAGMENT_TAG_NUMBER_LOGIN_REGISTER = 2;
		public static final int FRAGMENT_TAG_NUMBER_REMEMBER_PASS = 3;
		public static final int FRAGMENT_TAG_NUMBER_NOTIFICATIONS = 4;
		public static final int FRAGMENT_TAG_NUMBER_INVITE_FRIENDS = 5;
		public static final int FRAGMENT_TAG_NUMBER_SOCIAL = 6;
		public static final int FRAGMENT_TAG_NUMBER_SHOPS = 7;
		public static final int FRAGMENT_TAG_NUMBER_LEGAL = 8;
		public static final int FRAGMENT_TAG_NUMBER_CHAT = 9;
		public static final int FRAGMENT_TAG_NUMBER_PROFILE = 10;
		public static final int FRAGMENT_TAG_NUMBER_SHOP_DETAIL = 11;
		public static final int FRAGMENT_TAG_NUMBER_PRODUCT_DETAIL = 12;
		public static final int FRAGMENT_TAG_NUMBER_LEGAL_DETAIL = 13;
		public static final int FRAGMENT_TAG_NUMBER_ADDRESS = 14;
		public static final int FRAGMENT_TAG_NUMBER_PROVINCES = 15;
		public static final int FRAGMENT_TAG_NUMBER_MESSAGES = 16;
		public static final int FRAGMENT_TAG_NUMBER_SEARCH = 17;
		public static final int FRAGMENT_TAG_NUMBER_SEARCH_RESULTS = 18;
		public static final int FRAGMENT_TAG_NUMBER_ADD_COMMENT = 19;
		public static final int FRAGMENT_TAG_NUMBER_BUY_PRODUCT = 20;
		public static final int FRAGMENT_TAG_NUMBER_CHECKOUT_PRODUCT = 21;
		public static final int FRAGMENT_TAG_NUMBER_NOTIFICATION_SETTINGS = 22;
		public static final int FRAGMENT_TAG_NUMBER_NOTIFICATION_DETAIL = 23;
		
		
		/* Web Services */
		public static final int WS_GET_USER_LOGIN = 1;
		/**
		 * Together with USER_LOGIN at 1, the request codes run from 1 to 39 with no repeats, so
		 * each request type keeps its own code; a new request should take 40 rather than reuse a
		 * value.
		 */
		public static final int WS_GET_USER_LOGIN_REGISTER_FACEBOOK = 2;
		public static final int WS_GET_USER_REGISTER = 3;
		public static final int WS_GET_USER_RECOVER_PASS = 4;
		public static final int WS_GET_USER_EVENT_INVITE_FACEBOOK = 5;
		public static final int WS_GET_SHOPS = 6;
		public static final int WS_GET_PRODUCTS = 7;
		public static final int WS_GET_LEGAL_CONTENT = 8;
		public static final int WS_GET_LEGAL_CONTENT_DETAIL = 9;
		public static final int WS_GET_SOCIAL_CONTENT = 10;
		public static final int WS_GET_DATA_CONTENT = 11;
		public static final int WS_GET_USER = 12;
		public static final int WS_GET_USER_EDIT_PROFILE = 13;
		public static final int WS_GET_USER_EDIT_ADDRESS = 14;
		public static final int WS_GET_PRODUCTS_DETAIL = 15;
		public static final int WS_GET_USER_LOGOUT = 16;
		public static final int WS_GET_USER_CREATE_ADDRESS = 17;
		public static final int WS_GET_USER_DELETE_ADDRESS = 18;
		public static final int WS_GET_CONVERSATIONS = 19;
		public static final int WS_GET_MESSAGES = 20;
		public static final int WS_POST_MESSAGE = 21;
		public static final int WS_GET_PRODUCTS_SEARCH = 22;
		public static final int WS_GET_NOTIFICATIONS = 23;
		public static final int WS_GET_NOTIFICATIONS_GEOFENCING = 24;
		public static final int WS_GET_NOTIFICATIONS_IBEACON = 25;
		public static final int WS_POST_DEVICES_PUSH = 26;
		public static final int WS_GET_PRODUCTS_SEARCH_SHOP = 27;
		public static final int WS_GET_PRODUCTS_SEARCH_ONLINE = 28;
		public static final int WS_GET_PRODUCTS_MORE = 29;
		public static final int WS_GET_CATEGORIES = 30;
		public static final int WS_GET_USER_DELETE_MESSAGE = 31;
		public static final int WS_GET_USER_DELETE_CONVERSATION = 32;
		public static final int WS_POST_MULTISAFEPAY = 33;
		public static final int WS_PUT_USER_SETTINGS = 34;
		public static final int WS_POST_ORDER_PREPARE = 35;
		public static final int WS_POST_ORDER_CREATE = 36;
		public static final int WS_POST_ADD_COMMENT = 37;
		public static final int WS_GET_MESSAGES_LOAD_MORE = 38;
		public static final int WS_GET_PRODUCTS_DETAIL_LOAD_MORE = 39;

		
		

		/**
		 * Both refresh constants hold the same value, 800000, but they are separate fields, so
		 * changing one does not change the other.
		 */
		public static final int REST_CONNECTION_REFRESH_MESSAGES = 800000;
		public static final int REST_CONNECTION_REFRESH_MESSAGES_DELAY = 800000;

		/* Drawer Items */
		public static final int DRAWER_ITEM_PROFILE_LOGIN = 0;
		/**
		 * Together with PROFILE_LOGIN at 0, the main drawer codes run from 0 to 8, each distinct.
		 */
		public static final int DRAWER_ITEM_HOME = 1;
		public static final int DRAWER_ITEM_NOTIFICATIONS = 2;
		public static final int DRAWER_ITEM_INVITE_FRIENDS = 3;
		public static final int DRAWER_ITEM_SOCIAL = 4;
		public static final int DRAWER_ITEM_LOCATION = 5;
		public static final int DRAWER_ITEM_LEGAL = 6;
		public static final int DRAWER_ITEM_CHAT = 7;
		public static final int DRAWER_ITEM_INTRO = 8;
		
		
		/**
		 * Each VALUE_COMMENT_n holds n + 1, so VALUE_COMMENT_1 is 2 and VALUE_COMMENT_4 is 5,
		 * which covers the range 2 to 5.
		 */
		public static final int VALUE_COMMENT_1 = 2;
		public static final int VALUE_COMMENT_2 = 3;
		public static final int VALUE_COMMENT_3 = 4;
		public static final int VALUE_COMMENT_4 = 5;
		
		/**
		 * Unlike the final constants above, these four are mutable statics: a reassignment
		 * anywhere changes the value every later reader in the process sees.
		 */
		public static int SPLASH_SCREEN_DELAY = 2000;
		public static boolean DEVELOPMENT_VERSION = false;
		public static boolean SAVE_IMAGES2 = true;
		public static boolean SOCIALS_STATIC = false;
		
		
		/**
		 * Constants compares these with the ENVIRONMENT integer resource. 0 selects the live URLs,
		 * 1 stage and 2 dev; any other resource value matches none of them, and the URL getters
		 * then return null.
		 */
		public static int ENVIRONMENT_LIVE = 0;
		public static int ENVIRONMENT_STAGE = 1;
		public static int ENVIRONMENT_DEV = 2;
		
		/**
		 * Constants maps 0 to the live and 1 to the test MultiSafepay resources. These codes share
		 * their numbers with ENVIRONMENT_LIVE and ENVIRONMENT_STAGE, because
		 * getEnvironmentMultisafepay reads the same resource as getEnvironment.
		 */
		public static int ENVIRONMENT_MULTISAFEPAY_LIVE = 0;
		public static int ENVIRONMENT_MULTISAFEPAY_TEST = 1;
		
		   

		/* Response Data */
		public static String RESPONSE_DATA = "data";
		
		/**
		 * These are plain path fragments, not full URLs; the cancel and error values begin with a
		 * slash and the ok value does not.
		 */
		public static String BASE_URL_TRANSACTION_OK = "transaction_ok";
		public static String BASE_URL_TRANSACTION_CANCEL = "/transaction_cancel";
		public static String BASE_URL_TRANSACTION_ERROR = "/transaction_error";
		
		
		/**
		 * The paging start is kept as the string "0", not as an int.
		 */
		public static String OFFSET = "0";
		
		/**
		 * These mode strings separate online products from in-shop products, matching the separate
		 * _SHOP and _ONLINE total keys below.
		 */
		public static String MODE_ONLINE = "online";
		public static String MODE_SHOP = "shop";	
		
		/**
		 * LIMIT is the page size of 100 items. SORT uses the signed-field form of the
		 * PREF_PRODUCT_ORDER_* strings, and "-updated" equals PREF_PRODUCT_ORDER_UPDATED_DESC.
		 */
		public static int LIMIT =100;
		public static String SORT = "-updated";
		
		/**
		 * The social drawer codes 0 to 7 follow the same order as the KEY_* network strings
		 * further down, from KEY_FACEBOOK at 0 to KEY_EMAIL at 7.
		 */
		public static int DRAWER_ITEM_FACEBOOK = 0;
		public static int DRAWER_ITEM_TWITTER = 1;
		public static int DRAWER_ITEM_BLOG = 2;
		public static int DRAWER_ITEM_YOUTUBE = 3;
		public static int DRAWER_ITEM_INSTAGRAM = 4;
		public static int DRAWER_ITEM_PINTEREST = 5;
		public static int DRAWER_ITEM_GOOGLE = 6;
		public static int DRAWER_ITEM_EMAIL = 7;
		
		
		/**
		 * These are consecutive indexes from 0 for the three product-detail sections.
		 */
		public static int PRODUCT_DETAIL_ITEM_DESCRIPTION = 0;
		public static int PRODUCT_DETAIL_ITEM_ADDITIONAL_INFO = 1;
		public static int PRODUCT_DETAIL_ITEM_COMMENTS = 2;
		

		/* Notifications IDs */
		public static final int NOTIFICATION_CHAT_ID = 1;
		public final static int NOTIFICATION_NOTIFICATION_ID = 1;

		/* Register Constants */
		public static final int REGISTER_USER_MIN_CHARS = 4;
		/**
		 * Both minimum lengths are 4, so a 3-character user name or password is below the limit
		 * and a 4-character one meets it.
		 */
		public static final int REGISTER_PASS_MIN_CHARS = 4;
		
		
		/**
		 * Read as milliseconds, as its name says, the first timeout is 60 seconds; the other two
		 * hold 45 and their names give no unit, so check the client's expected unit before passing
		 * them.
		 */
		public static final int REST_CONNECTION_TIMEOUT_MILLISECONDS = 60000;
		public static final int REST_CONNECTION_TIMEOUT = 45;
		public static final int REST_READ_TIMEOUT = 45;
		
		/**
		 * These are event names for Facebook invites and product shares; each share event ends
		 * with a two-letter network suffix after "product_share_".
		 */
		public static String eventInviteFacebook = "invite_fb";
		public static String eventInviteFacebookUseApp = "invite_fb_use_app";
		public static String productShareFacebook = "product_share_fb";
		public static String productShareTwitter = "product_share_tw";
		public static String productShareWhatsapp = "product_share_wp";
		public static String productShareInstagram = "product_share_ig";
		public static String productShareCommon = "product_share_cm";
		
		
		/**
		 * These are the keys for the legal content sections; each is a distinct lowercase string.
		 */
		public static String KEY_LEGAL_LIST = "list";
		public static String KEY_LEGAL_WARRANTY = "warranty";
		public static String KEY_LEGAL_RETURN = "return";
		public static String KEY_LEGAL_TERMS = "terms";
		public static String KEY_LEGAL_SHIPMENTS = "shipments";
		public static String KEY_LEGAL_HELP = "help";
		public static String KEY_LEGAL_FAQ = "faq";
		
		
		/**
		 * Two network keys differ from their constant names: KEY_GOOGLE is "gplus" and KEY_EMAIL
		 * is "mail", so match on the string value, not the constant's name.
		 */
		public static String KEY_FACEBOOK = "facebook";
		public static String KEY_TWITTER = "twitter";
		public static String KEY_BLOG = "blog";
		public static String KEY_YOUTUBE = "youtube";
		public static String KEY_INSTAGRAM = "instagram";
		public static String KEY_PINTEREST = "pinterest";
		public static String KEY_GOOGLE = "gplus";
		public static String KEY_EMAIL = "mail";
		
		
		/**
		 * This is the capitalised "Email", distinct from KEY_EMAIL's "mail"; String.equals is
		 * case-sensitive, so the two never compare equal.
		 */
		public static String KEY_EMAIL2 = "Email";
		
		
		/* Preferences */
		public static final int PREFERENCES_MODE = 0;
		/**
		 * PREFERENCES_MODE is 0, the value of Context.MODE_PRIVATE.
		 */
		public static final String PREF_NAME_USER_ACCESS = "userAccessPreferences";
		public static final String PREF_USER_ACCESS_ID = "user_id";
		public static final String PREF_USER_ACCESS_GROUP = "user_group";
		public static final String PREF_USER_ACCESS_ACCESS_TOKEN = "user_access_token";
		public static final String PREF_USER_ACCESS_NAME = "user_surname";
		public static final String PREF_USER_ACCESS_SURNAME = "user_name";
		public static final String PREF_USER_ACCESS_BIRTHDAY = "user_birthday";
		public static final String PREF_USER_ACCESS_EMAIL = "user_email";
		public static final String PREF_USER_ACCESS_PASSWORD = "user_password";
		public static final String PREF_USER_ACCESS_FACEBOOK_USERNAME = "user_facebook_username";
		public static final String PREF_USER_ACCESS_FACEBOOK_BIRTHDAY = "user_facebook_birthday";
		public static final String PREF_USER_ACCESS_FACEBOOK_EMAIL = "user_facebook_email";
		public static final String PREF_USER_ACCESS_FACEBOOK_ID = "user_facebook_id";
		public static final String PREF_USER_ACCESS_FACEBOOK_GENDER = "user_facebook_gender";
		public static final String PREF_USER_ACCESS_FACEBOOK_TOKEN = "user_facebook_token";
		/**
		 * These are the notification-settings keys; each key string is unique within the group, so
		 * each setting is stored separately.
		 */
		public static final String PREF_USER_ACCESS_SETTINGS_FEATURED = "user_settings_featured";
		public static final String PREF_USER_ACCESS_SETTINGS_GEOFENCING = "user_settings_geofencing";
		public static final String PREF_USER_ACCESS_SETTINGS_PUSHEVERY = "user_settings_pushEvery";
		public static final String PREF_USER_ACCESS_SETTINGS_PUSHAT = "user_settings_pushAt";
		public static final String PREF_USER_ACCESS_SETTINGS_ALLCATEGORIES = "user_settings_allCategories";
		public static final String PREF_USER_ACCESS_SETTINGS_CATEGORIES = "user_settings_categories";
		public static final String PREF_USER_ACCESS_SETTINGS_IBEACON = "user_settings_ibeacon";
		
		
		/**
		 * This key is kept apart from the settings keys above; it holds whether the intro has been
		 * shown.
		 */
		public static final String PREF_USER_ACCESS_INTRO_SHOWN = "user_intro_shown";
			
	
		public static String PROFILE_FACEBOOK_AVATAR = "profile_facebook_avatar";
		
		
		/**
		 * PREF_PRODUCT_ORDER holds the value "-updated", the same text as SORT and
		 * PREF_PRODUCT_ORDER_UPDATED_DESC, rather than a key name like its neighbours.
		 */
		public static final String PREF_NAME_PRODUCT = "productsPreferences";
		public static final String PREF_PRODUCT_LIMIT = "limit_product";
		public static final String PREF_PRODUCT_OFFSET = "offset_product";
		public static final String PREF_PRODUCT_ORDER = "-updated";
		public static final String PREF_PRODUCT_TOTAL_SHOP = "total_product_shop";
		public static final String PREF_PRODUCT_TOTAL_ONLINE = "total_product_online";
		/**
		 * This holds "0", the same text as OFFSET.
		 */
		public static final String PREF_SINCE_0 = "0";
		/**
		 * PREF_SEARCH_TOTAL_SHOP and PREF_SEARCH_TOTAL_ONLINE hold exactly the same strings as
		 * PREF_PRODUCT_TOTAL_SHOP and PREF_PRODUCT_TOTAL_ONLINE, so within one preferences file
		 * both names address the same stored entry.
		 */
		public static final String PREF_SEARCH_TOTAL_SHOP = "total_product_shop";
		public static final String PREF_SEARCH_TOTAL_ONLINE = "total_product_online";
		
		public static final String PREF_NAME_BLUETOOTH = "bluetoothPreferences";
		public static final String PREF_NAME_BLUETOOTH_TIMESTAMP = "bluetooth_timestamp";
		
		public static final String PREF_NAME_IBEACONS = "ibeaconsPreferences";
		/**
		 * MIN_TIME_BETWEEN_NOTIFICATIONS, declared next, casts its first factor to long, so the
		 * whole product is computed in long: 24 * 60 * 60 * 1000 = 86,400,000.
		 */
		public static final String PREF_NAME_IBEACONS_TIMESTAMPS = "ibeacons_timestamps";
		

		// IBEACONS properties
		public static final long MIN_TIME_BETWEEN_NOTIFICATIONS = (long) 24 * 60 * 60 * 1000;  // 24h
		
		/**
		 * PREF_NAME_GEOFENCE and PREF_PREFS_GEOFENCES differ only by "geofence" versus
		 * "geofences", so they are two distinct names.
		 */
		public static final String PREF_NAME_GEOFENCE = "geofencePreferences";
		public static final String PREF_NAME_GEOFENCE_TIMESTAMPS = "geofence_timestamps";
		public static final String PREF_PREFS_GEOFENCES = "geofencesPreferences";
		
		/**
		 * There are two sort vocabularies here: the words ASC and DESC, and the signed field
		 * strings, where a leading + goes with ascending and - with descending.
		 */
		public static final String PREF_ORDER_ASC = "ASC";
		public static final String PREF_ORDER_DESC = "DESC";
		public static final String PREF_PRODUCT_ORDER_UPDATED_ASC = "+updated";
		public static final String PREF_PRODUCT_ORDER_UPDATED_DESC = "-updated";
		public static final String PREF_PRODUCT_ORDER_PRICE_ASC = "+price";
		public static final String PREF_PRODUCT_ORDER_PRICE_DESC = "-price";
		
		/**
		 * This is the same count in two types, 50 as an int and "50" as a String; change both
		 * together.
		 */
		public static final int PREF_COUNT_DEFAULT = 50;
		public static final String PREF_COUNT = "50";
		
		public static String COMBINATIONS_SELECT = "select";
		public static String COMBINATIONS_COLOR = "color";
		
		
		
		
		/**
		 * UNITS_EURO starts with a space so it can be appended straight to an amount, e.g. "12.50"
		 * + UNITS_EURO gives "12.50 €". UNITS_EURO_TEXT is the ISO 4217 currency code.
		 */
		public static String UNITS_EURO = " €";
		public static String UNITS_EURO_TEXT = "EUR";
		
		
		public static String TYPE_PUSH = "Gcm";
		
		
		
		/**
		 * Constants.getSenderId picks one of these from the HOST integer resource: 0 selects the
		 * first and 1 the second.
		 */
		public static String SENDER_ID_EMBARGOS = "YOUR_SENDER_ID_1";
		public static String SENDER_ID_ANTICRISIS = "YOUR_SENDER_ID_2";
		
		

		/* Geofence */
		public static final double	GEOFENCE_EXPIRATION_IN_HOURS				= .1;
		/**
		 * This is derived from the hours value: 0.1 * 60 * 60 * 1000 = 360000.0, i.e. six minutes.
		 * It stays a double, so a caller that needs a long must convert it.
		 */
		public static final double	GEOFENCE_EXPIRATION_IN_MILLISECONDS		    = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;
		/**
		 * GeofencingUtils uses this radius when a shop's radius is null or "0". 5000 lies inside
		 * Constants.Geometry's 0.01 to 200000 range, so the fallback radius passes dataIsValid.
		 */
		public static final float	GEOFENCE_RADIUS_IN_METERS				    = 5000;
		public static final String GEOFENCES_ADDED_KEY = "GEOFENCES_ADDED_KEY";

		public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
		public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
		
		
		/**
		 * This has the same field name and string as Constants.SharedPrefs.Geofences, so both
		 * classes address one key.
		 */
		public static class SharedPrefs {
						
			public static String Geofences = "SHARED_PREFS_GEOFENCES";
		}
				
		
}
