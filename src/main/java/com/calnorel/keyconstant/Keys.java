/*
 * Holds string constants that act as lookup keys, so the code that writes a value and the code
 * that reads it share one spelling instead of repeating the literal. Almost every value is the
 * constant's own name in upper case. The one exception is SHARED_PREFERENCES, whose text is
 * sb_preferences. Keys match by exact, case-sensitive text, and no two values here are equal, so
 * no two constants clash. There is no state and no call order; each field is a compile-time
 * constant.
 */
package com.calnorel.keyconstant;

/**
 * Every field is public static final and set from a string literal, so Java copies the text into
 * each class that reads it at compile time. After a value changes, classes compiled against the
 * old value keep the old text until they are rebuilt.
 */
public class Keys {
	/**
	 * The value repeats the name exactly, with the same compressed spelling. Anything stored under
	 * this text is found again only by a lookup that uses the identical string, letter case
	 * included.
	 */
	public static final String ADD_CLASINTERESTFLDR = "ADD_CLASINTERESTFLDR";
	public static final String VIEWPAGER_POSITION = "VIEWPAGER_POSITION";
	public static final String USER = "USER";
	/**
	 * ID, USER_ID, CARD_ID, CLASS_ID and the other keys ending in _ID are all different strings. A
	 * value put under one of them is never returned for another.
	 */
	public static final String ID = "ID";
	public static final String USER_ID = "USER_ID";
	public static final String DECK = "DECK";
	public static final String CARD_POSITION = "CARD_POSITION";
	public static final String DECK_NAME = "DECK_NAME";
	public static final String TERM_TEXT = "TERM_TEXT";
	public static final String TERM_URL = "TERM_URL";
	public static final String CARDS = "CARDS";
	public static final String CARD_COUNT = "CARD_COUNT";
	public static final String COUNTRIES = "COUNTRIES";
	public static final String STATES = "STATES";
	/**
	 * The two LAST_USED_INVITE_ keys share a prefix only in their text; each is a separate entry
	 * and is read on its own.
	 */
	public static final String LAST_USED_INVITE_ACTIVITY_NAME = "LAST_USED_INVITE_ACTIVITY_NAME";
	public static final String LAST_USED_INVITE_PACKAGE = "LAST_USED_INVITE_PACKAGE";
	public static final String CLASS = "CLASS";
	/**
	 * This is the only key whose text differs from its constant's name: it reads sb_preferences in
	 * lower case. Code that built the key from the constant's name, or upper-cased it, would not
	 * match it.
	 */
	public static final String SHARED_PREFERENCES = "sb_preferences";
	public static final String DEFAULT_PREFERENCES_SET = "DEFAULT_PREFERENCES_SET";
	public static final String ALLOW_REPLY = "ALLOW_REPLY";
	public static final String CHECK_FOR_OTHERS = "CHECK_FOR_OTHERS";
	/**
	 * TOKEN and FIREBASE_TOKEN on the next line are separate keys, so a value written under one is
	 * not seen by a read of the other.
	 */
	public static final String TOKEN = "TOKEN";
    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
	public static final String USER_DISPLAY_NAME = "USER_DISPLAY_NAME";
	public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
	public static final String USER_LAST_NAME = "USER_LAST_NAME";
	public static final String FAMILY_ID = "FAMILY_ID";
	public static final String FAMILY_DISPLAY = "FAMILY_DISPLAY";
	public static final String GROUP_ID = "GROUP_ID";
	public static final String FAMILY = "FAMILY";
	public static final String CLASS_NAME = "CLASS_NAME";
	public static final String CLASS_ID = "CLASS_ID";
	public static final String GROUP = "GROUP";
	public static final String DOCUMENT = "DOCUMENT";
	public static final String DOCUMENT_TITLE = "DOCUMENT_TITLE";
	public static final String DOCUMENT_ID = "DOCUMENT_ID";
	public static final String ORIGINAL_URL = "ORIGINAL_URL";
	public static final String THUMBNAIL = "THUMBNAIL";
	public static final String CURRENT_QUESTION_ANSWERED = "CURRENT_QUESTION_ANSWERED";
	public static final String CURRENT_SESSION_INDEX = "CURRENT_SESSION_INDEX";
	public static final String QUIZ_FINISHED = "QUIZ_FINISHED";
	public static final String HAND_NOT_SHOWN_TBS = "HAND_NOT_SHOWN_TBS";
	public static final String SESSION_ID = "SESSION_ID";
	public static final String SESSION_TYPE = "SESSION_TYPE";
	public static final String SOURCE_TYPE = "SOURCE_TYPE";
	public static final String CORRECT_COUNT = "CORRECT_COUNT";
	public static final String WRONG_COUNT = "WRONG_COUNT";
	public static final String SKIPPED_CARDS = "SKIPPED_CARDS";
	public static final String CORRECT_CARDS = "CORRECT_CARDS";
	/**
	 * GROUP_ID_SET_OF starts with the same text as GROUP_ID but is a longer string. Exact matching
	 * keeps the two apart, while a prefix search for GROUP_ID would return both.
	 */
	public static final String GROUP_ID_SET_OF = "GROUP_ID_SET_OF";
	public static final String INCORRECT_CARDS = "INCORRECT_CARDS";
	public static final String CREATOR_ID = "CREATOR_ID";
	public static final String EDITABLE = "EDITABLE";
	public static final String HAS_INIT = "HAS_INIT";
	/**
	 * Only the key text is fixed here; this class keeps no time value, unit or default with it.
	 */
	public static final String LAST_CHECK_EXISTING_SESSION_TIME = "LAST_CHECK_EXISTING_SESSION_TIME";
	public static final String FOLDER = "FOLDER";
	public static final String MESSAGE = "MESSAGE";
	public static final String UNREAD_MESSAGE_COUNT = "UNREAD_MESSAGE_COUNT";
	public static final String FOLDER_NAME = "FOLDER_NAME";
	public static final String PARENT_ID = "PARENT_ID";
	public static final String BODY = "BODY";
	public static final String REQUESTOR_ID = "REQUESTOR_ID";
	public static final String CONTENT_NODE_LIST = "CONTENT_NODE_LIST";
	public static final String LOGIN_STATE_INDEX = "LOGIN_STATE_INDEX";
	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
	public static final String NOTIFICATION = "NOTIFICATION";
	public static final String MOBILE_SUBSCRIBER = "MOBILE_SUBSCRIBER";
	public static final String IMAGE_DELETE = "IMAGE_DELETE";
	public static final String CARD_ID = "CARD_ID";
	/**
	 * GCM_REGISTRATION_KEY and GCM_REGISTRATION_PENDING share a prefix but are distinct keys, so
	 * each holds its own value.
	 */
	public static final String GCM_REGISTRATION_KEY = "GCM_REGISTRATION_KEY";
	public static final String GCM_REGISTRATION_PENDING = "GCM_REGISTRATION_PENDING";
	public static final String AUDIO_RECORD_PREF = "AUDIO_RECORD_PREF";
	public static final String CAMERA_PREF = "CAMERA_PREF";
	public static final String CONTACTS_PREF = "CONTACTS_PREF";
	public static final String STORAGE_RW_PREF = "STORAGE_RW_PREF";
	public static final String LOCATION_PREF = "LOCATION_PREF";
	/**
	 * The three KILL_SWITCH_ keys are grouped only by their text; nothing in this class ties them
	 * together, and each is looked up by itself.
	 */
	public static final String KILL_SWITCH_CLOSEABLE = "KILL_SWITCH_CLOSEABLE";
	public static final String KILL_SWITCH_UPGRADE_URL = "KILL_SWITCH_UPGRADE_URL";
	public static final String KILL_SWITCH_APP_PACKAGE_NAME = "KILL_SWITCH_APP_PACKAGE_NAME";
	/**
	 * The key carries no type. Whether the value stored under an IS_ key is a flag or anything
	 * else is decided by the code that writes and reads it, not here.
	 */
	public static final String IS_SUBSCRIPTION_USER = "IS_SUBSCRIPTION_USER";
	public static final String IS_COMP_USER = "IS_COMP_USER";
	public static final String IS_FREE_USER = "IS_FREE_USER";
	public static final String IS_USER_BILLING_INFO_LOADED = "IS_USER_BILLING_INFO_LOADED";
	public static final String IS_PRIVACY_SETTINGS_LOADED = "IS_PRIVACY_SETTINGS_LOADED";
	public static final String IS_NOTIFICATION_SETTINGS_LOADED = "IS_NOTIFICATION_SETTINGS_LOADED";
	public static final String IS_PUSH_NOTIFICATION_SETTINGS_LOADED = "IS_PUSH_NOTIFICATION_SETTINGS_LOADED";
	public static final String IS_SUBS_STATUS_LOADED = "IS_SUBS_STATUS_LOADED";
	public static final String IS_USER_CONTAINER_LOADED = "IS_USER_CONTAINER_LOADED";
	public static final String IS_POWERCREATOR = "IS_POWERCREATOR";
	/**
	 * The text matches the constant's spelling letter for letter. Editing the spelling inside the
	 * quotes would create a different key, and values saved under the current text would no longer
	 * be found.
	 */
	public static final String PCP_EXPIRIATION_DATE = "PCP_EXPIRIATION_DATE";
	public static final String PCP_DAYS_LEFT = "PCP_DAYS_LEFT";
	public static final String DOCUMENT_PRIVACY = "DOCUMENT_PRIVACY";
	public static final String OVERDUE_REMINDERS_COUNT = "OVERDUE_REMINDERS_COUNT";

