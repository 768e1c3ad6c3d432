/*
 * Fills class rows for the RecyclerView search lists, showing a FamilyDisplay's title-cased full
 * name and the name of its network. Other objects return false, so the base adapter blanks the
 * row.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassSearchResultRecycAdapter extends SearchResultBaseAdapter {

    public ClassSearchResultRecycAdapter(Context context, List<Object> results) {
        super(context, results);
    }

    @Override
    protected boolean setSearchResultView(Object deck, ViewHolder holder, int position) {

        if (deck instanceof FamilyDisplay) {
            FamilyDisplay item = (FamilyDisplay) deck;
            // Each text is set only when its source is non-null. Otherwise the view keeps whatever
            // it last held.
            if (item.getFullName() != null) {
                holder.titleText.setText(StringUtils.titleCase(item.getFullName()));
            }
            if (item.getNetwork() != null) {
                holder.descriptionText1.setText(item.getNetwork().getName());
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_class;
    }
}
