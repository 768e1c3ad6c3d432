/*
 * Wraps the Facebook-related user endpoints. Connection status is inferred from whether a
 * FacebookUser comes back. The deprecated timeline preference is read and written through the user
 * preferences endpoint, and the post-studies notice is a plain GET whose reply is checked by ok.
 */
package com.calnorel.openapi;

import com.sb.data.client.share.FacebookUser;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

public class Facebook extends SbAbstractOpenApi {
    
    public static boolean isUserFBConnected(String token) throws SbException {
        return (
                (FacebookUser) new SbGetRequest()
                .execute("user/facebookUser.{format}?token={token}",
                        FacebookUser.class,
                        "json",
                        token)
        ) != null;
    }
    
    @Deprecated
    public static boolean allowPostToFacebookTimeline(String token) throws SbException {
        // A null reply, or any text other than true in any letter case, counts as not allowed.
        String resp = (String) new SbGetRequest()
        .execute(
                "user/preferences.{format}?token={token}&value=FACEBOOK_TIMELINE_ON_STUDY",
                String.class,
                "json",
                token);

        return resp != null && Boolean.parseBoolean(resp);
    }
    
    @Deprecated
    public static boolean setAllowPostToFacebookTimeline(String token, boolean active) throws SbException {
        // The boolean active fills {value} in the query string, after format and token.
        String resp = new SbPostRequest().execute(
                "user/preferences.{format}?token={token}&userPreferenceType=FACEBOOK_TIMELINE_ON_STUDY&value={value}",
                String.class, 
                "json",
                token,
                active);
        return ok(resp);
    }
    
    public static boolean notifyFacebookPostCards(String token) throws 
            SbException {
        String resp = new SbGetRequest().execute(
                "facebookPostStudies.{format}?token={token}",
                String.class, 
                "json",
                token);
        return ok(resp);
    }
}
