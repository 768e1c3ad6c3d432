// Stand-in for the Adjust attribution SDK, which can't be had. Sessions, events and revenue are
// not reported anywhere, and no attribution ever arrives.
package com.adjust.sdk;

import android.app.Activity;

public class Adjust {

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }

    public static void trackEvent(String eventToken) {
    }

    public static void trackRevenue(double amountInCents, String eventToken) {
    }
}
