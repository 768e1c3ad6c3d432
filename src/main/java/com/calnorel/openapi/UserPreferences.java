package com.calnorel.openapi;

import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.Map;

/**
 * Open API methods for <code>user/preferences</code> end points.
 */
public class UserPreferences extends SbAbstractOpenApi {

    /**
     * Fetch all user preferences
     *
     * @param token user token
     * @return user preferences
     * @throws SbException
     */
    @SuppressWarnings("unchecked")
    public static Map<UserPreferenceType, String> getUserPreferences(String token) throws SbException {
        // The response is parsed as a raw Map and cast unchecked. Java does not verify at runtime
        // that keys are UserPreferenceType or values are String.
        return new SbGetRequest().execute("user/preferences.{format}?token={token}", Map.class, "json", token);
    }

    /**
     * To fetch a single preference of the user
     *
     * @param token user token
     * @param preference user preference
     * @return user preference
     */
    public static String getUserPreference(String token, UserPreferenceType preference) throws SbException {
        // The preference is sent by its enum constant name, so renaming a constant changes the
        // request.
        return new SbGetRequest().execute("user/preferences.{format}?token={token}&userPreferenceType={preference}", String.class, "json", token, preference.name());
    }

    /**
     * To set a user preference
     *
     * @param token user token
     * @param preference user preference
     * @param preferenceValue value to store for the preference
     * @return signals operation succeeded
     * @throws SbException
     */
    public static boolean setUserPreference(String token, UserPreferenceType preference, String preferenceValue) throws SbException {
        // The value is sent as a query parameter next to the preference name. Returns what ok()
        // reports for the response.
        return ok(new SbPostRequest().execute("user/preferences.{format}?token={token}&userPreferenceType={preference}&value={value}", String.class, "json", token, preference.name(), preferenceValue));
    }
}
