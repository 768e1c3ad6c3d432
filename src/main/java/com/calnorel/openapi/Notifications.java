/*
 * Fetches the user's notifications as a single NotificationsBundle decoded from the JSON reply,
 * keyed only by the session token.
 */
package com.calnorel.openapi;

import com.sb.data.client.notifications.NotificationsBundle;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Notifications extends SbAbstractOpenApi {

    public static NotificationsBundle getNotifications(String token) throws
            SbException {
        return (NotificationsBundle) new SbGetRequest().execute(
            "notifications.{format}?token={token}",
            NotificationsBundle.class,
            "json",
            token);
    }
}
