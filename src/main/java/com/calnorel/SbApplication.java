/*
 * Boots the app process: onCreate stores the application context in a static field, then starts
 * the analytics, crash reporting, messaging, push and emoji libraries in a fixed sequence. Google
 * Analytics setup stores a tracker and subscribes this instance to the default EventBus, so each
 * posted TrackableEvent reaches onEvent and is sent through that tracker. Adjust is configured
 * from manifest metadata with this class as its attribution listener. Each attribution change is
 * turned into a UTM query string and handed to SbAttributionManager. The send methods and
 * getGaTracker rely on fields that onCreate sets, so they should be called only after it has run.
 */
package com.calnorel;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.sb.data.client.common.StringConstants;
import com.calnorel.analytics.SbAdjustMapper;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.events.TrackableEvent;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.keyconstant.AdjustEvents;
import com.calnorel.keyconstant.Device;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.onesignal.SbOneSignalNotificationOpenedHandler;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;

import java.util.Locale;
import java.util.Map;

public class SbApplication extends MultiDexApplication  implements OnAttributionChangedListener {
    private static final boolean USE_BUNDLED_EMOJI = true;

    private static final String TAG = SbApplication.class.getSimpleName();
    /**
     * Set once in onCreate and null until then, so getAppContext callers must run after
     * application startup.
     */
    private static Context appContext;
    private Tracker mTracker;
    private FirebaseAnalytics firebaseAnalytics;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Joins fixed literal segments with StringConstants.helpStr, so the returned value depends on
     * that constant.
     */
    public static String getHelperKey() {

        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiZefIFcVr50LXhc/q+Z/ZZoZ" +
                "EHQ0nCkGSOBzp56Vuh5boRLoSEdaOgYQPFFqeXGEkoctARZyq+Q9/6fHwrvubz/H4YbQR/vhc" +
                "HoghqO6Vx8sxuLXIdTW9yJE/6pDMyf6efzoDjuMV6ZqfYwDkMMECeLR6kheAASH1gyu+fwaij" +
                "Rx8ObqfCwaOYC" + StringConstants.helpStr;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first because later steps, including the Facebook activation callback, read it
        // through getAppContext.
        appContext = getApplicationContext();

        // Preload the JSON mapper
        SbJsonMapper.preload();
        // Both Intercom arguments are read from manifest metadata keys through
        // Utils.getManifestMetadata.
        Intercom.initialize(this, Utils.getManifestMetadata("Intercomkey"), Utils.getManifestMetadata("IntercomId"));

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        initGoogleAnalytics();


        // Crash reporting is disabled only when BuildConfig.DEBUG is true; with the release value
        // false it stays enabled.
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(BuildConfig.DEBUG).build())
                .build(), new Crashlytics());

        // Initialize Facebook
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(getAppContext(), getString(R.string.facebook_application_id));

        } else {
            // When the SDK is not yet ready, activation is deferred to the completion callback so
            // that activateApp does not run before initialization finishes.
            FacebookSdk.sdkInitialize(this.getApplicationContext(), () -> AppEventsLogger.activateApp(getAppContext(), getString(R.string.facebook_application_id)));
        }

        // Initialize Amplitude
        int userId = PreferenceUtils.getUserId(this);
        // Amplitude is set up only for a stored user id above zero, so a zero or negative id means
        // no Amplitude tracking is started here.
        if (userId > 0) {
            Log.d(TAG, "Logging: Amplitude init ");
            String userIdStr = Integer.toString(userId);
            Amplitude.getInstance().initialize(this, Utils.getManifestMetadata("ampliture_prod_trackingId"), userIdStr)
                    .enableForegroundTracking(this);
        }

        // Initialize Adjust
        initAdjust();

        SbAttributionManager.getInstance().onAppLaunch();
        // Adjust.onCreate has already run inside initAdjust, so this app-open event goes to a
        // configured SDK.
        Adjust.trackEvent(AdjustEvents.andrd_app_opens);

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new SbOneSignalNotificationOpenedHandler())
                .init();

        registerActivityLifecycleCallbacks(new ActLifecycleHandler());
        // Uses the emoji font packaged with the app rather than one fetched at runtime.
        EmojiCompat.init(new BundledEmojiCompatConfig(getApplicationContext()));
    }

    /**
     * The event name is the category's enum name as written, while item category and item name are
     * its lowercase forms. The numeric value is sent as a string, for example 42 becomes "42".
     * firebaseAnalytics is assigned in onCreate, so this must not be called earlier.
     */
    public void sendFirebaseAnalyticsEvent(EventCategory category, EventAction action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.name().toLowerCase(Locale.ENGLISH));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action.name().toLowerCase(Locale.ENGLISH));
        bundle.putString(FirebaseAnalytics.Param.TERM, label);
        bundle.putString("value", Long.toString(value));
        firebaseAnalytics.logEvent(category.name(), bundle);
    }

    private void initGoogleAnalytics() {

        // Opt-out and dry run both follow BuildConfig.DEBUG, so debug builds send no hits while
        // release builds report normally.
        GoogleAnalytics.getInstance(this).setAppOptOut(BuildConfig.DEBUG);

        GoogleAnalytics.getInstance(this).setDryRun(BuildConfig.DEBUG);

        // The tracker is assigned before EventBus registration, so onEvent cannot be delivered
        // while mTracker is still null.
        mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
        // Receive TrackableEvent posts through onEvent
        EventBus.getDefault().register(this);

    }

    public Tracker getGaTracker() {
        return mTracker;
    }

    /**
     * Category and action are lowercased with the English locale to avoid locale-specific case
     * rules such as the Turkish dotless i.
     */
    public void sendGoogleAnalyticsEvent(EventCategory category, EventAction action, String label, long value) {
        Map<String, String> eventParams = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH), action.name().toLowerCase(Locale.ENGLISH), label, value).build();
        mTracker.send(eventParams);
    }

    private void initAdjust() {
        String appToken = Utils.getManifestMetadata("AdjustAppToken");
        String environment = Utils.getManifestMetadata("AdjustEnvironment");
        String logLevel = Utils.getManifestMetadata("AdjustLogLevel");
        Log.d(TAG, "initAdjust: appToken = " + appToken);
        Log.d(TAG, "initAdjust: environment = " + environment);
        Log.d(TAG, "initAdjust: logLevel = " + logLevel);

        // This instance is registered as the attribution listener before Adjust.onCreate so that
        // the first attribution callback reaches onAttributionChanged.
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setOnAttributionChangedListener(this);
        try {
            // An unrecognised level name throws IllegalArgumentException. It is caught so that
            // startup continues, with no level set on the config.
            LogLevel level = LogLevel.valueOf(logLevel.toUpperCase(Locale.ENGLISH));
            config.setLogLevel(level);
        } catch (IllegalArgumentException iae) {
            Log.w(TAG, "Unexpected Adjust log level '" + logLevel + "' found in manifest; defaulting to INFO");
        }
        Adjust.onCreate(config);
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
        Log.d(TAG, "onAttributionChanged: " + attribution);
        handleAttributionChange(attribution);
    }

    /**
     * Converts the attribution to a query string and passes it to SbAttributionManager. For
     * example, campaign "spring" and network "ads" give "utm_campaign=spring&utm_source=ads".
     */
    private void handleAttributionChange(AdjustAttribution attribution) {
        Log.i(TAG, "handleAttributionChange(" + attribution + ")");
        SbAttributionManager.getInstance().onAttributionArrival(SbAdjustMapper.getUtmString(attribution));
    }

    /**
     * EventBus calls this for each posted TrackableEvent once initGoogleAnalytics has registered
     * the instance. It forwards the event's prebuilt tracker map unchanged.
     */
    public void onEvent(TrackableEvent event) {
        mTracker.send(event.getTrackerEvent());
    }

    public Device getDevice() {
        // PRODUCT is compared case-sensitively and checked before any MODEL test. MODEL names
        // match ignoring case, so "droid" maps to DROID, and anything unmatched yields UNKNOWN.
        if (Build.PRODUCT.equals("GT-P7510")) {
            return Device.GALAXY_TAB_10_1;
        }
        if (Build.MODEL.equalsIgnoreCase("Droid")) {
            return Device.DROID;
        }
        if (Build.MODEL.equalsIgnoreCase("DroidX")) {
            return Device.DROID_X;
        }
        if (Build.MODEL.equalsIgnoreCase("Nexus One")) {
            return Device.NEXUS_ONE;
        }
        return Device.UNKNOWN;
    }
}
