/*
 * Fetches the evergreen value for the session token as a raw String from the evergreen endpoint,
 * without parsing it.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Evergreen extends SbAbstractOpenApi {
    
    public static String getEvergreen(String token) throws SbException {
        return (String) new SbGetRequest().execute(
                "evergreen.{format}?token={token}",
                String.class,
                "json",
                token);        
    }
	
}
