/*
 * Builds the first benefit page, shown at index 0 of the info pager. It inflates the shared
 * pager-page layout and fills its label, image, title, subtitle and description with the first
 * benefit's resources.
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

public class UpgradeInterstitialFirst extends Fragment {

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade_interstitial_pager, container, false);
        // All five views come from the one shared layout. Changing that layout's ids or view types
        // breaks every benefit page at once, not just this one.
        if (v != null) {
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_top)).setText(R.string.pro_superpower_one);
            ((ImageView)v.findViewById(R.id.upgrade_interstitial_pager_image)).setImageResource(R.drawable.full_access_icon);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_title)).setText(R.string.upgrade_interstitial_one_title);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_bottom_subtitle)).setText(R.string.upgrade_interstitial_one_subtitle);
            ((TextView)v.findViewById(R.id.upgrade_interstitial_pager_text)).setText(R.string.upgrade_interstitial_one_description);
        }
        return v;
    }
}
