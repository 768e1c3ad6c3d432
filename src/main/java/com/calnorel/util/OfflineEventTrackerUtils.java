/*
 * Keeps a list of offline event times, stored as epoch milliseconds joined by commas under
 * OFFLINE_TRACK_EVENTS in the "sb_preferences" store. addOfflineTrackEvent appends one entry,
 * getOfflineTrackEvents returns each entry's age against the current time, and
 * clearOfflineTrackEvents empties the list. The three share no in-memory state and each works on
 * the stored string directly, so an add that falls between a read and a clear is wiped by the
 * clear. Each notify method starts its own thread that sends one BillingTracking call with the
 * saved token and logs failures rather than reporting them.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.BillingTracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OfflineEventTrackerUtils {

    private static String TAG = OfflineEventTrackerUtils.class.getSimpleName();

    /**
     * Rewrites the whole string on each call: read, split, append, rejoin. Stored "1000,4000" and
     * a date of 7000 ms become "1000,4000,7000"; an empty store gives "7000". A null date throws a
     * NullPointerException before anything is written.
     */
    public static void addOfflineTrackEvent(Date date) {

        SharedPreferences prefs =
            SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mutableSharedPref = prefs.edit();
        String offlineEvents = prefs.getString("OFFLINE_TRACK_EVENTS", "");

        List<String> listOfStr;
        // Guards the split, because "".split(",") yields one empty element, which would be joined
        // back as a leading comma, as in ",7000".
        if (StringUtils.isNullOrEmpty(offlineEvents)) {
            listOfStr = new ArrayList<String>();
        }
        else {
            listOfStr = new ArrayList<String>();
            // split drops trailing empty strings, so a stored "1000," splits to just "1000".
            String[] events = offlineEvents.split(",");
            Collections.addAll(listOfStr, events);
        }

        listOfStr.add(String.valueOf(date.getTime()));

        // The first element seeds the builder, and each later element is preceded by a comma.
        StringBuilder sBuilder = null;
        for (Iterator<String> iterator = listOfStr.iterator(); iterator.hasNext();) {
            String event = iterator.next();
            if (sBuilder == null) {
                sBuilder = new StringBuilder(event);
                continue;
            }
            sBuilder.append(",");
            sBuilder.append(event);
        }
        if (sBuilder != null) {
            offlineEvents = sBuilder.toString();
            mutableSharedPref.putString("OFFLINE_TRACK_EVENTS", offlineEvents);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new list.
        mutableSharedPref.apply();
    }

    /**
     * Returns null when no entries are stored; otherwise returns the ages in milliseconds,
     * comma-separated, in stored order.
     */
    public static String getOfflineTrackEvents() {
        SharedPreferences prefs =
            SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        String offlineEvents = prefs.getString("OFFLINE_TRACK_EVENTS", "");

        List<String> listOfStr;
        if (StringUtils.isNullOrEmpty(offlineEvents)) {
            listOfStr = new ArrayList<String>();
        }
        else {
            listOfStr = new ArrayList<String>();
            String[] events = offlineEvents.split(",");
            Collections.addAll(listOfStr, events);
        }

        // Rebuilds the string in stored order, each entry as its age.
        StringBuilder sBuilder = null;
        for (Iterator<String> iterator = listOfStr.iterator(); iterator.hasNext();) {
            String event = iterator.next();
            if (sBuilder == null) {
                // The first entry also goes through Long.parseLong, so a non-numeric first entry
                // throws as well. System.currentTimeMillis() is read again for each entry, so
                // later entries are measured against a slightly later time.
                sBuilder = new StringBuilder(String.valueOf(System.currentTimeMillis() - Long.parseLong(event)));
                continue;
            }
            // Entries must be numeric; any other text throws NumberFormatException out of this
            // method.
            Long modDate = Long.parseLong(event);
            // Each entry becomes its age: now minus the stored time. At now = 10000,
            // "1000,4000,7000" becomes "9000,6000,3000".
            Date date = new Date(System.currentTimeMillis() - modDate);
            sBuilder.append(",");
            sBuilder.append(String.valueOf(date.getTime()));
        }
        // Null when the list is empty: nothing stored, or a string such as "," that splits into no
        // elements.
        if (sBuilder != null) {
            return sBuilder.toString();
        }
        return null;
    }

    /**
     * Stores "" instead of removing the key; both read paths treat "" as no events, so
     * getOfflineTrackEvents then returns null.
     */
    public static void clearOfflineTrackEvents() {
        SharedPreferences prefs =
            SbApplication.getAppContext().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mutableSharedPref = prefs.edit();

        mutableSharedPref.putString("OFFLINE_TRACK_EVENTS", "");
        mutableSharedPref.apply();

    }

    /**
     * Returns at once; the token is read and the request sent on a new thread. run() catches only
     * SbException, so any other exception ends that thread without being logged here; the outer
     * catch only sees failures in creating or starting the thread.
     */
    public static void notifyBillingSetReminder() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingSetReminder(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyBillingSetReminder", e);
                    }
                }
            };

            // A new thread for each call: nothing orders concurrent calls or waits for them to
            // finish.
            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingSetReminder", e);
        }
    }

    /**
     * Same pattern as notifyBillingSetReminder, sending notifyBillingDoubleSidedMedia.
     */
    public static void notifyDoubleSidedMedia() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingDoubleSidedMedia(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyDoubleSidedMedia", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyDoubleSidedMedia", e);
        }
    }

    /**
     * Same pattern, sending notifyBillingEnhancedFormatting.
     */
    public static void notifyEnhancedFormatting() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingEnhancedFormatting(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyEnhancedFormatting", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyEnhancedFormatting", e);
        }
    }

    /**
     * Same pattern, sending notifyBillingAccountPage.
     */
    public static void notifyBillingAccountPage() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingAccountPage(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyBillingAccountPage", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingAccountPage", e);
        }
    }

    /**
     * Same pattern, sending notifyBillingDownloadMaterials.
     */
    public static void notifyBillingDownloadMaterials() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingDownloadMaterials(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyBillingDownloadMaterials", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingDownloadMaterials", e);
        }
    }

    /**
     * Same pattern, sending notifyBillingHideCardFilters.
     */
    public static void notifyBillingHideCardFilters() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingHideCardFilters(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyBillingHideCardFilters", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingHideCardFilters", e);
        }
    }

    /**
     * Same pattern, sending notifyBillingSlidingMenu.
     */
    public static void notifyBillingSlidingMenu() {
        try {
            Runnable myThreadRunnable = new Runnable() {
                public void run() {
                    try {
                        BillingTracking.notifyBillingSlidingMenu(PreferenceUtils.getToken());
                    }
                    catch (SbException e) {
                        Log.e(TAG, "unable to track notifyBillingSlidingMenu", e);
                    }
                }
            };

            Thread myThread = new Thread(myThreadRunnable);
            myThread.start();

        }
        catch (Exception e) {
            Log.e(TAG, "unable to track notifyBillingSlidingMenu", e);
        }
    }
}
