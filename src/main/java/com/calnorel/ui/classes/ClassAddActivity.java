/*
 * Hosts the class-adding fragment and turns its callbacks into this activity's result. The
 * fragment's options come from the launching intent. An added class is returned under
 * EXTRA_ADDED_FOLDER_DISPLAY with RESULT_OK, and cancelling returns RESULT_CANCELED; both close
 * the activity. An error only shows a short message and leaves the activity open.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;

public class ClassAddActivity extends SbAbstractClassActivity implements
		ClassAddFragment.Callbacks {
	public static final String EXTRA_FAMILY_DISPLAY = "EXTRA_FAMILY_DISPLAY";
	public static final String EXTRA_CANCEL_ON_GROUP_CANCELED = "EXTRA_CANCEL_ON_GROUP_CANCELED";
	public static final String EXTRA_ADDED_FOLDER_DISPLAY = "EXTRA_ADDED_FOLDER_DISPLAY";
	public static final String EXTRA_GROUP_SELECT_ONLY = "EXTRA_GROUP_SELECT_ONLY";

	private static final String TAG = "ClassAddActivity";

    // Life Cycle
    // ------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTitle(R.string.add_your_class);
    }

    @Override
    protected Fragment onCreateFragment(){
        // Missing extras default to a null family display, cancel-on-group-cancel off, and
        // group-select-only on.
        return ClassAddFragment.newInstance((FamilyDisplay) getIntent().getSerializableExtra(EXTRA_FAMILY_DISPLAY),
                getIntent().getBooleanExtra(EXTRA_CANCEL_ON_GROUP_CANCELED, false),
                getIntent().getBooleanExtra(EXTRA_GROUP_SELECT_ONLY, true));
    }

	@Override
	public void onClassAdded(ClassAddFragment classAddFragment,
			FolderDisplay classAdded) {
		Intent result = new Intent();
		// Callers read the added class from the result intent under this key.
		result.putExtra(EXTRA_ADDED_FOLDER_DISPLAY, classAdded);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onCancel(ClassAddFragment classAddFragment) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClassAddError(String errorMessage) {
		// The error message is formatted into the class_add_error string resource and shown
		// briefly.
		Toast.makeText(this,
				this.getString(R.string.class_add_error, errorMessage),
				Toast.LENGTH_SHORT).show();
	}

}
