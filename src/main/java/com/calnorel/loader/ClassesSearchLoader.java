/*
 * Background loader that runs a class search for the query text and returns the first page of
 * family results.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;

public class ClassesSearchLoader extends SbAsyncTaskLoader<SearchResult<FamilyDisplay>> {

    private static final int NUM_RESULTS_TO_GET = 50;

    private final String mToken;
    private final String mQuery;

    public ClassesSearchLoader(Context context, final String token, final String query) {
        super(context, true);
        mToken = token;
        mQuery = query;
    }

    @Override
    public SearchResult<FamilyDisplay> load() throws SbException {
        // Requests at most NUM_RESULTS_TO_GET (50) results starting at offset 0; later pages are
        // never fetched here.
        return Search.searchClasses(mToken, mQuery, NUM_RESULTS_TO_GET, 0);
    }

}