	/**
	 * NOTIFICATION_FRAGMENT and NOTIFICATION_CLEAR extend the text of NOTIFICATION and
	 * NOTIFICATION_TITLE with different suffixes, so all four are distinct keys.
	 */
	public static final String NOTIFICATION_FRAGMENT = "NOTIFICATION_FRAGMENT";
	public static final String NOTIFICATION_CLEAR = "NOTIFICATION_CLEAR";
	public static final String COURSE = "COURSE";
	public static final String SCHOOL_REQUEST_RESULT = "SCHOOL_REQUEST_RESULT";
	public static final String REFRESH = "REFRESH";
	public static final String QUERY = "QUERY";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String SKU_ID = "SKU_ID";
	public static final String BILL_AMOUNT_STR = "BILL_AMOUNT_STR";
	/**
	 * This class holds only the key text; no count, limit or starting value is kept with it.
	 */
	public static final String PRODUCT_REG_RETRY_CNT = "PRODUCT_REG_RETRY_CNT";
	/**
	 * PRODUCT_RECEIPT and PRODUCT_SIG are separate keys, so each value must be written and read
	 * under its own key.
	 */
	public static final String PRODUCT_RECEIPT = "PRODUCT_RECEIPT";
	public static final String PRODUCT_SIG = "PRODUCT_SIG";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String FOLDER_ID = "FOLDER_ID";
	public static final String FOLDER_CONTENT_NODE = "FOLDER_CONTENT_NODE";
	public static final String LAST_GROUP_ID = "LAST_GROUP_ID";
	public static final String GOOGLE_REG_PENDING_KEY = "GOOGLE_REG_PENDING_KEY";
	/**
	 * The five NAV_DRWR_ keys are independent strings. Adding another one needs a new, unused
	 * text, or it would share storage with an existing key.
	 */
	public static final String NAV_DRWR_SELECTED_ITEM = "NAV_DRWR_SELECTED_ITEM";
	public static final String NAV_DRWR_CLASSLIST = "NAV_DRWR_CLASSLIST";
	public static final String NAV_DRWR_INTERESTSLIST = "NAV_DRWR_INTERESTSLIST";
	public static final String NAV_DRWR_UNFILED_CNT = "NAV_DRWR_UNFILED_CNT";
	public static final String NAV_DRWR_DRAFTS_CNT = "NAV_DRWR_DRAFTS_CNT";
	public static final String SIGN_UP = "SIGN_UP";
	public static final String SIGN_IN = "SIGN_IN";
	/**
	 * LAST_FOLDER_ID, LAST_CLASS_ID and LAST_DOCUMENT_ID differ from FOLDER_ID, CLASS_ID and
	 * DOCUMENT_ID by their prefix, so the two sets never overwrite each other.
	 */
	public static final String LAST_FOLDER_ID = "LAST_FOLDER_ID";
	public static final String LAST_CLASS_ID = "LAST_CLASS_ID";
	public static final String LAST_DOCUMENT_ID = "LAST_DOCUMENT_ID";
	public static final String BILLING_PREF_KEY = "BILLING_PREF_KEY";
	public static final String POSITION = "POSITION";
	public static final String TEXTBOOK_CHOICE = "TEXTBOOK_CHOICE";
	public static final String SIDE_CHOICE = "SIDE_CHOICE";
	public static final String QUIZ_CAROUSEL = "QUIZ_CAROUSEL";
	public static final String SCHOOL_CLASS_ADJUST_LINK = "SCHOOL_CLASS_ADJUST_LINK";
	public static final String REFERRAL_DOCUMENT_ID = "REFERRAL_DOCUMENT_ID";
	public static final String REF_ADJUST_DOC_DECK_ID = "REF_ADJUST_DOC_DECK_ID";
	public static final String SCHOOL_TYPES = "SCHOOL_TYPES";
	public static final String SCHOOL_NETWORK_ID = "SCHOOL_NETWORK_ID";
	public static final String SCHOOL_NAME = "SCHOOL_NAME";
	public static final String OFFLINE_TRACK_EVENTS = "OFFLINE_TRACK_EVENTS";
	public static final String START_STUDY_SESSION = "START_STUDY_SESSION";
	public static final String STUDY_RESULT = "STUDY_RESULT";
	public static final String IS_RESUMED_SESSION = "IS_RESUMED_SESSION";
	public static final String SESSION_BUCKET = "SESSION_BUCKET";
	public static final String STUDY_STATS = "STUDY_STATS";
	public static final String NUM_SKIPPED = "NUM_SKIPPED";
	public static final String RESULT_RECEIVER_EXTRA = "RESULT_RECEIVER_EXTRA";
	public static final String SCHOOL_NETWORK_NODE = "SCHOOL_NETWORK_NODE";
    public static final String PDF_URL = "PDF_URL";
    public static final String OPENAPI_SERVER = "OPENAPI_SERVER";

