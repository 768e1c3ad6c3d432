/*
 * Builds the fourth benefit page, index 3 of the info pager. It inflates the shared pager-page
 * layout and sets its label, image, title, subtitle and description from the fourth benefit's
 * resources.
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

public class UpgradeInterstitialFourth extends Fragment {

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        // Each view is looked up and cast in place. A layout without one of these ids or view
        // types fails here when the page is created.
        if (v != null) {
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_top)).setText(R.string.pro_superpower_four);
            ((ImageView)v.findViewById(R.id.upgrade_interstitial_pager_image)).setImageResource(R.drawable.copy_edit_icon);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_title)).setText(R.string.upgrade_interstitial_four_title);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle)).setText(R.string.upgrade_interstitial_four_subtitle);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_text)).setText(R.string.upgrade_interstitial_four_description);
        }
        return v;
    }
}
