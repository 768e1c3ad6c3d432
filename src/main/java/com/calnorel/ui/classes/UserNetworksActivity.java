/*
 * Hosts UserNetworksFragment and turns each of its three callbacks into an activity result: a
 * chosen network returns with RESULT_OK, a request for a new school with
 * RESULT_NEW_SCHOOL_REQUESTED, and a cancel with RESULT_CANCELED. Each callback finishes the
 * activity right after setting its result.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.R;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;

public class UserNetworksActivity extends SbAbstractClassActivity
        implements UserNetworksFragment.Callbacks {

    /**
     * RESULT_FIRST_USER is the first code Android leaves for app use, so this value cannot collide
     * with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_NEW_SCHOOL_REQUESTED = RESULT_FIRST_USER;
    public static final String EXTRA_NETWORK_NODE = "EXTRA_NETWORK_NODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.your_schools);
    }

    @Override
    protected Fragment onCreateFragment() {
        return new UserNetworksFragment();
    }

    @Override
    public void onNetworkSelected(NetworkNode networkNode) {
        Intent resultData = new Intent();
        resultData.putExtra(EXTRA_NETWORK_NODE, networkNode);
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onDoneNowContinue(DoneNowContinueActivity.ActionType continueAction) {
        Intent resultData = new Intent();
        // The continue action travels under "SCHOOL_REQUEST_RESULT" rather than
        // EXTRA_NETWORK_NODE, so callers read a different extra for each result code.
        resultData.putExtra("SCHOOL_REQUEST_RESULT", continueAction);
        setResult(RESULT_NEW_SCHOOL_REQUESTED, resultData);
        finish();
    }

    @Override
    public void onNetworkSelectionCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
