/*
 * Lets the user declare they are not a student. Tapping the confirm button posts the setting
 * userType=NONSTUDENT through Settings.postDetails on a background AsyncTask, then finishes with a
 * result that tells the caller whether the post returned true. Cancel finishes without setting a
 * result, which Android reports as RESULT_CANCELED.
 */
package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.Results;
import com.calnorel.openapi.Settings;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class ConfirmNotStudentActivity extends SbAbstractActivity {

	private static final String TAG = ConfirmNotStudentActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_notastudent);

		final Button notStudentButton = (Button) findViewById(R.id.not_a_student);
		notStudentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The two varargs arrive in doInBackground as assignments[0] (the setting key) and
				// assignments[1] (its value).
				new PerformUpdateSettingsTask().execute("userType",
						"NONSTUDENT");
				// Disabling the button after starting the task stops a second tap from launching
				// another post while the first runs.
				notStudentButton.setEnabled(false);
			}
		});
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	class PerformUpdateSettingsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPostExecute(Boolean isAlreadyPaired) {
			Intent results = new Intent();
			// Result code 11 is set only when the post succeeded; a failure is logged and reported
			// as cancelled.
			setResult(isAlreadyPaired ? Results.DONE_NOW_CONTINUE : RESULT_CANCELED, results);
			finish();
		}

		@Override
		protected Boolean doInBackground(String... assignments) {
			// Starts false so that a thrown SbException makes the task return false, which
			// onPostExecute maps to a cancelled result.
			Boolean forcePair = false;
			try {
				forcePair = Settings.postDetails(PreferenceUtils.getToken(),
						assignments[0], assignments[1]);
			} catch (SbException e) {
				Log.e(TAG, "failed to post not a student", e);
			}
			return forcePair;
		}
	}
}
