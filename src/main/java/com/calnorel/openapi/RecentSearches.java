/*
 * Fetches the user's recent searches as a JSON list cast unchecked to RecentSearch elements, keyed
 * only by the session token.
 */
package com.calnorel.openapi;

import com.sb.data.client.search.RecentSearch;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class RecentSearches extends SbAbstractOpenApi {
	
	
	@SuppressWarnings("unchecked")
    public static List<RecentSearch> findSearches(String token) throws SbException {
        List<RecentSearch> stateList = (List<RecentSearch>) new SbGetRequest().execute(
        		"search/recent.{format}?token={token}",
				List.class,
				"json",
				token);
        
        return stateList;
	}    
}
