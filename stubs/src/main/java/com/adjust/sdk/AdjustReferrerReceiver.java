// Stand-in for Adjust's AdjustReferrerReceiver, which can't be had. The install referrer it is
// handed is not reported anywhere.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
