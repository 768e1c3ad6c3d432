/*
 * Background loader for a network's popular families: it unwraps each search result into a
 * FamilyDisplay and returns the list sorted by title.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.FamilySearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilyGroupsPopularLoader extends SbAsyncTaskLoader<List<FamilyDisplay>> {

    private static final String TAG = FamilyGroupsPopularLoader.class.getSimpleName();

    private final String mToken;
    private final int mNetworkId;

    public FamilyGroupsPopularLoader(Context context, String token, int networkId) {
        super(context);
        mToken = token;
        mNetworkId = networkId;
    }

    @Override
    public List<FamilyDisplay> load() throws SbException {
        List<FamilyDisplay> families = new ArrayList<FamilyDisplay>();
        // A negative network id skips the request and yields an empty list; a null result list
        // does the same.
        if(mNetworkId >= 0) {
            ArrayList<FamilySearchResult> results = Classes.listPopularGroupsAndFamilies(mToken, mNetworkId);
            if(results != null) {
                for (FamilySearchResult result : results) {
                    families.add(result.getWrappedObject());
                }
            }
        }

        // Titles are compared case-insensitively, so "biology" and "Biology" tie. Ties keep the
        // order the server returned, because Collections.sort is stable.
        Collections.sort(families, new Comparator<FamilyDisplay>() {
            @Override public int compare(FamilyDisplay lhs, FamilyDisplay rhs) {
                int compare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(), rhs.getTitle());
                if(compare != 0) {
                    return compare;
                }
                return 0;
            }
        });
        return families;
    }
}
