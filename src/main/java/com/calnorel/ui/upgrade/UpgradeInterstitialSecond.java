/*
 * Builds the second benefit page, index 1 of the info pager. It inflates the shared pager-page
 * layout and fills its label, image, title, subtitle and description with the second benefit's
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

public class UpgradeInterstitialSecond extends Fragment {

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        // The description is first resolved to a String with getString, then set. The text shown
        // is the same as passing the resource id as the other pages do.
        if (v != null) {
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_top)).setText(R.string.pro_superpower_two);
            ((ImageView)v.findViewById(R.id.upgrade_interstitial_pager_image)).setImageResource(R.drawable.study_guides_icon);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_title)).setText(R.string.upgrade_interstitial_two_title);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle)).setText(R.string.upgrade_interstitial_two_subtitle);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_text)).setText(getString(R.string.upgrade_interstitial_two_description));

        }
        return v;
    }
}
