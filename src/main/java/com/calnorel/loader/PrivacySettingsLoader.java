/*
 * Fetches the privacy settings of the token's user as a map of string keys to privacy levels,
 * returned exactly as Settings.getPrivacySettings supplies it.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Settings;

import java.util.Map;

public class PrivacySettingsLoader extends SbAsyncTaskLoader<Map<String, UserPrivacyLevel>> {
    
    private final String token;

    public PrivacySettingsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public Map<String, UserPrivacyLevel> load() throws SbException {
        return Settings.getPrivacySettings(token);
    }
}
