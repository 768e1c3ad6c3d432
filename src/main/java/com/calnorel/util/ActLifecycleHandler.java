package com.calnorel.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's activities through their lifecycle, so code without an activity (push
 * receivers, for example) can tell whether the app is open, on screen or in front. Registered
 * once by the application.
 */
public class ActLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int created;
    private static int started;
    private static int resumed;

    /**
     * True while some activity exists, in front or behind.
     */
    public static boolean isApplicationCreated() {
        return created > 0;
    }

    /**
     * True while some activity is started, that is at least partly on screen.
     */
    public static boolean isApplicationStarted() {
        return started > 0;
    }

    /**
     * Same as {@link #isApplicationStarted()}: some activity can be seen.
     */
    public static boolean isApplicationVisible() {
        return started > 0;
    }

    /**
     * True while some activity is resumed, that is in front and taking input.
     */
    public static boolean isApplicationInForeground() {
        return resumed > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created--;
    }
}
