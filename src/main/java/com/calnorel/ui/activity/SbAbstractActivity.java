/*
 * Base activity that ties analytics to the lifecycle and implements the tracking interface.
 * Quantcast starts in onCreate, stops in onPause and starts again in onResume. Adjust pauses and
 * resumes alongside it, while Google Analytics follows onStart and onStop. Page views and events
 * go through one Google Analytics tracker that is fetched lazily and cached. Events are also
 * forwarded to Firebase through the application object.
 */
package com.calnorel.ui.activity;

import android.os.Bundle;
import org.holoeverywhere.app.Activity;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.quantcast.measurement.service.QuantcastClient;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * SbAbstractActivity extends AppCompatActivity to integrate analytics tracking.
 * Fragments residing within this behavior will need to access their activities
 * via getActivity() and cast them to SbAbstractActivity prior to using this
 * interface.
 *
 */
public abstract class SbAbstractActivity extends Activity
    implements ISbTrackingActivity {

    /**
     * Tracks analytics, allowing the ability to send data at any time.
     */
    private Tracker tracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first Quantcast start needs the key and an empty label array. Later resumes use the
        // short form.
        QuantcastClient.activityStart(
            this,
            "YOUR_QUANTCAST_API_KEY",
            null,
            new String[] {});
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics tracking
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Quantcast and Adjust stop here and restart in onResume, so they only count the time the
        // activity is in the foreground.
        QuantcastClient.activityStop();
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume: " + this.getClass().getSimpleName());
        super.onResume();
        QuantcastClient.activityStart(this);
        Adjust.onResume();
    }

    @Override
    public void trackPageView(String path) {
        // screen name field
        getTracker().set("&cd", path);
        // set stores the screen name on the shared tracker, so it stays attached to later hits
        // from this activity until it is changed.
        Map<String, String> values = MapBuilder.createAppView().build();
        getTracker().send(values);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action) {
        // The shorter overloads fill in the defaults. For example, trackEvent(c, a, 5) sends label
        // "" and value 5, and trackEvent(c, a) sends "" and 0.
        trackEvent(category, action, "", 0);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action,
                           long value) {
        trackEvent(category, action, "", value);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action,
                           String label) {
        trackEvent(category, action, label, 0);
    }


    @Override
    public void trackEvent(EventCategory category, EventAction action,
                           String label, long value) {
        // Enum constant names are lowercased with Locale.ENGLISH, so the category and action
        // strings stay the same on every device locale, including Turkish.
        Map<String, String> values = MapBuilder.createEvent(
            category.name().toLowerCase(Locale.ENGLISH),
            action.name().toLowerCase(Locale.ENGLISH),
            label, value).build();
        // Each event is sent twice: to Google Analytics here and to Firebase below, with the same
        // label and value.
        getTracker().send(values);
        // send Firebase analytics
        ((SbApplication) SbApplication.getAppContext())
                .sendFirebaseAnalyticsEvent(category, action, label, value);
    }

    /**
     * The tracker is fetched from the application on first use and then reused for every page view
     * and event this activity sends.
     */
    private Tracker getTracker() {
        if (tracker == null) {
            tracker = ((SbApplication) getApplicationContext()).getGaTracker();
        }
        return tracker;
    }

    /**
     * Hands off to FontUtils with this activity as the context.
     */
    public void setTypeface(int family, int weight) {
        FontUtils.setTypeface(this, family, weight);
    }

    private static final String TAG = "SbAbstractActivity";

}
