/*
 * Search-result adapter for classes that supplies the classes row layout, and reports true for
 * GroupSearchResult items and false for other items, without changing the holder.
 */
package com.calnorel.ui.classes;

import android.content.Context;

import com.sb.data.client.search.GroupSearchResult;
import com.calnorel.R;
import com.calnorel.ui.search.SearchResultAdapter;

import java.util.List;

public class ClassesSearchResultsAdapter
        extends SearchResultAdapter {

    public ClassesSearchResultsAdapter(Context context, List<Object> results) {
        super(context, results);
    }

    /**
     * A null item fails the instanceof check and gets false.
     */
    @Override
    protected boolean setSearchResultView(Object resultItem, SearchResultAdapter.ViewHolder holder) {

        if (resultItem instanceof GroupSearchResult) {
            GroupSearchResult result = (GroupSearchResult) resultItem;
            return true;
        }
        return false;
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_classes;
    }
}
