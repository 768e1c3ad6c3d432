/*
 * Stores app-wide settings and user state as key/value pairs in Android SharedPreferences and
 * reads them back with fixed defaults. Most values live in the private file "sb_preferences". Many
 * getters and setters come as overload pairs, where the context-free one passes
 * SbApplication.getAppContext() to the Context one. The getSharedPrefValue and
 * writeSharedPrefValue families and the cache-size getters use the default preferences from
 * PreferenceManager instead. Keys are repeated as string literals, so each getter and its setter
 * must spell the same key exactly. Referrer data is kept as a raw query string and parsed into a
 * map on demand.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and the only fields are constants, so every value a caller sees comes
 * from SharedPreferences, and writes made through any method are visible to all others reading the
 * same file.
 */
public class PreferenceUtils {
	
	/**
	 * Base address used whenever no server, or an empty one, is stored; it already ends with a
	 * slash, so sanitizeApiServer passes it through unchanged.
	 */
	public static final String DEFAULT_API_SERVER = "https://openapi.calnorel.com/";
	/**
	 * While this is false, isPremium, getPremiumLevel, isBillingSupported, getUserType and
	 * getToken read storage; when true, they return the fixed internal values below instead.
	 */
	private static final boolean useInternalPrefs = false;
	//internal testing prefs
	private static final boolean internalIsBillingSupported = false;
	private static final UserTypeEnum internalUserType = null;
	private static final Boolean internalIsPremium = false;
	private static final PremiumLevel internalPremiumLevel = PremiumLevel.NONE;

	private static final String TAG = PreferenceUtils.class.getSimpleName();

	//Referral constants
	private static final String KEY_REFERRER = "REFERRER";


	/**
	 * Reads the app's own ApplicationInfo flags and tests the FLAG_DEBUGGABLE bit; if the package
	 * manager cannot find the package, it reports false.
	 */
	public static boolean isDebuggable() {
		PackageManager pm = SbApplication.getAppContext().getPackageManager();
		boolean isDebug;
		try {
			int flags = pm.getApplicationInfo(SbApplication.getAppContext().getPackageName(), 0).flags;
			isDebug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;

		} catch (NameNotFoundException e) {
			isDebug = false;
		}
		return isDebug;
	}

	/**
	 * The value logged here is already sanitized, so it is never empty and always ends in a slash.
	 */
	public static String getApiServer() {
		String apiServer = getApiServer(SbApplication.getAppContext());
		Log.d(TAG, "getApiServer returning " + apiServer);

		return apiServer;
	}

	/**
	 * Sanitizes on read as well as on write, so a missing or empty OPENAPI_SERVER entry yields
	 * DEFAULT_API_SERVER rather than null.
	 */
	public static String getApiServer(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		String apiServer = sanitizeApiServer(settings.getString("OPENAPI_SERVER", null));

        return apiServer;
    }

	public static boolean saveApiServer(String apiServer) {
		return saveApiServer(SbApplication.getAppContext(), apiServer);
	}

	/**
	 * A null or empty argument is stored as DEFAULT_API_SERVER, and a value without a trailing
	 * slash is stored with one added.
	 */
	public static boolean saveApiServer(Context context, String apiServer) {
		apiServer = sanitizeApiServer(apiServer);
		Log.d(TAG, "saveApiServer: " + apiServer);

		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		// Uses commit() rather than apply(), so the write is finished before returning and the
		// boolean reports whether it succeeded.
		return settings.edit().putString("OPENAPI_SERVER", apiServer).commit();
    }

	/**
	 * Normalizes a server base: null or empty becomes DEFAULT_API_SERVER, and any other value gets
	 * one trailing slash if it lacks one. For example, "host/api" becomes "host/api/", while
	 * "host/api/" is kept as is.
	 */
	private static String sanitizeApiServer(String apiServer) {
        if (TextUtils.isEmpty(apiServer)) {
            return DEFAULT_API_SERVER;
        } else {
            if (!apiServer.endsWith("/")) {
                apiServer = apiServer + "/";
            }
        }
        return apiServer;
    }

	/**
	 * Compares by identity with the enum constant, so a null level from getPremiumLevel, which
	 * means an unreadable stored value, gives false rather than throwing.
	 */
	public static Boolean isSBSilver() {
		return getPremiumLevel(SbApplication.getAppContext()) == PremiumLevel.SILVER;
	}

