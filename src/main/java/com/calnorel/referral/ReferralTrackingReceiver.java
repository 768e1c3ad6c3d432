/*
 * Handles install-referrer broadcasts. It clears the stored referrer parameters, drops referrer
 * values that are only browser or Adjust markers, and hands any other non-null referrer to the
 * attribution manager. It then forwards the same intent to the Google Analytics and Adjust
 * receivers, each in its own try block so one failure does not stop the other. The package-private
 * constructor accepts an attribution manager; otherwise the shared instance is used.
 */
package com.calnorel.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * Receives install referrer broadcasts, hands usable referrers to the attribution manager
 * and forwards the intent to Google Analytics and Adjust.
 */
public class ReferralTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "ReferralTrackingReceiver";

    /**
     * Null unless set through the package-private constructor; always read through
     * getAttributionManager.
     */
    SbAttributionManager mAttributionManager;

    /**
     * The system creates declared receivers through a public no-argument constructor.
     */
    public ReferralTrackingReceiver() {
    }

    ReferralTrackingReceiver(SbAttributionManager attributionManager) {
        mAttributionManager = attributionManager;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Runs before any check, so the stored parameters are cleared even when the intent or
        // referrer is null or filtered out.
        PreferenceUtils.clearReferrerParams();

        if (intent == null) {
            Log.d(TAG, "onReceive: intent is null");
        } else {
            final String referrer = intent.getStringExtra("referrer");
            Log.i(TAG, "Logging: onReceive referrer " + referrer);

            if (referrer == null) {
                Log.d(TAG, "onReceive: referrer is null");
            } else if (referrer.contains("adjust_reftag=")) {
                Log.i(TAG, "onReceive: referrer is an Adjust tag; ignoring");
            } else if (referrer.equals("com.android.chrome")) {
                Log.i(TAG, "onReceive: referrer is a simple chrome tag; ignoring");

                // The following conditions are to identify Firefox in multiple forms. on some, %20tag is added.
            } else if (referrer.equals("utm_source=(not%20set)&utm_medium=(not%20set)")) {
                Log.i(TAG, "onReceive: referrer is a Firefox %20 tag; ignoring");
            } else if (referrer.equals("utm_source=(not set)&utm_medium=(not set)")) {
                Log.i(TAG, "onReceive: referrer is a Firefox tag; ignoring");
            } else if (referrer.equals("com.opera.browser")) {
                Log.i(TAG, "onReceive: referrer is a Opera tag; ignoring");
            } else {
                getAttributionManager().onAttributionArrival(referrer);
                Log.i(TAG, "Saved referrer: " + referrer);
            }
        }

        // Forwarding happens for every broadcast, including a null intent or a filtered referrer;
        // catching Throwable keeps one tracker's failure from skipping the next.
        try {
            final CampaignTrackingReceiver googleTracker = new CampaignTrackingReceiver();
            googleTracker.onReceive(context, intent);
        } catch (Throwable t) {
            Log.w(TAG, "Failed to forward referral data to Google Analytics", t);
        }

        try {
            final AdjustReferrerReceiver adjustTracker = new AdjustReferrerReceiver();
            adjustTracker.onReceive(context, intent);
        } catch (Throwable t) {
            Log.w(TAG, "Failed to forward referral data to Adjust", t);
        }
    }

    private SbAttributionManager getAttributionManager() {
        // Resolved on each call, so receivers built by the system use the shared instance.
        return (mAttributionManager != null) ? mAttributionManager : SbAttributionManager.getInstance();
    }
}
