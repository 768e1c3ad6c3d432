/*
 * Fetches the badges for a token from the badges endpoint as a Badges object.
 */
package com.calnorel.openapi;

import com.sb.data.client.notifications.Badges;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Badge extends SbAbstractOpenApi {

    public static Badges getBadges(String token) throws SbException {
        return new SbGetRequest().execute("badges.{format}?token={token}", Badges.class, "json", token);
    }

}
