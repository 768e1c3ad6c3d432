/*
 * Binds related-class search results, given as FamilyDisplay objects, into rows showing a
 * title-cased class name and a student count. Objects of any other type return false, and no
 * fragment is kept because these rows load no images.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassRelatedRecycAdapter extends ClassResultsBaseAdapter {

    public ClassRelatedRecycAdapter(Context context, List<Object> searchResults) {
        super(context, searchResults);
    }
    /*
        Here we specify how the data from our objects are used to
        populate the view. We check for values and mask as needed.
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder holder, int position) {
        if (object instanceof FamilyDisplay) {
            FamilyDisplay family = (FamilyDisplay) object;
            // A null name shows a fixed placeholder instead of the title-cased name.
            if(family.getFullName() != null) {
                holder.titleText.setText(StringUtils.titleCase(family.getFullName()));
            }else{
                holder.titleText.setText("No class name found.");
            }
            // A size of 30 gives "30 students"; a null size shows "0 students".
            if(family.getSize() != null) {
                holder.descriptionText1.setText(family.getSize() + " students");
            }else{
                holder.descriptionText1.setText("0 students");
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getSearchResultLayout() {
        // Layout inflated for each related-class row.
        return R.layout.recyc_item_class_related;
    }

}
