/*
 * Collects a school type and a location for a named school and submits a request to add it. The
 * school name arrives read-only in the intent. Type and location are picked through
 * GetSelectionActivity, and onActivityResult maps its result code and SELECTION_INDEX back into
 * the enum, the country list or the state list. Submitting requires a location and then calls
 * SchoolService.createSchoolRequest with a callback. That callback finishes with
 * Results.NEW_SCHOOL_REQUEST and a DoneNowContinueActivity.ActionType extra. The service is bound
 * in onCreate and unbound in onDestroy.
 */
package com.calnorel.ui.schoolpairing;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.keyconstant.Results;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;

public class NewSchoolRequestActivity extends SbAbstractActivity {

	/**
	 * Kept so that onDestroy can unbind the same connection onCreate bound.
	 */
	private ServiceConnection schoolConnection;
	/**
	 * Starts as a directly constructed instance. It is replaced by the bound instance when
	 * onServiceConnected runs, and set to null on disconnect.
	 */
	private SchoolService schoolService;

	private TextView locationField;
	private ArrayList<String> stateNames;
	private ArrayList<StateDisplay> states;
	private ArrayList<String> countryNames;
	private ArrayList<CountryDisplay> countries;

	/**
	 * Decides both which list the location button opens and the network subtype sent on submit;
	 * starts as US_COLLEGE to match the label set in onCreate.
	 */
	private SchoolType schoolType = SchoolType.US_COLLEGE;
	private TextView schoolTypeField;
	private String schoolName;

	/**
	 * Only the one matching the current type family is expected to be set; clearLocation resets
	 * both when the type crosses between US and international.
	 */
	private CountryDisplay country;
	private StateDisplay state;

	public NewSchoolRequestActivity() {
		super();
		country = null;
		state = null;
		schoolService = new SchoolService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_add);
		Intent schoolData = getIntent();
		if (schoolData != null && schoolData.getExtras() != null) {
			schoolName = schoolData.getExtras().getString("SCHOOL_NAME");
		}
		EditText schoolEdit = (EditText) findViewById(R.id.school_name);
		// Both focus and enabled are turned off, so the name passed in cannot be edited here and
		// is submitted unchanged.
		schoolEdit.setFocusable(false);
		schoolEdit.setEnabled(false);
		if (!StringUtils.isNullOrEmpty(schoolName)) {
			schoolEdit.setText(schoolName);
		}

		// entries are "name|code"
		countries = new ArrayList<CountryDisplay>();
		countryNames = new ArrayList<String>();
		String[] localCountries = getResources().getStringArray(R.array.countries);
		for (String countryString : localCountries) {
			// split takes a regex, so the pipe must be escaped. An entry without a pipe would
			// throw when index 1 is read. For example, "Name|XX" gives the full name "Name" and
			// the key code "XX".
			String countryArray[] = countryString.split("\\|");
			String countryName = countryArray[0];
			String countryCode = countryArray[1];
			CountryDisplay country = new CountryDisplay();
			country.setCountryKey(new CountryKey(countryCode));
			country.setFullName(countryName);
			countries.add(country);
			countryNames.add(countryName);
		}
		states = new ArrayList<StateDisplay>();
		stateNames = new ArrayList<String>();
		String[] localStates = getResources().getStringArray(R.array.states);
		for (String stateString : localStates) {
			String stateArray[] = stateString.split("\\|");
			String stateName = stateArray[0];
			String stateCode = stateArray[1];
			StateDisplay state = new StateDisplay();
			// Every state is keyed under country code US, since the state list is offered only for
			// the US school types.
			state.setStateKey(new StateKey(new CountryKey("US"), stateCode));
			state.setFullName(stateName);
			states.add(state);
			stateNames.add(stateName);
		}

		SchoolType currentSchoolType = SchoolType.US_COLLEGE;

		LinearLayout schoolTypeButton = (LinearLayout) findViewById(R.id.school_type_button);
		schoolTypeField = (TextView) schoolTypeButton
				.findViewById(R.id.school_type_field);
		schoolTypeField.setText(currentSchoolType.getStringId());

		schoolTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Built from SchoolType.values() in declaration order, so the SELECTION_INDEX that
				// comes back matches the case numbers in onActivityResult; reordering the enum
				// changes that mapping.
				ArrayList<String> schoolChoices = new ArrayList<String>();
				for (SchoolType schoolType : SchoolType.values()) {
					schoolChoices.add(getString(schoolType.getStringId()));
				}

				Intent schoolTypeChoices = new Intent();
				schoolTypeChoices.putExtra("SCHOOL_TYPES", schoolChoices);
				schoolTypeChoices.setClass(NewSchoolRequestActivity.this,
						GetSelectionActivity.class);
				startActivityForResult(schoolTypeChoices, Results.SCHOOLTYPE_SELECTION);

			}
		});

		LinearLayout locationButton = (LinearLayout) findViewById(R.id.school_location_button);
		locationField = (TextView) locationButton
				.findViewById(R.id.school_location_field);

		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// US types pick from states and international types pick from countries; the
				// returned result code tells onActivityResult which list the index refers to.
				switch (schoolType) {
				case US_HIGHSCHOOL:
				case US_COLLEGE:
					Intent stateSelectionIntent = new Intent();
					stateSelectionIntent.putExtra("STATES", stateNames);
					stateSelectionIntent.setClass(
							NewSchoolRequestActivity.this,
							GetSelectionActivity.class);
					startActivityForResult(stateSelectionIntent, Results.STATE_SELECTION);
					break;
				case INTL_COLLEGE:
				case INTL_HIGHSCHOOL:
					Intent countrySelectionIntent = new Intent();
					countrySelectionIntent.putExtra("COUNTRIES", countryNames);
					countrySelectionIntent.setClass(
							NewSchoolRequestActivity.this,
							GetSelectionActivity.class);
					startActivityForResult(countrySelectionIntent, Results.COUNTRY_SELECTION);
					break;
				default:
					break;
				}
			}
		});

		final Button submitButton = (Button) findViewById(R.id.save);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The location label serves as the check. It is filled only when a state or
				// country is picked, and it is cleared when the type family changes.
				if (StringUtils.isNullOrEmpty(locationField.getText()
						.toString())) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewSchoolRequestActivity.this);
					builder.setMessage(getString(R.string.select_school_location_warning));
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				} else {

					String stateKey = null;
					String countryKey = null;
					// For a US type normally only stateKey is set, and for an international type
					// only countryKey, so the other is sent as null.
					if (state != null) {
						stateKey = state.getStateKey().getAbbrev();
					}
					if (country != null) {
						countryKey = country.getCountryKey().getAbbrev();
					}

					// Defaults to UNIVERSITY. The switch covers all four types, mapping the
					// college types to UNIVERSITY and the high school types to HIGH_SCHOOL.
					NetworkSubTypeEnum type = NetworkSubTypeEnum.UNIVERSITY;
					switch (schoolType) {
					case US_COLLEGE:
					case INTL_COLLEGE:
						type = NetworkSubTypeEnum.UNIVERSITY;
						break;
					case US_HIGHSCHOOL:
					case INTL_HIGHSCHOOL:
						type = NetworkSubTypeEnum.HIGH_SCHOOL;
						break;
					}
					schoolService.createSchoolRequest(PreferenceUtils.getToken(), schoolName,
							countryKey, stateKey, type,
							new CreateSchoolRequestHandler());
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Intent schoolIntent = new Intent(getApplicationContext(),
				SchoolService.class);
		schoolConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				schoolService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				SchoolService.LocalBinder binder = (SchoolService.LocalBinder) service;
				schoolService = binder.getService();
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running; the bound instance arrives
		// later through onServiceConnected.
		bindService(schoolIntent, schoolConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when a connection was created, pairing this call with the bindService call
		// in onCreate.
		if (schoolConnection != null) {
			unbindService(schoolConnection);
		}
	}

	/**
	 * Both outcomes finish with the same result code. The caller tells success from failure by the
	 * ActionType extra, which DoneNowContinueActivity reads to pick its label. The error text is
	 * not passed on.
	 */
	private class CreateSchoolRequestHandler implements SchoolService.SchoolRequestCallback {

		@Override
		public void onSuccessfulSubmit() {
			Intent results = new Intent();
			results.putExtra("SCHOOL_REQUEST_RESULT",
					DoneNowContinueActivity.ActionType.SchoolRequestSent);
			setResult(Results.NEW_SCHOOL_REQUEST, results);
			finish();
		}

		@Override
		public void onFailedSubmit(String error) {
			Intent results = new Intent();
			results.putExtra("SCHOOL_REQUEST_RESULT",
					DoneNowContinueActivity.ActionType.Error);
			setResult(Results.NEW_SCHOOL_REQUEST, results);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode because GetSelectionActivity encodes the list kind there; a
		// result code that matches none of the cases changes nothing.
		switch (resultCode) {
		case Results.COUNTRY_SELECTION: // country selected
			if (data != null && data.getExtras() != null) {
				// Falls back to 0 when the extra is absent, which selects the first entry.
				int index = data.getExtras().getInt("SELECTION_INDEX", 0);
				country = countries.get(index);
				locationField.setText(country.getFullName());
			}
			break;
		case Results.STATE_SELECTION: // state selected
			if (data != null && data.getExtras() != null) {
				int index = data.getExtras().getInt("SELECTION_INDEX", 0);
				state = states.get(index);
				locationField.setText(state.getFullName());
			}
			break;
		case Results.SCHOOLTYPE_SELECTION: // school type selected
			if (data != null && data.getExtras() != null) {
				int index = data.getExtras().getInt("SELECTION_INDEX", 0);
				// Indexes follow SchoolType declaration order. For example, going from
				// US_HIGHSCHOOL to INTL_COLLEGE (index 2) crosses from US to international, so the
				// chosen state is cleared; going from US_COLLEGE to US_HIGHSCHOOL keeps it.
				switch (index) {
				case 0: // US_COLLEGE:
					if (schoolType == SchoolType.INTL_COLLEGE
							|| schoolType == SchoolType.INTL_HIGHSCHOOL) {
						clearLocation();
					}
					schoolType = SchoolType.US_COLLEGE;
					break;
				case 1: // US_HIGHSCHOOL:
					if (schoolType == SchoolType.INTL_COLLEGE
							|| schoolType == SchoolType.INTL_HIGHSCHOOL) {
						clearLocation();
					}
					schoolType = SchoolType.US_HIGHSCHOOL;
					break;
				case 2: // INTL_COLLEGE:
					if (schoolType == SchoolType.US_COLLEGE
							|| schoolType == SchoolType.US_HIGHSCHOOL) {
						clearLocation();
					}
					schoolType = SchoolType.INTL_COLLEGE;
					break;
				case 3: // INTL_HIGHSCHOOL:
					if (schoolType == SchoolType.US_COLLEGE
							|| schoolType == SchoolType.US_HIGHSCHOOL) {
						clearLocation();
					}
					schoolType = SchoolType.INTL_HIGHSCHOOL;
					break;
				}
				if (schoolTypeField != null) {
					schoolTypeField.setText(getString(schoolType.getStringId()));
				}
			}
			break;
		}
	}

	/**
	 * Resets both location choices and the label, so submit needs a fresh pick that fits the new
	 * type.
	 */
	private void clearLocation() {
		locationField.setText("");
		country = null;
		state = null;
	}

	/**
	 * Each value carries the string resource shown for it, and declaration order is the index
	 * order used by the selection list.
	 */
	private enum SchoolType {
		US_COLLEGE(R.string.us_college), US_HIGHSCHOOL(R.string.us_highschool), INTL_COLLEGE(
				R.string.intl_college), INTL_HIGHSCHOOL(R.string.intl_highschool);

		private final int resourceId;

		SchoolType(int resourceId) {
			this.resourceId = resourceId;
		}

		public int getStringId() {
			return resourceId;
		}
	}
}
