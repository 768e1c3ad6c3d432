/*
 * Registers one notification channel of default importance, identified by ANDROID_CHANNEL_ID, on
 * Android 8.0 (API 26) and later, where notifications need a channel; on older versions
 * initChannels returns without doing anything.
 */
package com.calnorel.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {
    public static final String ANDROID_CHANNEL_ID = "com.calnorel";
    public static final String ANDROID_CHANNEL_NAME = "CALNOREL ANDROID CHANNEL";

    public static void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("CalnoRel notification channel");
        // Creating a channel whose ID already exists does not add a second channel.
        notificationManager.createNotificationChannel(channel);
    }
}
