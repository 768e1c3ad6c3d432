/*
 * Static helpers used across the app: network checks, analytics event dispatch, manifest metadata
 * lookup, keyboard hiding, orientation and screen-density reporting, and a clickable link span.
 * Analytics goes two ways: Google Analytics events go through the tracker held by SbApplication,
 * and Amplitude events go through its shared instance, which initAmplitudeTrackingWithUserId sets
 * up with a manifest key. getManifestMetadata and getUntitledCount reach the application through
 * SbApplication.getAppContext(), so they need that context to be available. CustomURLSpan ties
 * these together by sending a Google Analytics event before it opens its link.
 */
package com.calnorel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.amplitude.api.Amplitude;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.BuildConfig;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and the private constructor stops anyone from creating an instance.
 */
public class Utils {
    private static final String TAG = "Utils";

    private Utils() {}


    /**
     * Reports online only when the system has an active network and that network is connected; no
     * network at all returns false.
     */
    public static boolean isCurrentlyOnline(Context context ) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }



    /**
     * Sends nothing when PreferenceUtils reports the id -1. Otherwise the id is written into the
     * shared application tracker's "&uid" field before the event is sent, so the event carries the
     * user id.
     */
    public static void setUpGoogleTrackingWithUserId(Context context,  String category, String action, String label, @Nullable Long value){
        Tracker mTracker = ((SbApplication) context.getApplicationContext()).getGaTracker();
        if (PreferenceUtils.getUserId(context)!= -1){
            mTracker.set("&uid", Integer.toString(PreferenceUtils.getUserId(context)));
            mTracker.send(
                    MapBuilder.createEvent(category, action, label, value).build());
        }
    }

    /**
     * Zero and negative ids skip initialization, so Amplitude stays uninitialized until a positive
     * id arrives.
     */
    public static void initAmplitudeTrackingWithUserId(Context context, int sb_userId){

        if (sb_userId > 0) {

            Log.d(TAG, "Logging: Amplitude init ");

            String userId = Integer.toString(sb_userId);

            // The metadata key is used exactly as written. If that key is not in the manifest,
            // getManifestMetadata returns null and null is passed as the API key.
            Amplitude.getInstance().initialize(context, Utils.getManifestMetadata("ampliture_prod_trackingId"), userId);

        }




    }


    /**
     * Category and action come from enum names: they are lower-cased with Locale.ENGLISH, so the
     * device language cannot change the mapping, and underscores become spaces. A constant named
     * OPEN_LINK would be sent as "open link".
     */
    public static void sendGoogleAnalyticsEvent(Context context, EventCategory category, EventAction action, String label, long value){
        Map<String, String> map =  MapBuilder.createEvent(category.name().toLowerCase(  Locale.ENGLISH).replaceAll("_", " "), action.name().toLowerCase(Locale.ENGLISH).replaceAll("_", " "), label, value).build();

        ((SbApplication) context.getApplicationContext()).getGaTracker().send(map);
    }



    /**
     * Looks up the app's own package, so NameNotFoundException is not expected. If it does happen,
     * it is rethrown unchecked instead of being returned as a sentinel.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Copies each map entry into a flat JSON object of strings. Any failure, including a null map,
     * is logged and returns null, so callers must handle null rather than an empty object.
     */
    public static JSONObject getOneSignalJson(Map<String, String> dataMap){

        JSONObject data = new JSONObject();
        try {
                Iterator<Map.Entry<String, String>> entries = dataMap.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    data.put(entry.getKey(), entry.getValue());
                }
        } catch (JSONException e) {
            Log.e(TAG, "json error OneSignal", e);
            return null;
        }catch (Exception e){
            Log.e(TAG, "error OneSignal", e);
            return null;
        }

        return data;
    }

    /**
     * Returns true only when the event was handed to Amplitude. It returns false for filtered
     * sign-up emails or any error while building the properties.
     */
    public static boolean sendAmplitudeTracking(Context context, AmplitudeEvent event, Map<String, Object> dataMap){
        // An empty default means that with no stored email, neither substring matches and tracking
        // goes ahead.
        String email = PreferenceUtils.getSharedPrefValue(context,
                context.getString(R.string.key_profile_signup_email), "");
        if (email.contains("tfbnw.net") || email.contains("maker.example") ){
            return false;
        }
        String eventStr = "";
        // The generic rule would turn Search_QA into "Search QA", so this constant gets its own
        // label instead.
        if (event == AmplitudeEvent.Search_QA){
            eventStr = "Search Q&A"; //this breaks pattern..
        }else {
            eventStr = event.name().replaceAll("_", " ");
        }

        JSONObject data = new JSONObject();
        try {
            Iterator<Map.Entry<String, Object>> entries = dataMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                // Keys and values both have underscores replaced with spaces, so {"plan_type":
                // "pro_monthly"} is sent as {"plan type": "pro monthly"}. A null value throws in
                // toString() and is caught below, so the event is dropped and false is returned.
                data.put(entry.getKey().toString().replaceAll("_", " "), entry.getValue().toString().replaceAll("_", " "));
            }
            Amplitude.getInstance().logEvent(eventStr.replaceAll("_", " "), data);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, "json error OneSignal", e);
            return false;
        }catch (Exception e){
            Log.e(TAG, "error OneSignal", e);
            return false;
        }
    }

    /**
     * Returns null whenever the lookup fails for any reason, such as a missing context, no
     * metadata bundle or an absent key. The exception is swallowed, so null is the only signal of
     * failure.
     */
    public static String getManifestMetadata(String KEY) {

        String msg = null;
        try {
            Context context = SbApplication.getAppContext();
            String pkgName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Any metadata type is turned into text through toString(), so a boolean or integer
            // entry comes back as its string form.
            msg = ai.metaData.get(KEY).toString();

        }catch (Exception e){

        }
        return msg;
    }

    /**
     * Reads the stored counter and writes back one more, so each call hands out the next number.
     * The first call on a fresh install reads the default 0, returns 0 and stores 1. The initial 1
     * is returned only if the preferences cannot be read.
     */
    public static int getUntitledCount() {
        int count = 1;
        try {
            Context applicationContext = SbApplication.getAppContext();
            // The file name "sb_preferences" and key "UNTITLED_COUNT" must match wherever else
            // this counter is read. Mode 0 is private mode.
            SharedPreferences preferences = applicationContext.getSharedPreferences("sb_preferences", 0);
            if(null != preferences) {
                count = preferences.getInt("UNTITLED_COUNT", 0);
            }
            if(null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("UNTITLED_COUNT", count+1);
                // apply() writes asynchronously. Two calls in quick succession still see the
                // increment in memory, but the write to disk may not have finished.
                editor.apply();
            }
        } catch (Exception e) {
            Log.i(TAG, "couldn't get untitled count"+e.getMessage());
        }

        return count;
    }


    /**
     * Returns whether the input method reported hiding the keyboard. A null activity or a missing
     * service returns false.
     */
    public static boolean hideSoftKeyboard(Activity activity) {

        boolean keyboardHidden = false;

        if(activity != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(manager != null) {

                View currentFocus = activity.getCurrentFocus();

                if(currentFocus != null) {
                    // Clearing focus first stops the focused field from immediately asking for the
                    // keyboard again.
                    currentFocus.clearFocus();
                    keyboardHidden = manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // With no focused view, or if hiding through it failed, the content root's window
                // token is tried. That token belongs to the same window, so the keyboard can still
                // be dismissed.
                if(!keyboardHidden) {
                    currentFocus = activity.findViewById(android.R.id.content);
                    if(currentFocus != null) {
                        keyboardHidden = manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }

            }
        }

        return keyboardHidden;
    }

    /**
     * Works like the Activity overload but uses the dialog's own window, because a dialog's views
     * have a different window token from the activity behind it.
     */
    public static boolean hideSoftKeyboard(Dialog dialog) {

        boolean keyboardHidden = false;

        if(dialog != null) {
            InputMethodManager manager = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if(manager != null) {

                View currentFocus = dialog.getCurrentFocus();

                if(currentFocus != null) {
                    currentFocus.clearFocus();
                    keyboardHidden = manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // peekDecorView() returns the decor view only if it already exists and does not
                // create one, so a dialog that was never shown gets no fallback attempt.
                if(!keyboardHidden && dialog.getWindow() != null && dialog.getWindow().peekDecorView() != null) {
                    keyboardHidden = manager.hideSoftInputFromWindow(dialog.getWindow().peekDecorView().getWindowToken(), 0);
                }
            }
        }

        return keyboardHidden;
    }

    /**
     * Returns {width, height} in pixels from the default display, using the older Display getters.
     */
    static int[] getDeviceScreenSize(Context context){

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int[] screenSizes = new int[2];
        screenSizes[0] = display.getWidth();
        screenSizes[1] = display.getHeight();
        return screenSizes;
    }
    public static boolean isAmazon(){

        // Boolean.valueOf treats null or anything other than a case-insensitive "true" as false,
        // so a missing IS_AMAZON entry means false.
        return Boolean.valueOf(getManifestMetadata("IS_AMAZON"));
    }

    public static boolean isEduApp(){
        // True only when the build's application id is exactly "com.calnorel.edu".
        return BuildConfig.APPLICATION_ID.equals("com.calnorel.edu");
    }

    /**
     * Any text that is not an int, including null, empty or out-of-range values, yields 0, so
     * callers cannot tell 0 apart from a parse failure.
     */
    static int tryParseIntDefZero(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Combines the configuration orientation with display rotation to get an ActivityInfo
     * screen-orientation constant, despite the variable name. Portrait with ROTATION_180 gives
     * REVERSE_PORTRAIT, and landscape with ROTATION_270 gives REVERSE_LANDSCAPE.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        int degree = 0;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait also counts ROTATION_270 as upright, and landscape counts ROTATION_0 as
            // upright. Both cover devices whose natural orientation differs from the one reported.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                degree = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                degree = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                degree = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                degree = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            degree = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        return degree;
    }

    /**
     * Builds "<size>-<density bucket> <number>". A normal-size xhdpi screen gives "normal-xhdpi
     * 90". An undefined size class matches no branch and gives " 20", with an empty label.
     */
    public static String differentDensityAndScreenSize(Context context){
        // Stays 20 for every small screen, since the small branch never changes it.
        int density = 20;

        String densityStr = "";

        if ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + (context.getResources().getDisplayMetrics().densityDpi));
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityStr = "small-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityStr = "small-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    densityStr = "small-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityStr = "small-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityStr = "small-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityStr = "small-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_560:
                    densityStr = "small-560";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityStr = "small-xxxhdpi";
                    break;
                default:
                    densityStr = "small-unknown";
                    break;
            }
        }
        else if ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // Each normal case sets its own number, so this preset only matters if a future case
            // leaves it unset.
            density = 82;
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + (context.getResources().getDisplayMetrics().densityDpi));
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityStr = "normal-ldpi";
                    density = 82;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityStr = "normal-mdpi";
                    density = 82;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    densityStr = "normal-tvdpi";
                    density = 96;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityStr = "normal-hdpi";
                    density = 82;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityStr = "normal-xhdpi";
                    density = 90;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityStr = "normal-xxhdpi";
                    density = 96;
                    break;
                case DisplayMetrics.DENSITY_560:
                    densityStr = "normal-560";
                    density = 96;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityStr = "normal-xxxhdpi";
                    density = 96;
                    break;
                default:
                    densityStr = "normal-unknown";
                    density = 82;
                    break;
            }
        }
        else if ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screens keep 125 for tvdpi and xhdpi and above. ldpi, mdpi, hdpi and unknown
            // drop to 78, so large-hdpi gives "large-hdpi 78".
            density = 125;
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + (context.getResources().getDisplayMetrics().densityDpi));
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityStr = "large-ldpi";
                    density = 78;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityStr = "large-mdpi";
                    density = 78;
                    break;
                case DisplayMetrics.DENSITY_TV:
                    densityStr = "large-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityStr = "large-hdpi";
                    density = 78;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityStr = "large-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityStr = "large-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_560:
                    densityStr = "large-560";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityStr = "large-xxxhdpi";
                    break;
                default:
                    densityStr = "large-unknown";
                    density = 78;
                    break;
            }
        }
        else if ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Every xlarge density keeps 125; only the label varies.
            density = 125;
            Log.d(TAG, "Logging: (context.getResources().getDisplayMetrics().densityDpi) " + (context.getResources().getDisplayMetrics().densityDpi));
            int dpi = context.getResources().getDisplayMetrics().densityDpi;
            switch (dpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityStr = "xlarge-ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityStr = "xlarge-mdpi";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    densityStr = "xlarge-tvdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityStr = "xlarge-hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityStr = "xlarge-xhdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityStr = "xlarge-xxhdpi";
                    break;
                case DisplayMetrics.DENSITY_560:
                    densityStr = "xlarge-560";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityStr = "xlarge-xxxhdpi";
                    break;
                default:
                    densityStr = "xlarge-unknown";
                    break;
            }
        }


        String results = densityStr + " " + Integer.toString(density);
        Log.d(TAG, "Logging: DisplayMetrics str " + results);
        return results;
    }



    /**
     * A link span whose look and behavior are set here: it is drawn without an underline in the
     * app's blue, and each click is recorded before the browser is launched.
     */
    public static class CustomURLSpan extends ClickableSpan {

        /**
         * Holds the context given at construction, which is used both for the color resource and
         * to start the view intent.
         */
        private Context context;

        private EventCategory category;
        private EventAction action;
        private String url;

        public CustomURLSpan(Context context, EventCategory category, EventAction action, String url) {
            this.context = context;
            this.category = category;
            this.action = action;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The super call applies the default link styling first, and the two lines after it
            // then override the underline and the color.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.blue));
        }

        @Override
        public void onClick(View widget) {

            // The event is sent before the intent, with an empty label and value 0, so clicks are
            // counted even if no app can handle the URL.
            Utils.sendGoogleAnalyticsEvent(context, category, action, "",0);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The URL is parsed as given, so a string without a scheme yields a Uri that browsers
            // may not resolve.
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }


    }

}