    /**
     * The extra spaces and tab before the equals signs in this group are layout only; each stored
     * text is just the quoted name.
     */
    public static final String PREMIUM_STATE    = "PREMIUM_STATE";
    public static final String PREMIUM_KEY 		= "PREMIUM_KEY";
    public static final String PRO_FOR_ALL      = "PRO_FOR_ALL";
    public static final String TIME_PERIOD_KEY = "TIME_PERIOD_KEY";

    public static final String UNTITLED_COUNT = "UNTITLED_COUNT";
    public static final String HAS_SHOWN_TBS = "HAS_SHOWN_TBS";
    /**
     * ONE_SIGNAL_PREVIEW_COUNT and ONE_SIGNAL_CLASS further down share only a prefix and are
     * looked up separately.
     */
    public static final String ONE_SIGNAL_PREVIEW_COUNT = "ONE_SIGNAL_PREVIEW_COUNT";
    public static final String AUTO_STUDY_REMINDER = "AUTO_STUDY_REMINDER";
    /**
     * HAS_RECUR_BILL_DATE_STR is this same text with _STR added, so the two keys can hold
     * different values side by side.
     */
    public static final String HAS_RECUR_BILL_DATE = "HAS_RECUR_BILL_DATE";
    public static final String HAS_RECUR_BILL_DATE_STR = "HAS_RECUR_BILL_DATE_STR";
    public static final String HAS_SHOWN_REFUND = "HAS_SHOWN_REFUND";
    public static final String USE_NEW_ANDROID_ONBOARDING = "USE_NEW_ANDROID_ONBOARDING";
    public static final String SHOW_UNJOINED_CLASS_SCREEN = "SHOW_UNJOINED_CLASS_SCREEN";
    public static final String BADGE_VALUES = "BADGE_VALUES";

