/*
 * Shows a single-choice list for the school screens. The caller passes one string list under
 * STATES, COUNTRIES or SCHOOL_TYPES, and the tapped row's position comes back as SELECTION_INDEX.
 * The result code, not the request code, tells the caller which kind of list was answered. The
 * caller then maps the index back into the list it sent, which must be in the same order.
 */
package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnorel.keyconstant.Results;
import com.calnorel.ui.activity.SbAbstractActivity;

import java.util.ArrayList;

public class GetSelectionActivity extends SbAbstractActivity implements
		AdapterView.OnItemClickListener {

	private enum SelectionType {
		STATES, COUNTRIES, SCHOOL_TYPE
	}

	/**
	 * Set in onCreate from whichever extra was present; onItemClick relies on it to choose the
	 * result code.
	 */
	private SelectionType selectionType = null;
	private ArrayList<String> states = null;
	private ArrayList<String> countries = null;
	private ArrayList<String> schoolTypes = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		Intent geographicPlaces = getIntent();
		if (geographicPlaces != null && geographicPlaces.getExtras() != null) {
			states = geographicPlaces.getExtras().getStringArrayList("STATES");
			countries = geographicPlaces.getExtras().getStringArrayList(
					"COUNTRIES");
			schoolTypes = geographicPlaces.getExtras().getStringArrayList(
					"SCHOOL_TYPES");
		}
		SelectionAdapter adapter = null;
		// When several lists are present, only the first in the order states, countries, school
		// types is shown.
		if (states != null) {
			adapter = new SelectionAdapter(this, states);
			selectionType = SelectionType.STATES;
		} else if (countries != null) {
			adapter = new SelectionAdapter(this, countries);
			selectionType = SelectionType.COUNTRIES;
		} else if (schoolTypes != null) {
			adapter = new SelectionAdapter(this, schoolTypes);
			selectionType = SelectionType.SCHOOL_TYPE;
		}
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// return the selected position.
		Intent results = new Intent();
		// Only the position is returned, not the text. For example, tapping the third row returns
		// 2, which the caller uses as an index into its own list.
		results.putExtra("SELECTION_INDEX", position);
		switch (selectionType) {
		case COUNTRIES:
			setResult(Results.COUNTRY_SELECTION, results);
			break;
		case STATES:
			setResult(Results.STATE_SELECTION, results);
			break;
		case SCHOOL_TYPE:
			setResult(Results.SCHOOLTYPE_SELECTION, results);
			break;
		}
		finish();
	}
}
