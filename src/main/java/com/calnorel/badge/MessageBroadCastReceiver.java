/*
 * Logs a debug line each time a broadcast is delivered and does nothing else with the context or
 * intent.
 */
package com.calnorel.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calnorel.util.Log;

public class MessageBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MessageBroadCastReceiver", "Fired");

    }
}
