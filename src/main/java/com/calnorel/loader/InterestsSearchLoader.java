/*
 * Background loader that searches for interests matching the query text through
 * Search.searchInterests and returns the result list unchanged, with no paging parameters and no
 * sorting.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;

import java.util.List;

public class InterestsSearchLoader extends SbAsyncTaskLoader<List<InterestSearchResult>> {

    private final String mToken;
    private final String mQuery;

    public InterestsSearchLoader(Context context, final String token, final String query) {
        super(context, true);
        mToken = token;
        mQuery = query;
    }

    @Override
    public List<InterestSearchResult> load() throws SbException {
        return Search.searchInterests(mToken, mQuery);
    }

}
