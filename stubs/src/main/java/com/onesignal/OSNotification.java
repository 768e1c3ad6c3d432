// Stand-in for OneSignal's OSNotification, which can't be had: a notification and its payload.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
