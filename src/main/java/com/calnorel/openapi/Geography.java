/*
 * Fetches the states for the fixed country code US, decoded as a list and cast unchecked to
 * StateDisplay elements, using the session token as the only input.
 */
package com.calnorel.openapi;

import com.sb.data.client.geographic.StateDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Geography extends SbAbstractOpenApi {
	
	
	@SuppressWarnings("unchecked")
    public static List<StateDisplay> findStates(String token) throws SbException {
        List<StateDisplay> stateList = (List<StateDisplay>) new SbGetRequest().execute(
        		"country/US/states.{format}?token={token}",
				List.class,
				"json",
				token);
        
        return stateList;
	}    
}
