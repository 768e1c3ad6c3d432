// Stand-in for Google Analytics v3's CampaignTrackingReceiver, which can't be had. The install
// referrer it is handed is not reported anywhere.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
