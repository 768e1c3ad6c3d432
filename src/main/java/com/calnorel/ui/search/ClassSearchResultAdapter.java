/*
 * Renders class results for a list adapter. A FamilyDisplay becomes a title-cased name, a
 * classmate count, a comma-joined list of its title-cased group names and a fixed class icon. Any
 * other object returns false, so the caller decides how to show it.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Adapter to load search results
 */

public class ClassSearchResultAdapter extends SearchResultAdapter {

    public ClassSearchResultAdapter(Context context, List<Object> results) {
        super(context, results);
    }

    @Override
    protected boolean setSearchResultView(Object deck, ViewHolder holder) {

        if (deck instanceof FamilyDisplay) {
            FamilyDisplay item = (FamilyDisplay) deck;

            holder.titleText.setText(StringUtils.titleCase(item.getFullName()));

            // The count is formatted with %d, so getSize must yield an integer type.
            holder.descriptionText1.setText(String.format("Classmates: %d", item.getSize()));

            StringBuilder stringBuilder = new StringBuilder();
            for (String name : item.getGroupNames()) {
                // The separator goes before every name except the first, so two names give "x, y"
                // with no trailing comma, and an empty list gives an empty line.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(StringUtils.titleCase(name));
            }
            holder.descriptionText2.setText(stringBuilder.toString());
            holder.image.setImageResource(R.drawable.ic_save_to_class_wide);

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_class;
    }
}
