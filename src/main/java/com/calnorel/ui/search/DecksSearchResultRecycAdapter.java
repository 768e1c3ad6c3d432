/*
 * Binds document results to the material search row: the title, the network name, the original
 * class's short name with the size, and the creator's name. The creator also gets either a
 * circle-cropped profile picture loaded by Glide or initials on a grey circle. The fragment is
 * held weakly and handed to Glide, so image loads follow its lifecycle without the adapter keeping
 * the fragment in memory. Objects other than DocumentDisplay return false.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class DecksSearchResultRecycAdapter extends SearchResultBaseAdapter {

    /**
     * Weak reference, so this adapter alone does not keep the fragment reachable.
     */
    private WeakReference<Fragment> fragment;

    /**
     * Fragment is used to manage the glide images throughout the life of the fragment
     *
     * @param context
     * @param fragment
     * @param results
     */
    DecksSearchResultRecycAdapter(Context context,
                                  Fragment fragment,
                                  List<Object> results) {
        super(context, results);
        this.fragment = new WeakReference<>(fragment);
    }


    @Override
    protected boolean setSearchResultView(Object deck, ViewHolder holder, int position) {
        if (deck instanceof DocumentDisplay) {
            DocumentDisplay item = (DocumentDisplay) deck;

            holder.titleText.setText(item.getName());

            // Both branches set the text, since rows are recycled and a stale network name would
            // otherwise remain.
            if (item.getNetworkName() != null) {
                holder.titleText2.setText(item.getNetworkName());
            } else {
                holder.titleText2.setText("");
            }

            //set class short name
            if (item.getOriginalGroup() != null && item.getOriginalGroup().getFamily() !=
                    null) {
                holder.descriptionText1.setText(item.getOriginalGroup().getFamily()
                        .getShortName());
                holder.descriptionText2.setText(" \u2022 " + StringUtils.getSizeString(item));
            } else {
                //show only size
                holder.descriptionText1.setText("");
                holder.descriptionText2.setText(StringUtils.getSizeString(item));
            }

            //second item
            if (item.getCreator() != null) {

                String firstName = item.getCreator().getFirstName();
                String lastName = item.getCreator().getLastName();
                // Null name parts become empty, so neither the full name nor the initials contain
                // null. A missing last name gives "Jo " with a trailing space.
                if (firstName == null) {
                    firstName = "";
                }
                if (lastName == null) {
                    lastName = "";
                }
                holder.secondItemText1.setText(firstName + " " + lastName);

                // A picture link hides the initials and loads the image into the same view the
                // grey circle uses.
                if (fragment != null && !StringUtils.isNullOrEmpty(item.getCreator()
                        .getPicLink())) {
                    String picLink = item.getCreator().getPicLink();
                    //image
                    holder.initialsText.setVisibility(View.INVISIBLE);
                    Glide.with(fragment.get())
                            .load(picLink)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.image);
                } else {
                    holder.initialsText.setVisibility(View.VISIBLE);
                    // Clears any pending Glide load on this recycled view first, so it cannot
                    // overwrite the grey circle later.
                    Glide.with(holder.image).clear(holder.image);
                    holder.image.setImageResource(R.drawable.circle_grey);
                    //set initials
                    if (StringUtils.isNullOrEmpty(firstName) || firstName.length() <= 0) {

                    } else {
                        // Initials keep only the first letter of each part, so jo and smith give
                        // JS. An empty part stays empty and adds nothing.
                        firstName = firstName.substring(0, 1);
                    }
                    if (StringUtils.isNullOrEmpty(lastName) || lastName.length() <= 0) {

                    } else {
                        lastName = lastName.substring(0, 1);
                    }

                    holder.initialsText.setText(firstName.toUpperCase() + lastName.toUpperCase());
                }
            } else {
                // Without a creator, the name and initials are blanked and the plain grey circle
                // is shown, after the same Glide clear.
                holder.secondItemText1.setText("");
                holder.initialsText.setText("");
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageResource(R.drawable.circle_grey);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_material;
    }
}
