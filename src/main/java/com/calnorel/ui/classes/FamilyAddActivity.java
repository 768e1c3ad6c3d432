/*
 * Hosts FamilyAddFragment with the prefilled title and high-school flag from the intent. A
 * confirmed title goes back as RESULT_OK under EXTRA_FAMILY_TITLE, and cancelling returns
 * RESULT_CANCELED; both finish.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class FamilyAddActivity
        extends SbAbstractClassActivity
        implements FamilyAddFragment.Callbacks {

    public static final String EXTRA_FAMILY_TITLE = "EXTRA_FAMILY_TITLE";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";

    @Override
    protected Fragment onCreateFragment() {
        return FamilyAddFragment.newInstance(getIntent().getStringExtra(EXTRA_FAMILY_TITLE),
                getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    public void onAddFamily(String familyTitle) {
        Intent resultIntent = new Intent();
        // FamilySelectActivity reads this with its own EXTRA_FAMILY_TITLE, which holds the same
        // key string.
        resultIntent.putExtra(EXTRA_FAMILY_TITLE, familyTitle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onAddFamilyCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
