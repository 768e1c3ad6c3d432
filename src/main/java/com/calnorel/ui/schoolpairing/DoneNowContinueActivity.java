/*
 * Shows the outcome of a school request or connection and hands a network node back to the caller.
 * The ActionType extra under SCHOOL_REQUEST_RESULT picks which child of the label flipper is
 * shown. An optional NetworkNode extra is held until Continue is pressed, which returns it with
 * Results.DONE_NOW_CONTINUE. Back is swallowed, so Continue is the only way out.
 */
package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;
import com.calnorel.keyconstant.Results;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.view.ViewFlipper;

import java.io.Serializable;

public class DoneNowContinueActivity extends SbAbstractActivity {

	/**
	 * These are child positions passed to setDisplayedChild, so each must match the position of
	 * its label inside label_flipper.
	 */
	private static final int SCHOOL_CONNECTED = 0;
	private static final int SCHOOL_REQUEST_SENT = 1;
	private static final int UNABLE_TO_PROCESS_REQUEST = 2;

	/**
	 * Serializable so it can travel as an intent extra; NewSchoolRequestActivity puts
	 * SchoolRequestSent or Error under SCHOOL_REQUEST_RESULT.
	 */
	public enum ActionType implements Serializable {
		SchoolConnected, SchoolRequestSent, Error
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_continue);
		ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.label_flipper);
		NetworkNode networkNode = null;
		Intent actionDetails = getIntent();
		if (actionDetails != null && actionDetails.getExtras() != null) {
			ActionType resultMessage = (ActionType) actionDetails.getExtras()
					.getSerializable("SCHOOL_REQUEST_RESULT");
			int school_connected_state;
			networkNode = (NetworkNode) actionDetails
					.getSerializableExtra("SCHOOL_NETWORK_NODE");
			switch (resultMessage) {
			case SchoolConnected:
				school_connected_state = SCHOOL_CONNECTED;
				break;
			case SchoolRequestSent:
				school_connected_state = SCHOOL_REQUEST_SENT;
				break;
			case Error:
				school_connected_state = UNABLE_TO_PROCESS_REQUEST;
				break;
			default:
				school_connected_state = SCHOOL_CONNECTED;
				break;
			}
			viewFlipper.setDisplayedChild(school_connected_state);
		}
		// Copied into a final local because the anonymous click listener can only capture final
		// variables; it stays null when the intent had no extras.
		final NetworkNode finalNetworkNode = networkNode;
		Button continueButton = (Button) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent results = new Intent();
				// The node extra is added only when one arrived, so callers must cope with a
				// result that has no SCHOOL_NETWORK_NODE.
				if (finalNetworkNode != null) {
					results.putExtra("SCHOOL_NETWORK_NODE",
							finalNetworkNode);
				}
				setResult(Results.DONE_NOW_CONTINUE, results);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// no back button, must use continue.
	}
}
