/*
 * Hosts FamilySelectFragment for one network and subject, and returns the chosen family to the
 * caller. A listed family goes back at once with RESULT_OK. Asking for a new family, or the
 * fragment reporting that none exist, opens FamilyAddActivity for a result. A title returned from
 * there is wrapped in a new FamilyDisplay and returned the same way. mNoFamiliesAvailable, saved
 * across re-creation, decides whether cancelling the add screen also cancels this one.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.FamilyDisplay;

public class FamilySelectActivity
        extends SbAbstractClassActivity
        implements FamilySelectFragment.Callbacks {

    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_SUBJECT_ID = "EXTRA_SUBJECT_ID";
    public static final String EXTRA_FAMILY_TITLE = "EXTRA_FAMILY_TITLE";
    public static final String EXTRA_FAMILY_DISPLAY = "EXTRA_FAMILY_DISPLAY";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    private static final String KEY_NO_FAMILIES_AVAILABLE = "KEY_NO_FAMILIES_AVAILABLE";
    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_ADD_FAMILY = 100;
    /**
     * Set when the fragment reports no families. A cancelled add screen then also finishes this
     * screen with RESULT_CANCELED.
     */
    private boolean mNoFamiliesAvailable = false;

    @Override
    protected Fragment onCreateFragment() {
        return FamilySelectFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1),
                getIntent().getIntExtra(EXTRA_SUBJECT_ID, -1),
                getIntent().getStringExtra(EXTRA_FAMILY_TITLE),
                getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the cancel decision survives re-creation while FamilyAddActivity is on top.
        outState.putBoolean(KEY_NO_FAMILIES_AVAILABLE, mNoFamiliesAvailable);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mNoFamiliesAvailable = savedInstanceState.getBoolean(KEY_NO_FAMILIES_AVAILABLE, false);
        }
    }

    @Override
    public void onFamilySelected(FamilyDisplay family) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_FAMILY_DISPLAY, family);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onNoFamiliesAvailable() {
        mNoFamiliesAvailable = true;
        // A null title opens the add screen with an empty box.
        showAddNewFamily(null);
    }

    @Override
    public void showAddNewFamily(String familyTitle) {
        Intent intent = new Intent(this, FamilyAddActivity.class);
        if (familyTitle != null) {
            intent.putExtra(FamilyAddActivity.EXTRA_FAMILY_TITLE, familyTitle);
        }
        // Reads the flag with ClassSearchActivity's key, which holds the same string as this
        // class's EXTRA_IS_HIGH_SCHOOL.
        intent.putExtra(FamilyAddActivity.EXTRA_IS_HIGH_SCHOOL,
                getIntent().getBooleanExtra(ClassSearchActivity.EXTRA_IS_HIGH_SCHOOL, false));
        startActivityForResult(intent, REQUEST_ADD_FAMILY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_FAMILY) {
            if (resultCode == RESULT_OK && data != null) {
                // FamilyAddActivity stores the title under its EXTRA_FAMILY_TITLE, which holds the
                // same string as this class's key, so this read finds it.
                String title = data.getStringExtra(EXTRA_FAMILY_TITLE);
                // The caller gets a FamilyDisplay built with -1 that has only the typed title set,
                // in the same extra a listed family would use.
                FamilyDisplay familyDisplay = new FamilyDisplay(-1);
                familyDisplay.setTitle(title);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(EXTRA_FAMILY_DISPLAY, familyDisplay);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (resultCode == RESULT_CANCELED && mNoFamiliesAvailable) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
