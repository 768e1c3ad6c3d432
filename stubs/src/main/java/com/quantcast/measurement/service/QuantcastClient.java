// Stand-in for the Quantcast measurement SDK, which can't be had. Activity sessions are not
// reported anywhere.
package com.quantcast.measurement.service;

import android.app.Activity;

public class QuantcastClient {

    private QuantcastClient() {
    }

    public static void activityStart(Activity activity) {
    }

    public static void activityStart(Activity activity, String apiKey, String userId, String[] labels) {
    }

    public static void activityStop() {
    }
}
