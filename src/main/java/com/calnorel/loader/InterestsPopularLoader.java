/*
 * Background loader that fetches popular interest search results through
 * Classes.getInterestsPopular and returns them unchanged.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

import java.util.List;

public class InterestsPopularLoader extends SbAsyncTaskLoader<List<InterestSearchResult>> {

    private final String mToken;

    public InterestsPopularLoader(Context context, final String token) {
        super(context, true);
        mToken = token;
    }

    @Override
    public List<InterestSearchResult> load() throws SbException {
        return Classes.getInterestsPopular(mToken);
    }
}
