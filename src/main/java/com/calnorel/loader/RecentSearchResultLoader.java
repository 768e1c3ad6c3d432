/*
 * Loads the recent searches of the token's user through RecentSearches.findSearches and returns
 * that list unchanged. Any SbException from the call propagates.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.search.RecentSearch;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.RecentSearches;

import java.util.List;

public class RecentSearchResultLoader extends SbAsyncTaskLoader<List<RecentSearch>>{

    
    private final String token;
    
    public RecentSearchResultLoader(Context context, String token) {
        super(context);
        
        this.token = token;
    }

    @Override
    public List<RecentSearch> load() throws SbException {
        List<RecentSearch> searchResults = RecentSearches.findSearches(token);
        return searchResults;
        
    }

}
