/*
 * Fetches the notification settings of the token's user as a map of string keys to notification
 * levels, returned exactly as Settings.getNotificationSettings supplies it.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.message.notification.NotificationLevel;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;

import java.util.Map;

public class NotificationSettingsLoader extends SbAsyncTaskLoader<Map<String, NotificationLevel>> {
    
    private final String token;

    public NotificationSettingsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public Map<String, NotificationLevel> load() throws SbException {
        return Settings.getNotificationSettings(token);
    }
}
