/*
 * Builds one page of the upgrade interstitial pager: it inflates a pager page layout and fills its
 * top text, image, bottom title, subtitle and description with the third set of string and
 * drawable resources.
 */
package com.calnorel.ui.upgrade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.R;

public class UpgradeInterstitialThird extends Fragment {
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the container free to add the returned view, which
        // is what a fragment's onCreateView must allow.
        final View view = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        if (view != null) {
            // All five views come from the inflated layout by id, so the layout must define each
            // of these ids.
            final TextView top = (TextView)view.findViewById(R.id.upgrade_interstitial_pager_top);
            top.setText(R.string.pro_superpower_three);
            final ImageView imageView = (ImageView)view.findViewById(R.id.upgrade_interstitial_pager_image);
            imageView.setImageResource(R.drawable.study_tools);
            final TextView bottomTitle = (TextView)view.findViewById(R.id.upgrade_interstitial_pager_bottom_title);
            bottomTitle.setText(R.string.upgrade_interstitial_three_title);
            final TextView bottomSubTitle = (TextView)view.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle);
            bottomSubTitle.setText(R.string.upgrade_interstitial_three_subtitle);
            final TextView description = (TextView)view.findViewById(R.id.upgrade_interstitial_pager_text);
            description.setText(R.string.upgrade_interstitial_three_description);
        }
        return view;
    }
}
