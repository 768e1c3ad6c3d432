/*
 * Sends Google Analytics events for notification steps, labelled by a string extra kept on the
 * notification intent. Callers store the label with setAnalyticsLabel first, then
 * trackNotification reads it back and sends an event with lowercase category and action names. The
 * tracker is taken once from the application object and cached in a static field.
 */
package com.calnorel.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

public class NotificationTracker
{
    private static final String EXTRA_ANALYTICS_LABEL = "EXTRA_ANALYTICS_LABEL";
    /**
     * Filled lazily by getTracker; null until the first event is tracked.
     */
    private static Tracker tracker;

    public static void trackNotification(Context context, EventCategory cat, EventAction action, Intent intent) {
        // A null context or intent skips tracking silently; cat and action must not be null.
        if (context == null || intent == null) {
            return;
        }

        String categoryName = cat.name().toLowerCase(Locale.ENGLISH);
        String actionName = action.name().toLowerCase(Locale.ENGLISH);

        String analyticsLabel = getAnalyticsLabel(intent);

        // The event value is always 0.
        Map<String, String> event = MapBuilder.createEvent(categoryName, actionName, analyticsLabel, 0L)
                .build();

        Tracker tracker = getTracker(context);

        // send the event without the "&cd" field, then restore it
        String campaignId = tracker.get("&cd");
        tracker.set("&cd", null);
        tracker.send(event);
        // Restoring keeps the value for later hits sent through this shared tracker; a null value
        // stays null.
        tracker.set("&cd", campaignId);
    }

    // Build a dot separated, lower case label like test.onesignal.button
    public static String buildLabel(String... labels) {
        StringBuilder label = new StringBuilder();
        boolean first = true;
        for (String l : labels) {
            // Null parts add no separator, so ("test", null, "Button Click") gives
            // "test.button_click".
            if (l == null)
                continue;
            if (first)
                first = false;
            else
                label.append('.');
            label.append(l);
        }
        return label.toString().replace(' ', '_').toLowerCase(Locale.ENGLISH);
    }

    public static String getAnalyticsLabel(Intent intent) {
        String analyticsLabel = intent.getStringExtra(EXTRA_ANALYTICS_LABEL);
        // A missing label becomes an empty string, so events always carry a non-null label.
        return analyticsLabel != null ? analyticsLabel : "";
    }

    // builds a dot separated label.
    public static void setAnalyticsLabel(Intent intent, String... labels) {
        intent.putExtra(EXTRA_ANALYTICS_LABEL, buildLabel(labels));
    }

    public static boolean hasAnalyticsLabel(Intent intent) {
        return intent.getStringExtra(EXTRA_ANALYTICS_LABEL) != null;
    }

    private static Tracker getTracker(Context context) {
        if (tracker == null) {
            // The application context must be an SbApplication, or the cast throws
            // ClassCastException.
            tracker = ((SbApplication)context.getApplicationContext()).getGaTracker();
        }
        return tracker;
    }
}
