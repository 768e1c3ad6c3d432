/*
 * Routes info, warning and error messages either to Crashlytics or to android.util.Log, choosing
 * at each call by sCrashlyticsInitialized. Overloads that take a message first replace a null or
 * empty tag with "" and a null or empty message with "no message". Verbose and debug calls are
 * dropped, and the intent and bundle dump helpers are silenced with them because they write
 * through d(). The static initializer reads the app's versionName through SbApplication's context;
 * if that read throws, it logs an error and still finishes.
 */
package com.calnorel.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.calnorel.SbApplication;

/**
 * Wraps the android Log class. Info, warning and error messages go to Crashlytics
 * once it has been initialized, and to the android logger otherwise. Debug and
 * verbose logging is disabled.
 */
@SuppressWarnings("unused")
public class Log {
    private static final String TAG = Log.class.getSimpleName();
    private static final String NO_MESSAGE = "no message";

    /**
     * Forces Crashlytics to be enabled for all builds, including developer builds.
     */
    private static final boolean FORCE_CRASHLYTICS_ENABLED = true;

    /**
     * The minimum log level used for release builds when *not* sending logs to
     * Crashlytics.
     */
    private static final int MIN_RELEASE_LOG_LEVEL = android.util.Log.INFO;
    /**
     * Picks the sink in every logging method: true sends to Crashlytics, false to
     * android.util.Log. Its initializer runs before the static block below, so the i() and e()
     * calls made there see false.
     */
    private static boolean sCrashlyticsInitialized = false;

    /**
     * Assigned only in the finally clause below, so it ends up true whether the version check
     * succeeds or throws.
     */
    private static final boolean sCrashlyticsEnabled;
    static {
        try {
            // A null versionName makes contains() throw a NullPointerException; the catch takes
            // any Throwable, so that case and a failed package lookup both end in the error line.
            String versionName = SbApplication.getAppContext().getPackageManager()
                    .getPackageInfo(SbApplication.getAppContext().getPackageName(), 0).versionName;
            // A "dirty" version name only adds an info line; it does not change the flag.
            if (versionName.contains("dirty")) { // developer build
                i(TAG, "Developer build, overridden by FORCE_CRASHLYTICS_ENABLED"
                        + " - Crashlytics enabled");
            }
        }
        catch (Throwable t) {
            e(TAG, "Couldn't verify Crashlytics status; defaulting to enabled");
        }
        finally {
            sCrashlyticsEnabled = true;
        }
    }

    /**
     * Ignores its arguments: verbose and debug output is disabled.
     */
    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    /**
     * Sends to exactly one sink, at INFO level. For example, i(null, "") logs "no message" under
     * the tag "".
     */
    public static void i(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.INFO, tag, msg);
        }
        else {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, msg);
        }
        else {
            android.util.Log.w(tag, msg);
        }
    }

    /**
     * Returns -1 and logs nothing.
     */
    public static int v(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        // On the Crashlytics path the message and the Throwable are recorded as two separate
        // entries, a log line and an exception report; the logcat path passes both in one call.
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.INFO, tag, msg);
            Crashlytics.logException(tr);
        }
        else {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, msg);
            Crashlytics.logException(tr);
        }
        else {
            android.util.Log.w(tag, msg, tr);
        }
    }

    /**
     * The message is the Throwable's toString(), such as "java.io.IOException: timeout". A null tr
     * leaves it "", with no "no message" substitution, because this overload has no msg parameter.
     */
    public static void w(String tag, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        String message = "";
        if (tr != null) {
            message = tr.toString();
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.WARN, tag, message);
            Crashlytics.logException(tr);
        }
        else {
            android.util.Log.w(tag, message, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
            Crashlytics.logException(tr);
        }
        else {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        if (StringUtils.isNullOrEmpty(msg)) {
            msg = NO_MESSAGE;
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, msg);
        }
        else {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (StringUtils.isNullOrEmpty(tag)) {
            tag = "";
        }
        String message = "";
        if (tr != null) {
            message = tr.toString();
        }
        if (sCrashlyticsInitialized) {
            Crashlytics.log(android.util.Log.ERROR, tag, message);
            Crashlytics.logException(tr);
        }
        else {
            android.util.Log.e(tag, message, tr);
        }
    }

    /**
     * Returns "" for any input, including null.
     */
    public static String getStackTraceString(Throwable tr) {
        return "";
    }

    /**
     * Each line goes through d(). CharSequence values are quoted so that empty strings and spaces
     * stay visible: prefixTag "Open" and an extra q = "a b" give: Open:   extras[q] = "a b".
     */
    public static void logIntentWithExtras(String tag, Intent intent, String prefixTag) {
        String prefix = (prefixTag != null) ? prefixTag + ": " : "";

        Log.d(tag, prefix + "intent = " + intent);
        if (intent != null) {
            // Tells an intent with no extras Bundle apart from one with an empty Bundle; only a
            // non-empty Bundle is iterated.
            if (intent.getExtras() == null) {
                Log.d(tag, prefix + "  extras is null");
            } else if (intent.getExtras().isEmpty()) {
                Log.d(tag, prefix + "  extras is empty");
            } else {
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    if (value instanceof CharSequence) {
                        Log.d(tag, prefix + "  extras[" + key + "] = \"" + value + "\"");
                    } else {
                        Log.d(tag, prefix + "  extras[" + key + "] = " + value);
                    }
                }
            }
        }
    }

    /**
     * Each line is the prefix, then bundleName (or "bundle"), then "[key] = value": prefixTag "P",
     * bundleName "args" and key n holding 5 give "P: args[n] = 5".
     */
    public static void logBundle(String tag, Bundle bundle, String prefixTag, String bundleName) {
        String prefix = (prefixTag != null) ? prefixTag + ": " : "";

        if (!TextUtils.isEmpty(bundleName)) {
            prefix += bundleName;
        } else {
            prefix += "bundle";
        }

        if (bundle != null) {
            // A null key set is reported as "empty"; an empty non-null key set writes no line at
            // all.
            if (bundle.keySet() != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value instanceof CharSequence) {
                        Log.d(tag, prefix + "[" + key + "] = \"" + value + "\"");
                    } else {
                        Log.d(tag, prefix + "[" + key + "] = " + value);
                    }
                }
            } else {
                Log.d(tag, prefix + "empty");
            }
        } else {
            Log.d(tag, prefix + "null");
        }
    }
}