    public static final String HAS_REFUNDGIFTED = "HAS_REFUNDGIFTED";
    public static final String USER_SUBMITREVIEW_COUNT = "USER_SUBMITREVIEW_COUNT";
    public static final String HAS_SHOWN_FIRST_TIME_RECOM = "HAS_SHOWN_FIRST_TIME_RECOM";
    public static final String ONE_SIGNAL_CLASS = "ONE_SIGNAL_CLASS";

    public static final String HAS_SHOWN_FIRST_TIME_TAB = "HAS_SHOWN_FIRST_TIME_TAB";

    /**
     * VIP_ELIGIBLE_COUNT, VIP_ELIGIBLE and VIP_PROGRAM_ELIGIBLE are three different strings. A
     * read under one never sees a value written under another, even though the names overlap.
     */
    public static final String VIP_ELIGIBLE_COUNT = "VIP_ELIGIBLE_COUNT";
    public static final String VIP_PROGRESS = "VIP_PROGRESS";
    public static final String IS_GOOGLE_SUBSCRIPTION = "IS_GOOGLE_SUBSCRIPTION";
    public static final String VIP_ELIGIBLE = "VIP_ELIGIBLE";
    public static final String VIP_PROGRAM_ELIGIBLE = "VIP_PROGRAM_ELIGIBLE";
    public static final String VIP_STATE = "VIP_STATE";
    public static final String USER_HAS_SEEN_SWIPE_HELP = "USER_HAS_SEEN_SWIPE_HELP";
    public static final String USER_RECEIVED_CAMPAIGN_OFFER = "USER_RECEIVED_CAMPAIGN_OFFER";
    public static final String USER_RECEIVED_REFEREE_CREDIT = "USER_RECEIVED_REFEREE_CREDIT";
    public static final String MY_MATERIALS_EXIST = "MY_MATERIALS_EXIST";

    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    /**
     * PREMIUM_LEVEL_PREF_KEY, PREMIUM_KEY and PREMIUM_STATE are distinct texts, so each needs its
     * own read and write.
     */
    public static final String PREMIUM_LEVEL_PREF_KEY = "PREMIUM_LEVEL_PREF_KEY";

