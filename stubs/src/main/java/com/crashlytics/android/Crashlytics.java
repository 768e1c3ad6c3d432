// Stand-in for Crashlytics, which can't be had. There is no crash service: log lines go to the
// Android log, crash keys and the user id are dropped.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static class Builder {
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg != null ? msg : "");
    }

    public static void logException(Throwable throwable) {
        Log.println(Log.WARN, TAG, Log.getStackTraceString(throwable));
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }

    public static void setInt(String key, int value) {
    }

    public static void setBool(String key, boolean value) {
    }
}
