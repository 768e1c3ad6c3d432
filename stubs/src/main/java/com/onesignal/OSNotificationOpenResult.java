// Stand-in for OneSignal's OSNotificationOpenResult, which can't be had: the opened notification.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