    /**
     * The SYNC and OFFLINE_ keys in this group are plain text like the rest; this class keeps no
     * running or progress state of its own.
     */
    public static final String SYNC_RUNNING = "SYNC_RUNNING";
    public static final String OFFLINE_STUDY_SESSION = "OFFLINE_STUDY_SESSION";
    public static final String OFFLINE_SYNC_FAIL = "OFFLINE_SYNC_FAIL";
    public static final String OFFLINE_SYNC_PERCENT = "OFFLINE_SYNC_PERCENT";
    public static final String WIFI_ONLY_SYNC = "WIFI_ONLY_SYNC";

    public static final String SELECTION_INDEX = "SELECTION_INDEX";

    /**
     * PROGRESS_DIALOG_VISIBLE, SLIDING_MENU_OPEN and SHOWING_MOBILE_ADS are separate keys, so each
     * has to be saved and restored on its own.
     */
    public static final String PROGRESS_DIALOG_VISIBLE = "PROGRESS_DIALOG_VISIBLE";
    public static final String SLIDING_MENU_OPEN = "SLIDING_MENU_OPEN";
    public static final String SHOWING_MOBILE_ADS = "SHOWING_MOBILE_ADS";

    public static final String SUBJECT = "SUBJECT";

    public static final String MASTERED = "MASTERED";

    /**
     * HAS_CLASINTERESTFLDR and ADD_CLASINTERESTFLDR at the top share their stem but differ in
     * their prefix, so they are two keys.
     */
    public static final String BACKPACK_FRAGMENT_NAME = "BACKPACK_FRAGMENT_NAME";
    public static final String HAS_CLASINTERESTFLDR = "HAS_CLASINTERESTFLDR";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String PROFILE_CREATORTYPE = "PROFILE_CREATORTYPE";
    public static final String PROFILE_FIRST_NAME = "PROFILE_FIRST_NAME";
    public static final String PROFILE_LAST_NAME = "PROFILE_LAST_NAME";
    public static final String PROFILE_PICTURE = "PROFILE_PICTURE";
    public static final String PROFILE_SCHOOL = "PROFILE_SCHOOL";
    public static final String PROFILE_USER_TYPE = "PROFILE_USER_TYPE";
    public static final String REMINDER = "REMINDER";
    public static final String REMINDER_ID = "REMINDER_ID";
    public static final String SESSION_PREFERENCES = "SESSION_PREFERENCES";
    public static final String TITLE = "TITLE";
    /**
     * URL is different text from TERM_URL, PDF_URL and ORIGINAL_URL, so a value under this general
     * key never stands in for any of them.
     */
    public static final String URL = "URL";
}
