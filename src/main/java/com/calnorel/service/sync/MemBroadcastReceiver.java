package com.calnorel.service.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Remembers whether the device has said its storage is running low, so offline sync can hold
 * off. Register it for Intent.ACTION_DEVICE_STORAGE_LOW (and ACTION_DEVICE_STORAGE_OK to notice
 * the end of it).
 */
public class MemBroadcastReceiver extends BroadcastReceiver {
    private static volatile boolean memoryLow;

    public static boolean isMemoryLow() {
        return memoryLow;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction())) {
            memoryLow = true;
        } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction())) {
            memoryLow = false;
        }
    }
}
