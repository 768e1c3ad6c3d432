/*
 * Hosts the pricing fragment and turns the plan the user picks into an activity result for the
 * caller. onCreateFragment reads the SOURCE_TYPE extra and builds the fragment with it. The
 * fragment then calls back through ProPricingFragment.Callbacks. Each purchase or free choice sets
 * its own result code, hands back the launching intent as data and finishes. Billing results that
 * arrive with request code 10003 are routed back into the same fragment.
 */
package com.calnorel.ui.upgrade;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

import io.intercom.android.sdk.Intercom;

public class ProPricingActivity extends AbstractSbFragmentContainerActivity
                                implements ProPricingFragment.Callbacks {

    private static final String TAG = ProPricingActivity.class.getSimpleName();
    /**
     * The result codes start at 3, so none of them collides with Activity.RESULT_OK (-1),
     * RESULT_CANCELED (0) or RESULT_FIRST_USER (1). Callers compare resultCode against these
     * constants.
     */
    public static final int RESULT_YEAR_PURCHASED = 3;
    public static final int RESULT_QUARTER_PURCHASED = 4;
    public static final int RESULT_MONTH_PURCHASED = 5;
    public static final int RESULT_SEMESTER_PURCHASED = 6;

    private ProPricingFragment mProPricingFragment;

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        // A missing intent, missing extras or missing key all give "" here, never null.
        String source = "";
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            source = intent.getExtras().getString("SOURCE_TYPE", "");
        }
        mProPricingFragment = ProPricingFragment.newInstance(source);
        return mProPricingFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Intercom in-app messages are hidden again on every resume, not just when the activity is
        // first created.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onFree() {
        // Choosing free reports RESULT_CANCELED, the same code the platform returns when the user
        // backs out, so the caller sees both cases alike.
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
        Log.d(TAG, "Logging:onMonthPurchase ");
        setResult(RESULT_MONTH_PURCHASED, getIntent());
        finish();
    }

    @Override
    public void onLinkFragment(ProPricingFragment pricingFragment) {
        // The field is filled only while it is still null, so the reference set in
        // onCreateFragment wins over a later link.
        if (mProPricingFragment == null) {
            mProPricingFragment = pricingFragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10003 goes on to the fragment; every other result stops after super.
        if (requestCode == 10003) {
            if (mProPricingFragment != null) {
                // billing results are handled by the fragment
                mProPricingFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
