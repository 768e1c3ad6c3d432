/*
 * Binds people search results. A UserSearchContainer shows its display name, its default network
 * when present, and either its circle-cropped picture or initials on a grey circle. The picture is
 * loaded through Glide tied to a weakly held fragment, and the initials are built from the first
 * letters of the user's names. Other objects return false.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class PeopleSearchResultRecycAdapter extends SearchResultBaseAdapter {

    private WeakReference<Fragment> fragment;

    public PeopleSearchResultRecycAdapter(Context context,
                                          Fragment fragment,
                                          List<Object> results) {
        super(context, results);
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    protected boolean setSearchResultView(Object calnoRelUser, ViewHolder holder, int position) {

        if (calnoRelUser instanceof UserSearchContainer) {
            UserSearchContainer item = (UserSearchContainer) calnoRelUser;

            holder.titleText.setText(item.getDisplayName());
            // The network line is hidden with GONE rather than left blank, so the row collapses
            // when there is no network name.
            if (!StringUtils.isNullOrEmpty(item.getDefaultNetworkName())) {
                holder.descriptionText1.setText(item.getDefaultNetworkName());
                holder.descriptionText1.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionText1.setText("");
                holder.descriptionText1.setVisibility(View.GONE);
            }

            String picLink = item.getPicLink();
            if (fragment != null && !StringUtils.isNullOrEmpty(picLink)) {
                //image
                holder.initialsText.setText("");
                holder.initialsText.setVisibility(View.INVISIBLE);
                Glide.with(fragment.get())
                        .load(picLink)
                        .apply(RequestOptions.circleCropTransform())
                        .into(holder.image);

            } else {
                holder.initialsText.setVisibility(View.VISIBLE);
                // Cancels any earlier Glide load on this recycled view before the grey circle is
                // set, so a late image cannot replace it.
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageResource(R.drawable.circle_grey);
                //set initials
                String userFirstName = item.getFirstName();
                String userLastName = item.getLastName();
                // Null or empty names become empty, and others keep only their first letter. jo
                // and smith give JS, and a missing last name gives J.
                if (StringUtils.isNullOrEmpty(userFirstName) || userFirstName.length() <= 0) {
                    userFirstName = "";
                } else {
                    userFirstName = userFirstName.substring(0, 1);
                }
                if (StringUtils.isNullOrEmpty(userLastName) || userLastName.length() <= 0) {
                    userLastName = "";
                } else {
                    userLastName = userLastName.substring(0, 1);
                }

                holder.initialsText.setText(userFirstName.toUpperCase() + userLastName
                        .toUpperCase());
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.recyc_item_searchresult_classmate;
    }
}
