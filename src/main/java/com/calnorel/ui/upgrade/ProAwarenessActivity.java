/*
 * Hosts ProAwarenessFragment and turns its choice callbacks into activity results that tell the
 * caller what the user picked, then finishes. A free choice returns RESULT_CANCELED, while each
 * purchase plan returns its own code, with the launching intent passed back as data.
 */
package com.calnorel.ui.upgrade;

import android.support.v4.app.Fragment;

import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

public class ProAwarenessActivity extends AbstractSbFragmentContainerActivity implements ProPricingFragment.Callbacks {

    /**
     * These values equal the codes in StudyGuideInterstitialActivity, and ProAwarenessFragment
     * matches the results it receives against them.
     */
    public static final int RESULT_QUARTER_PURCHASED = 0x4;
    public static final int RESULT_MONTH_PURCHASED = 0x5;
    public static final int RESULT_SEMESTER_PURCHASED = 0x6;
    private static final String TAG = ProAwarenessActivity.class.getSimpleName();
    public static final int RESULT_YEAR_PURCHASED = 0x3;

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        return ProAwarenessFragment.newInstance();
    }

    @Override
    public void onFree() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onYearPurchase() {
        setResult(RESULT_YEAR_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onSemesterPurchase() {
        setResult(RESULT_SEMESTER_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onQuarterPurchase() {
        setResult(RESULT_QUARTER_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onMonthPurchase() {
        setResult(RESULT_MONTH_PURCHASED, getIntent());
        finish();
    }

    /**
     * The fragment reference is not kept here, so linking has no effect.
     */
    @Override
    public void onLinkFragment(ProPricingFragment proPricingFragment) {
    }
}
