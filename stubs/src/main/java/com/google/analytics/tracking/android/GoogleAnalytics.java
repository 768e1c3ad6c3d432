// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.GoogleAnalytics), which
// can't be had. Hands out one Tracker per tracking id; nothing is ever sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = mTrackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker();
            tracker.set("&tid", trackingId);
            mTrackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setAppOptOut(boolean optOut) {
        // Nothing is sent either way.
    }

    public void setDryRun(boolean dryRun) {
        // Nothing is sent either way.
    }
}
