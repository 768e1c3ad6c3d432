/*
 * Binds user search results into classmate rows: the full name is shown, the description is
 * hidden, and the avatar is a circular profile picture or, without one, uppercased initials over a
 * grey circle. Objects other than UserDisplayV2 return false.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.user.UserDisplayV2;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassMateCourseMateRecycAdapter extends ClassResultsBaseAdapter {
    private static final String TAG = ClassMateCourseMateRecycAdapter.class.getSimpleName();
    private WeakReference<Fragment> fragment;

    public ClassMateCourseMateRecycAdapter(Context context, Fragment fragment, List<Object> searchResults) {
        super(context, searchResults);
        this.fragment = new WeakReference<>(fragment);
    }
    /*
        Here we specify how the data from our objects are used to
        populate the view. We check for values and mask as needed.
    */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder holder, int position) {
        // Only UserDisplayV2 items are bound; anything else returns false.
        if (object instanceof UserDisplayV2) {
            UserDisplayV2 user = (UserDisplayV2) object;
            holder.titleText.setText(user.getFirstName() + " " + user.getLastName());
            holder.descriptionText1.setText("");
            // The description line is collapsed for users because it has no content here.
            holder.descriptionText1.setVisibility(View.GONE);
            String picLink = user.getPicLink();
            if (fragment != null && !StringUtils.isNullOrEmpty(picLink)) {
                // With a picture the initials are emptied and hidden while Glide loads the
                // circle-cropped image.
                holder.initialsText.setText("");
                holder.initialsText.setVisibility(View.INVISIBLE);
                Glide.with(fragment.get())
                        .load(picLink)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.image);

            } else {
                holder.initialsText.setVisibility(View.VISIBLE);
                // A pending Glide load is cleared before the grey circle is set, so a late image
                // for an earlier user cannot replace it.
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageResource(R.drawable.circle_grey);
                String firstName = user.getFirstName();
                String lastName = user.getLastName();
                // Empty or null name parts yield "", so "" and "lee" give "L", and two empty parts
                // give an empty label.
                String firstInitial = (!StringUtils.isNullOrEmpty(firstName) && firstName.length() > 0) ? firstName.substring(0,1) : "";
                String lastInitial =(!StringUtils.isNullOrEmpty(lastName) && lastName.length() > 0 ) ? lastName.substring(0,1) : "";
                String initials = firstInitial.toUpperCase() + lastInitial.toUpperCase();
                holder.initialsText.setText(initials);
            }
            return true;
        }
        return false;
    }

    @Override
    protected int getSearchResultLayout() {
        // Layout inflated for each classmate row.
        return R.layout.recyc_item_class_classmate;
    }

}
