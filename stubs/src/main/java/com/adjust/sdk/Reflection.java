// Stand-in for Adjust's Reflection helper, which can't be had: reads the device's Android id.
package com.adjust.sdk;

import android.content.Context;
import android.provider.Settings;

public class Reflection {

    private Reflection() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
