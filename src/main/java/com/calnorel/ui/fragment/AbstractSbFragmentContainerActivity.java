package com.calnorel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbAbstractActivity;

/**
 * The base, empty Activity that is used when a fragment needs to be shown full screen.
 * 
 * Subclasses populate the Activity at create time with the initial Fragment.
 */
public abstract class AbstractSbFragmentContainerActivity extends SbAbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abstract_fragment_container);

		// Show the action bar back arrow.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);

		// This runs only on a fresh create. After recreation the FragmentManager restores the
		// earlier fragment, and adding it again would stack a second copy in the container.
		if (savedInstanceState == null) {
			// We're creating an Activity from scratch -- populate the content view with the initial Fragment. 
			Fragment fragmentToAdd = onCreateFragment();
			// If onCreateFragment returns null, the container stays empty.
			if (fragmentToAdd != null)
				getSupportFragmentManager().beginTransaction().add(R.id.container, fragmentToAdd).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow finishes this activity and is logged as the same event as the system
			// back key.
			case android.R.id.home:
				trackBackButton();
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The press is logged before super, which may finish the activity.
		trackBackButton();
		super.onBackPressed();
	}

	private void trackBackButton() {
		// The local class name as label tells apart which container the back press came from.
		trackEvent(getAnalyticsEventCategory(), EventAction.BACK_BUTTON, getLocalClassName());
	}

	// ********************** ABSTRACT METHODS *********************
	/**
	 * Subclasses populate the Activity at create time with the initial Fragment.
	 */
	protected abstract Fragment onCreateFragment();
	
	/**
	 * Tracking Event Category for the Activity.
	 *
	 * @return the EventCategory to be used for the rest of the Activity.
	 */
	protected abstract EventCategory getAnalyticsEventCategory();

}
