/*
 * Background loader that builds a sorted list of groups, either by searching a network's groups
 * for a query or by listing the professors of a family, depending on which constructor was used.
 * Each constructor sets the id it does not take to -1, which load treats as absent.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Professors;
import com.calnorel.openapi.Search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupLoader extends SbAsyncTaskLoader<List<GroupDisplay>> {

    private final String mToken;
    private final int mFamilyId;
    private final int mNetworkId;
    private final String mQuery;

    public GroupLoader(Context context, String token, int networkId, String query) {
        super(context);
        mToken = token;
        mNetworkId = networkId;
        mQuery = query;
        mFamilyId = -1;
    }

    public GroupLoader(Context context, String token, int familyId) {
        super(context);
        mToken = token;
        mNetworkId = -1;
        mQuery = null;
        mFamilyId = familyId;
    }

    @Override
    public List<GroupDisplay> load() throws SbException {
        List<GroupDisplay> groups = new ArrayList<GroupDisplay>();

        // A network id of zero or more selects the search, which asks for 100 results from offset
        // 0. Otherwise a non-negative family id selects the professor lookup. When both ids are
        // negative, or when a container or result list is null, the list stays empty.
        if (mNetworkId >= 0) {
            SearchResultContainer<GroupSearchResult> groupSearchResultGroupContainer = Search.searchGroups(mToken, mQuery, mNetworkId, 100, 0);
            if (groupSearchResultGroupContainer != null) {
                List<GroupSearchResult> results = groupSearchResultGroupContainer.getResults();
                if (results != null) {
                    for (GroupSearchResult result : results) {
                        groups.add(result.getWrappedObject());
                    }
                }
            }
        } else if (mFamilyId >= 0) {
            List<GroupDisplay> result = Professors.getProfessors(mToken, mFamilyId);
            if (result != null) {
                groups.addAll(result);
            }
        }
        // Groups are sorted by the family's full name, then by group name, both case-insensitive,
        // so two sections of the same course are ordered by their own names. Every group needs a
        // non-null family, because getFamily is dereferenced here.
        Collections.sort(groups, new Comparator<GroupDisplay>() {
            @Override
            public int compare(GroupDisplay lhs, GroupDisplay rhs) {
                int compare = String.CASE_INSENSITIVE_ORDER.compare(lhs.getFamily().getFullName(), rhs.getFamily().getFullName());
                if (compare != 0) {
                    return compare;
                }
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
            }
        });

        return groups;
    }

}