	public static Boolean isSBGold() {
		return getPremiumLevel(SbApplication.getAppContext()) == PremiumLevel.GOLD;
	}

	/**
	 * True for either paid tier, GOLD or SILVER; NONE and null both give false.
	 */
	public static Boolean isSBPro() {
		PremiumLevel level = getPremiumLevel(SbApplication.getAppContext());
		return level == PremiumLevel.GOLD || level == PremiumLevel.SILVER;
	}

	public static Boolean isPremium() {
		return isPremium(SbApplication.getAppContext());
	}

	/**
	 * Reads PREMIUM_KEY with a default of false. The result is null only when reading throws, so
	 * callers that unbox it must allow for that.
	 */
	public static Boolean isPremium(Context context) {
		if (useInternalPrefs) {
			return internalIsPremium;
		}

		Boolean isPremium = null;

		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);

			isPremium = settings != null && settings.getBoolean("PREMIUM_KEY", false);
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
		}
		return isPremium;
	}
	
	public static void saveShowingMobileAds(boolean isShowingMobileAds) {
		saveShowingMobileAds(SbApplication.getAppContext(), isShowingMobileAds);
	}
	
	private static void saveShowingMobileAds(Context context, boolean isShowingMobileAds) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putBoolean("SHOWING_MOBILE_ADS", isShowingMobileAds);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a getter called right after sees the new value.
		editor.apply();

	}
	
	public static void savePremium(Boolean isPremium) {
		savePremium(SbApplication.getAppContext(), isPremium);
	}
	
	/**
	 * isPremium must not be null: putBoolean takes a primitive, and unboxing a null Boolean throws
	 * NullPointerException.
	 */
	public static void savePremium(Context context, Boolean isPremium) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putBoolean("PREMIUM_KEY", isPremium);
		editor.apply();
	}

	

	public static PremiumLevel getPremiumLevel() {
		return getPremiumLevel(SbApplication.getAppContext());
	}
	/**
	 * The level is stored by enum name under PREMIUM_LEVEL_PREF_KEY. A missing key reads as NONE,
	 * while a stored name that PremiumLevel.valueOf rejects throws, is caught and yields null.
	 * Callers therefore see NONE for a level that was never set and null for an unreadable one.
	 */
	public static PremiumLevel getPremiumLevel(Context context) {
		if (useInternalPrefs) {
			return internalPremiumLevel;
		}
		
		PremiumLevel premiumLevel = PremiumLevel.NONE;

		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);

			if (settings != null) {
				String premLevelString = settings.getString("PREMIUM_LEVEL_PREF_KEY", PremiumLevel.NONE.name());
				premiumLevel = PremiumLevel.valueOf(premLevelString);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
			premiumLevel = null;
		}
		return premiumLevel;
	}
	
	public static void savePremiumLevel(PremiumLevel premiumLevel) {
		savePremiumLevel(SbApplication.getAppContext(), premiumLevel);
	}
	
	public static void savePremiumLevel(Context context, PremiumLevel premiumLevel) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();

		// A null level is stored as NONE, so values written here always read back as a valid
		// constant.
		if (premiumLevel != null) {
			editor.putString("PREMIUM_LEVEL_PREF_KEY", premiumLevel.name());
		}
		else {
			editor.putString("PREMIUM_LEVEL_PREF_KEY", PremiumLevel.NONE.name());
		}
		
		editor.apply();
	}
	
	public static boolean isBillingSupported() {
		return isBillingSupported(SbApplication.getAppContext());
	}
	
	/**
	 * Returns false both when BILLING_PREF_KEY is absent and when reading fails.
	 */
	private static boolean isBillingSupported(Context context) {
		if (useInternalPrefs) {
			return internalIsBillingSupported;
		}
		
		boolean isBillingSupported = false;
		
		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);

			if (settings != null) {
				isBillingSupported = settings.getBoolean("BILLING_PREF_KEY", false);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
		}
		return isBillingSupported;
	}

	public static void saveBillingSupported(Boolean isBillingSupported) {
		saveBillingSupported(SbApplication.getAppContext(), isBillingSupported);
	}

	/**
	 * isBillingSupported must be non-null, since putBoolean unboxes it.
	 */
	private static void saveBillingSupported(Context context, Boolean isBillingSupported) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putBoolean("BILLING_PREF_KEY", isBillingSupported);
		editor.apply();
	}

	/**
	 * isRegPending must be non-null, since putBoolean unboxes it.
	 */
	private static void setGoogleRegistrationPending(Context context, Boolean isRegPending) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putBoolean("GOOGLE_REG_PENDING_KEY", isRegPending);
		editor.apply();
	}

	public static Boolean getGoogleRegistrationPending() {
		return getGoogleRegistrationPending(SbApplication.getAppContext());
	}

	public static void setGoogleRegistrationPending(Boolean isRegPending) {
		setGoogleRegistrationPending(SbApplication.getAppContext(), isRegPending);
	}

	/**
	 * Returns false when the key is absent and null only if reading throws, so the Boolean result
	 * may need a null check before unboxing.
	 */
	private static Boolean getGoogleRegistrationPending(Context context) {
		Boolean isRegPending = null;

		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
			isRegPending = settings.getBoolean("GOOGLE_REG_PENDING_KEY", false);
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
		}
		return isRegPending;
	}

	public static UserTypeEnum getUserType() {
		return getUserType(SbApplication.getAppContext());
	}

    /**
     * A missing or empty PROFILE_USER_TYPE defaults to NONSTUDENT. A non-empty name that
     * UserTypeEnum.valueOf rejects throws, is caught, and yields null.
     */
    public static UserTypeEnum getUserType(Context context) {
        if (useInternalPrefs) {
            return internalUserType;
        }

        UserTypeEnum userType = UserTypeEnum.NONSTUDENT;

        try {
            SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
            if (settings != null) {
                String userTypeString = settings.getString("PROFILE_USER_TYPE", null);

                if (!StringUtils.isNullOrEmpty(userTypeString)) {
                    userType = UserTypeEnum.valueOf(userTypeString);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.i("Utils", "" + e.getMessage());
            userType = null;
        }
        return userType;
    }

    public static void saveUserType(UserTypeEnum userType) {
        saveUserType(SbApplication.getAppContext(), userType);
    }

    public static void saveUserType(Context context, UserTypeEnum userType) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        // Null is stored as NONSTUDENT, which matches the read default in getUserType.
        if (userType != null) {
            editor.putString("PROFILE_USER_TYPE", userType.name());
        } else {
            editor.putString("PROFILE_USER_TYPE", UserTypeEnum.NONSTUDENT.name());
        }
        editor.apply();
    }

    private static void setOverdueRemindersCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putInt("OVERDUE_REMINDERS_COUNT", count);
        editor.apply();
    }

    public static int getOverdueRemindersCount() {
        return getOverdueRemindersCount(SbApplication.getAppContext());
    }

    public static void setOverdueRemindersCount(int count) {
        setOverdueRemindersCount(SbApplication.getAppContext(), count);
    }

    /**
     * The overdue-reminder and unread-message counters wrap their reads in try/catch and fall back
     * to 0. Counts are stored as given, with no range check.
     */
    private static int getOverdueRemindersCount(Context context) {
        int count = 0;

        try {
            SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
            count = settings.getInt("OVERDUE_REMINDERS_COUNT", 0);
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.i("Utils", "" + e.getMessage());
        }
        return count;
    }

    private static void setUnreadMessageCount(Context context, int count) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putInt("UNREAD_MESSAGE_COUNT", count);
        editor.apply();
    }

    public static int getUnreadMessageCount() {
        return getUnreadMessageCount(SbApplication.getAppContext());
    }

    public static void setUnreadMessageCount(int count) {
        setUnreadMessageCount(SbApplication.getAppContext(), count);
    }

    private static int getUnreadMessageCount(Context context) {
        int count = 0;

        try {
            SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
            count = settings.getInt("UNREAD_MESSAGE_COUNT", 0);
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.i("Utils", "" + e.getMessage());
        }
        return count;
    }

    public static int getDraftsCount() {
        return getDraftsCount(SbApplication.getAppContext());
    }

    /**
     * Reads NAV_DRWR_DRAFTS_CNT with default 0 and no exception handling, unlike the reminder and
     * message counters above.
     */
    private static int getDraftsCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return settings.getInt("NAV_DRWR_DRAFTS_CNT", 0);
    }

    public static void saveDraftsCount(int count) {
        saveDraftsCount(SbApplication.getAppContext(), count);
    }

    private static void saveDraftsCount(Context context, int count) {
        context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE).edit().putInt("NAV_DRWR_DRAFTS_CNT", count).apply();
    }

    public static int getUnfiledCount() {
        return getUnfiledCount(SbApplication.getAppContext());
    }

    /**
     * Same pattern as the drafts count: default 0, and no catch around the read.
     */
    private static int getUnfiledCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return settings.getInt("NAV_DRWR_UNFILED_CNT", 0);
    }

    public static void saveUnfiledCount(int count) {
        saveUnfiledCount(SbApplication.getAppContext(), count);
    }

    private static void saveUnfiledCount(Context context, int count) {
        context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE).edit().putInt("NAV_DRWR_UNFILED_CNT", count).apply();
    }

    public static String getToken() {
		return getToken(SbApplication.getAppContext());
	}

	/**
	 * An empty stored TOKEN is treated like a missing one. Callers therefore get either a
	 * non-empty string or null, and null also when reading throws.
	 */
	public static String getToken(Context context) {
		if (useInternalPrefs) {
			return internalIsPremium.toString();
		}
		
		String token = null;
		
		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
			String value = settings.getString("TOKEN", null);
			
			if (StringUtils.isNullOrEmpty(value) == false) {
				token = value;
			}			
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
		}
		return token;
	}
	
	/**
	 * Removes TOKEN, so getToken returns null afterwards.
	 */
	public static void clearToken() {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.remove("TOKEN");
		editor.apply();
	}
	
	/**
	 * Passing null to putString removes the key, so saveToken(null) has the same effect as
	 * clearToken.
	 */
	public static void saveToken(String token) {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putString("TOKEN", token);
		editor.apply();
	}

	/**
	 * Returns null when no consenter email is stored; the same holds for the email waiting for
	 * consent below.
	 */
	public static String getConsenterEmail() {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return settings.getString("CONSENTER_EMAIL", null);
	}

	public static void saveConsenterEmail(String email) {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		settings.edit().putString("CONSENTER_EMAIL", email).apply();
	}

	public static String getEmailWaitingForConsent() {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return settings.getString("EMAIL_WAITING_FOR_CONSENT", null);
	}

	public static void saveEmailWaitingForConsent(String email) {
		SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		settings.edit().putString("EMAIL_WAITING_FOR_CONSENT", email).apply();
	}
	
	/**
	 * Reads USER_ID with default -1 and sets the value as the Crashlytics user identifier on every
	 * read, so a user with no saved id is reported as "-1". If reading throws, the exception is
	 * logged and the value read so far, initially -1, is returned.
	 */
	public static int getUserId(Context context) {
		int userId = -1;

		try {
			SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
			userId = settings.getInt("USER_ID", -1);
			Crashlytics.setUserIdentifier(String.valueOf(userId));
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.i("Utils", "" + e.getMessage());
		}

        return userId;
    }

    public static void saveUserId(int userId) {
        SharedPreferences settings = SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putInt("USER_ID", userId);
        editor.apply();
        // Sets the Crashlytics identifier right after storing, so crash reports match the saved id
        // without waiting for a later getUserId call.
        Crashlytics.setUserIdentifier(String.valueOf(userId));
    }

    public static String getUserDisplayName() {
        return getUserDisplayName(SbApplication.getAppContext());
    }

    /**
     * Defaults to null, whereas the first-name and last-name getters default to an empty string.
     */
    private static String getUserDisplayName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return settings.getString("USER_DISPLAY_NAME", null);
    }

    public static void saveUserDisplayName(String userDisplayName) {
        saveUserDisplayName(userDisplayName, SbApplication.getAppContext());
    }

    /**
     * Parameters come in the order name then context, the reverse of the other private savers.
     */
    private static void saveUserDisplayName(String userDisplayName, Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        Editor editor;
        editor = settings.edit();
        editor.putString("USER_DISPLAY_NAME", userDisplayName);
        editor.apply();
    }

    public static String getUserFirstName() {
        return getUserFirstName(SbApplication.getAppContext());
    }

    private static String getUserFirstName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return settings.getString("USER_FIRST_NAME", "");
    }

    public static void saveUserFirstName(String userFirstName) {
        saveUserFirstName(SbApplication.getAppContext(), userFirstName);
    }

    private static void saveUserFirstName(Context context, String userFirstName) {
        context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE).edit().putString("USER_FIRST_NAME", userFirstName).apply();
    }

    public static String getUserLastName() {
        return getUserLastName(SbApplication.getAppContext());
    }

    private static String getUserLastName(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        return settings.getString("USER_LAST_NAME", "");
    }

    public static void saveUserLastName(String userLastName) {
        saveUserLastName(SbApplication.getAppContext(), userLastName);
    }

    private static void saveUserLastName(Context context, String userLastName) {
        context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE).edit().putString("USER_LAST_NAME", userLastName).apply();
    }



	/**
	 * syncServiceIsRunning must be non-null because putBoolean unboxes it.
	 */
	public static void saveSyncServiceRunning(Context appContext, Boolean syncServiceIsRunning) {
		SharedPreferences settings = appContext.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor;
		editor = settings.edit();
		editor.putBoolean("SYNC_RUNNING", syncServiceIsRunning);
		editor.apply();
	}

	/**
	 * False until setDefaultPreferences(context, true) has been called, since the key defaults to
	 * false.
	 */
	public static boolean defaultPreferencesSet(Context appContext) {
		SharedPreferences sbPrefs = appContext.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return sbPrefs.getBoolean("DEFAULT_PREFERENCES_SET", false);
	}

	public static void setDefaultPreferences(Context context, boolean isSet) {
		SharedPreferences sbPrefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor = sbPrefs.edit();
		editor.putBoolean("DEFAULT_PREFERENCES_SET", isSet);
		editor.apply();
	}
	
	/**
	 * Returns null when no registration key has been stored.
	 */
	public static String getGcmRegistrationKey(Context context) {
		SharedPreferences sbPrefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return sbPrefs.getString("GCM_REGISTRATION_KEY", null);
	}
	
	public static void setGcmRegistrationKey(Context context, String regKey) {
		SharedPreferences sbPrefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor = sbPrefs.edit();
		editor.putString("GCM_REGISTRATION_KEY", regKey);
		editor.apply();
	}
	
	/**
	 * Defaults to false when setGcmRegistrationPending has never been called.
	 */
	public static boolean isGcmRegistrationPending(Context context) {
		SharedPreferences sbPrefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return sbPrefs.getBoolean("GCM_REGISTRATION_PENDING", false);
	}
	
	public static void setGcmRegistrationPending(Context context, boolean isPending) {
		SharedPreferences sbPrefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor = sbPrefs.edit();
		editor.putBoolean("GCM_REGISTRATION_PENDING", isPending);
		editor.apply();
	}

    public static boolean isWifiSyncOnly() {
        return isWifiSyncOnly(SbApplication.getAppContext());
    }

	private static boolean isWifiSyncOnly(Context appContext) {
		SharedPreferences settings = appContext.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return settings.getBoolean("WIFI_ONLY_SYNC", false);
	}

    public static void saveWifiOnlySync(boolean wifiSyncOnly) {
        saveWifiOnlySync(SbApplication.getAppContext(), wifiSyncOnly);
    }
	private static void saveWifiOnlySync(Context appContext, boolean wifiSyncOnly) {
		SharedPreferences settings = appContext.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		editor.putBoolean("WIFI_ONLY_SYNC", wifiSyncOnly);
		editor.apply();
	}

	/**
	 * Reads the maximum-space setting from the default preferences, stored as a string under the
	 * key named by R.string.key_preference_max_space. It parses that as a decimal int and returns
	 * half; with nothing stored, the default "250" gives 125. The stored string must parse as an
	 * int, since Integer.parseInt throws NumberFormatException otherwise and nothing here catches
	 * it.
	 */
	public static int getMaxImageCacheSize() {
		int maxImageCacheSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(SbApplication.getAppContext())
				.getString(SbApplication.getAppContext().getString(R.string.key_preference_max_space), "250"));

		return maxImageCacheSize / 2;
	}

	/**
	 * Same setting and arithmetic as getMaxImageCacheSize, so the image and JSON caches each get
	 * half of the configured total. "250" gives 125 for both, and "101" gives 50 for each because
	 * integer division drops the remainder.
	 */
	public static int getMaxJsonCacheSize() {
		int maxJsonCacheSize = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(SbApplication.getAppContext())
				.getString(SbApplication.getAppContext().getString(R.string.key_preference_max_space), "250"));

		return maxJsonCacheSize / 2;
	}

	public static void saveReferrerParams(String referrer) {
		saveReferrerParams(SbApplication.getAppContext(), referrer);
	}

	/**
	 * Stores the raw referrer string under REFERRER. When its utm_content parameter parses to a
	 * positive int, it also stores REFERRAL_DOCUMENT_ID, and both go out in one apply. For
	 * "utm_source=x&utm_content=42" the id 42 is stored. If utm_content parses to zero or less, no
	 * id is written and any earlier id stays. A null referrer parses to an empty map, and the null
	 * putString removes REFERRER.
	 */
	public static void saveReferrerParams(Context context, String referrer) {
		SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_REFERRER, referrer);

		Map<String, String> referrerParams = parseParamsString(referrer, null);

		if (referrerParams.containsKey("utm_content")) {
			int referrerDocumentId = Utils.tryParseIntDefZero(referrerParams.get("utm_content"));
			if (referrerDocumentId > 0) {
				editor.putInt("REFERRAL_DOCUMENT_ID", referrerDocumentId);
			}
		}
		editor.apply();
	}

	/**
	 * Consumes the referral id: a positive stored value is returned once and removed, so a second
	 * call returns -1. Non-positive values, including the -1 default, are returned without being
	 * removed.
	 */
	public static int getAndDeleteReferralDocId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		int referralDocumentId = prefs.getInt("REFERRAL_DOCUMENT_ID", -1);
		if (referralDocumentId > 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("REFERRAL_DOCUMENT_ID");
			editor.apply();
		}
		return referralDocumentId;
	}

	public static Map<String, String> getReferrerParams(String... params) {
		return getReferrerParams(SbApplication.getAppContext(), params);
	}

	/**
	 * Turns the varargs into a set of keys to keep. A null array takes the else branch, whose call
	 * resolves to this same varargs overload with an empty array. That gives an empty key set,
	 * which means no filtering, so the full map is returned.
	 */
	public static Map<String, String> getReferrerParams(Context context, String... params) {
		if (params != null) {
			Set<String> keysSet = new HashSet<>();
			Collections.addAll(keysSet, params);
			return getReferrerParams(context, keysSet);
		} else {
			return getReferrerParams(context);
		}
	}

	public static Map<String, String> getReferrerParams(Collection<String> keys) {
		return getReferrerParams(SbApplication.getAppContext(), keys);
	}

	/**
	 * Returns an immutable empty map when no referrer string is stored. Otherwise it returns a new
	 * HashMap of the parsed parameters limited to keys; a null or empty keys collection keeps all
	 * of them.
	 */
	private static Map<String, String> getReferrerParams(Context context, Collection<String> keys) {
		Map<String, String> referrerParams = Collections.emptyMap();

		String referrerStr = getReferrerParamsString(context);
		if (!TextUtils.isEmpty(referrerStr)) {
			referrerParams = parseParamsString(referrerStr, keys);
		}

		return referrerParams;
	}

	public static String getReferrerParamsString() {
		return getReferrerParamsString(SbApplication.getAppContext());
	}

	/**
	 * Never returns null: a missing REFERRER or null prefs yields the empty string, which callers
	 * treat as nothing stored.
	 */
	private static String getReferrerParamsString(Context context) {
		String referrer = "";
		SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		if (prefs != null) {
			referrer = prefs.getString(KEY_REFERRER, null);
		}

		referrer = (referrer == null) ? "" : referrer;
		return referrer;
	}

	/**
	 * Splits a query-style string on "&" into parameters, and each parameter on "=" into key and
	 * value, with no URL-decoding. For "a=1&b=&c" the result is {a=1, b="", c=""}, because
	 * String.split drops trailing empty parts and "b=" yields one part. Only the text between the
	 * first and second "=" becomes the value, so "a=1=2" maps a to "1". A repeated key keeps its
	 * last value. An empty string yields one entry with an empty key.
	 */
	private static Map<String, String> parseParamsString(String paramStr, Collection<String> relevantKeys) {
		boolean filterKeys = (relevantKeys != null && !relevantKeys.isEmpty());
		Map<String, String> parsed = new HashMap<>();
		if (paramStr != null) {
			String[] queryParams = paramStr.split("&");
			for (String param : queryParams) {
				String[] splitParam = param.split("=");

				// ignore invalid parameters
				if (splitParam == null || splitParam.length == 0) {
					continue;
				}

				String key = splitParam[0];
				String value;

				// if value is not present, assume empty string
				if (splitParam.length > 1) {
					value = splitParam[1];
				} else {
					value = "";
				}

				// filter out irrelevant keys
				boolean isRelevantKey = !filterKeys || relevantKeys.contains(key);
				if (isRelevantKey) {
					parsed.put(key, value);
				}
			}
		}
		return parsed;
	}

	public static void clearReferrerParams() {
		clearReferrerParams(SbApplication.getAppContext());
	}

	/**
	 * Removes only REFERRER; a stored REFERRAL_DOCUMENT_ID stays until getAndDeleteReferralDocId
	 * consumes it.
	 */
	public static void clearReferrerParams(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(KEY_REFERRER);
			editor.apply();
		}
	}

	public static void saveLastUsedApp(String packageName, String activityName) {
		saveLastUsedApp(SbApplication.getAppContext(), packageName, activityName);
	}

	/**
	 * Both names go through one editor and one apply, so they are applied together and the two
	 * getters below stay in step.
	 */
	private static void saveLastUsedApp(Context context, String packageName, String activityName) {
		context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE).edit()
				.putString("LAST_USED_INVITE_PACKAGE", packageName)
				.putString("LAST_USED_INVITE_ACTIVITY_NAME", activityName)
				.apply();
	}

	/**
	 * This overload family reads the default preferences file, not sb_preferences. A null context
	 * returns defaultValue without touching storage.
	 */
	public static int getSharedPrefValue(Context context, String key, int defaultValue) {
		if (context != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	public static boolean getSharedPrefValue(Context context, String key, boolean defaultValue) {
		if (context != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	public static String getSharedPrefValue(Context context, String key, String defaultValue) {
		if (context != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
		} else {
			return defaultValue;
		}
	}

	/**
	 * Returns null when context is null and a new empty HashSet when the key is absent, so a
	 * missing key looks the same as a stored empty set.
	 */
	public static Set<String> getSharedPrefValue(Context context, String key) {
		Set<String> results = null;
		if (context != null) {
			results = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, new HashSet<String>());
		}
		return results;
	}

	/**
	 * Writes to the default preferences through getPrefsEditor; a null context makes the call do
	 * nothing, as in the other write overloads.
	 */
	public static void writeSharedPrefValue(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putString(key, value);
			editor.apply();
		}
	}

	public static void writeSharedPrefValue(Context context, String key, int value) {
		if (context != null) {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putInt(key, value);
			editor.apply();
		}
	}

	public static void writeSharedPrefValue(Context context, String key, boolean value) {
		if (context != null) {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putBoolean(key, value);
			editor.apply();
		}
	}

	public static void writeSharedPrefValue(Context context, String key, Set<String> value) {
		if (context != null) {
			SharedPreferences.Editor editor = getPrefsEditor(context);
			editor.putStringSet(key, value);
			editor.apply();
		}
	}

	private static SharedPreferences.Editor getPrefsEditor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	public static String getLastUsedInvitePackage() {
		return getLastUsedInvitePackage(SbApplication.getAppContext());
	}

	/**
	 * Returns an empty string, not null, when no invite app has been saved; the activity-name
	 * getter below does the same.
	 */
	private static String getLastUsedInvitePackage(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return settings.getString("LAST_USED_INVITE_PACKAGE", "");
	}

	public static String getLastUsedInviteActivityName() {
		return getLastUsedInviteActivityName(SbApplication.getAppContext());
	}

	private static String getLastUsedInviteActivityName(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		return settings.getString("LAST_USED_INVITE_ACTIVITY_NAME", "");
	}

	public static void clearAllPreferences() {
		clearAllPreferences(SbApplication.getAppContext());
	}

	/**
	 * Clears every key in sb_preferences, including token, user id, counters and referrer data.
	 * The default preferences used by getSharedPrefValue and the cache-size getters are left
	 * untouched.
	 */
	public static void clearAllPreferences(Context context) {
		SharedPreferences settings = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
		settings.edit().clear().apply();
	}

}
