/*
 * Shows a two-page upgrade flow in a pager the user cannot swipe: page 0 is the info fragment and
 * page 1 is the pricing fragment. onCreate builds both fragments from the same source arguments.
 * The info fragment moves the flow forward by calling switchPage(1). Billing results with request
 * code 10003 are handed to the pricing fragment held in mPricingFragment.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.calnorel.R;

/**
 * Activity to contain both upgrade interstitial pages
 */
public class UpgradeInterstitialActivity extends AppCompatActivity {
    private static final String TAG = UpgradeInterstitialActivity.class.getSimpleName();
    private static final int FRAG_COUNT = 2;

    private NonSwipeViewPager mViewPager;
    private UpgradeInterstitialPricingFragment mPricingFragment;
    /**
     * Extras key for the benefit page the info fragment opens on. It is copied into that
     * fragment's arguments and defaults to 0.
     */
    public static final String EXTRA_PAGE_START = "EXTRA_PAGE_START";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_interstitial);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or a missing SOURCE_TYPE key gives an empty source.
        String source = extras != null ? extras.getString("SOURCE_TYPE", "") : "";
        final UpgradeInterstitialInfoFragment infoFragment = new UpgradeInterstitialInfoFragment();
        // Only the info fragment receives the requested start page; the pricing fragment always
        // gets page 0.
        if (extras != null && extras.containsKey(EXTRA_PAGE_START)) {
            infoFragment.setArguments(createArgs(source, extras.getInt(EXTRA_PAGE_START)));
        } else {
            infoFragment.setArguments(createArgs(source));
        }
        mPricingFragment = new UpgradeInterstitialPricingFragment();
        mPricingFragment.setArguments(createArgs(source));

        FragmentPagerAdapter adapter;
        // Returns the two instances built above, not new ones. Any position other than 0 or 1
        // falls back to the info fragment.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return infoFragment;
                    case 1:
                        return mPricingFragment;
                    default:
                        return infoFragment;
                }
            }

            @Override
            public int getCount() {
                return FRAG_COUNT;
            }
        };
        mViewPager = (NonSwipeViewPager) findViewById(R.id.upgrade_interstitial_pager);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10003) {
            if (mPricingFragment != null) {
                // billing results are handled by the fragment
                mPricingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The info fragment's upgrade button calls this with i = 1. mViewPager is set in onCreate, so
     * this works only after onCreate has run.
     */
    public void switchPage(int i) {
        mViewPager.setCurrentItem(i);
    }

    private Bundle createArgs(String source) {
        return createArgs(source, 0);
    }

    /**
     * The source is stored under both SOURCE_TYPE and ARG_TRACKING_STRING, so a fragment reading
     * either key sees the same value. For example, createArgs("deck") puts "deck" under both keys
     * and 0 under EXTRA_PAGE_START.
     */
    private Bundle createArgs(String source, int pageStart) {
        Bundle args = new Bundle();
        args.putString("SOURCE_TYPE", source);
        args.putString("ARG_TRACKING_STRING", source);
        args.putInt(EXTRA_PAGE_START, pageStart);
        return args;
    }
}
