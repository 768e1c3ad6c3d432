/*
 * Base list fragment that replaces ListFragment's stock layout with its own list and progress
 * containers, wires optional swipe-to-refresh layouts, and repeats the analytics and font helpers
 * of the plain fragment base. onCreateView picks a refreshable layout when the subclass implements
 * the refresh listener interface. onViewCreated then finds the swipe layouts and registers the
 * fragment as their listener. setListShown switches between the progress and list containers,
 * guarded by the mListShown flag, which starts true once a view is created. Container references
 * are cleared in onDestroyView, so visibility calls belong between view creation and destruction.
 */
package com.calnorel.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * Base class for Fragments that show list data within the CalnoRel app.
 */
public abstract class AbstractSbListFragment extends ListFragment {

	private static final String TAG = AbstractSbListFragment.class.getSimpleName();

	/**
	 * The ListView found under android.R.id.list in either built-in layout.
	 */
	public ListView mList;
	private View mProgressContainer;
	private View mListContainer;
	/**
	 * Records which container is visible, so repeated setListShown calls with the same value do
	 * nothing.
	 */
	private boolean mListShown;

	private SbSwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set when the empty view is itself a refresh layout; setRefreshing keeps it in step with the
	 * main one.
	 */
	private SbSwipeRefreshLayout mSwipeRefreshLayoutEmpty;

	protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

	private Tracker tracker = null;

	public ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root;

		// Implementing the refresh listener interface is what selects the pull-to-refresh layout;
		// every other subclass gets the plain list content layout.
		if (this instanceof SbSwipeRefreshLayout.OnRefreshListener) {
            root = inflater.inflate (R.layout.fragment_refreshable_list, container, false);
            mList = (ListView) root.findViewById(android.R.id.list);
            mListContainer = root.findViewById(R.id.listContainer);
            mProgressContainer = root.findViewById(R.id.progressContainer);
            // The list starts marked as shown, so a first setListShown(true) is a no-op while
            // setListShown(false) switches to the progress container.
            mListShown = true;
            return root;
		} else {

			root = inflater.inflate (R.layout.sb_list_content, container, false);

            mList = (ListView) root.findViewById(android.R.id.list);
            mListContainer = root.findViewById(R.id.listContainer);
            mProgressContainer = root
                    .findViewById(R.id.progressContainer);
            mListShown = true;

			return root;
		}	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		super.onViewCreated(view, savedInstanceState);
		// Subclasses that inflate their own layout have their containers found here.
		if (mListContainer == null) {
			mListContainer = view.findViewById(R.id.listContainer);
			mProgressContainer = view.findViewById(R.id.progressContainer);
		}
		// Populate our accessor to the swipe to refresh layout
		mSwipeRefreshLayout = (SbSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		// The layout is looked up for every subclass, but it only gets a listener when the
		// fragment implements the interface.
		if (mSwipeRefreshLayout != null && this instanceof SbSwipeRefreshLayout.OnRefreshListener) {
			mSwipeRefreshLayout.setOnRefreshListener((SbSwipeRefreshLayout.OnRefreshListener)this);
		}

		// The android empty view may itself be a refresh layout, so an empty list can still be
		// pulled to refresh.
		View internalEmpty = view.findViewById(android.R.id.empty);
		if (internalEmpty != null && internalEmpty instanceof SbSwipeRefreshLayout) {
			mSwipeRefreshLayoutEmpty = (SbSwipeRefreshLayout) internalEmpty;
			
			mSwipeRefreshLayoutEmpty.setOnRefreshListener((SbSwipeRefreshLayout.OnRefreshListener)this);
		}
		
		// Both the internal empty view and the empty-list text take the list item title colour,
		// but only when they are TextViews.
		View empty = view.findViewById(R.id.internalEmpty);
		if (empty != null && empty instanceof TextView) {
			((TextView)empty).setTextColor(getResources().getColor(R.color.sb_list_view_item_titletext));
		}
		
		View emptyText = view.findViewById(R.id.emptyListText);
		if (emptyText != null && emptyText instanceof TextView) {
			((TextView)emptyText).setTextColor(getResources().getColor(R.color.sb_list_view_item_titletext));
		}
	}
	
	/**
	 * Returns whether the current list should return the recents list when offline.
	 * Overriden by subclasses, generally for (non)study pages.
	 **/
	public boolean returnToRecentsWhileOffline() {
		return true;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume: " + getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Nulling these makes onViewCreated look the containers up again when the view is
		// recreated, because it only searches while mListContainer is null.
		mListContainer = null;
		mProgressContainer = null;
		super.onDestroyView();
	}

	/**
	 * Shows either the list container or the progress container,
	 * optionally with a fade animation.
	 */
	public void setListShown(boolean shown, boolean animate) {
		// The early return stops the fade animations from replaying when the state is unchanged.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		if (shown) {
			if (animate) {
				// The progress container fades out as the list fades in; the else branch uses the
				// reverse pair.
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the list's space in the layout while progress is
			// shown.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The one-argument form animates by default, and setListShownNoAnimation passes false instead.
	 */
	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#setEmptyText(java.lang.CharSequence)
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		// Prefers the layout's own empty text view and falls back to ListFragment's handling when
		// that view is absent; getView must be non-null, so call this only after the view exists.
		TextView emptyTextView = (TextView) getView().findViewById(R.id.emptyListText);
		if (emptyTextView != null) {
			emptyTextView.setText(text);
		} else {
			super.setEmptyText(text);
		}
	}

	/**
	 * Sets the refresh variable on the mSwipeRefreshLayout.
	 *
	 * @param value Value to set mSwipeRefreshLayout's isRefreshing field.
	 *
	 * @return True if the mSwipeRefreshLayout was non-null and set, false otherwise.
	 */
	protected boolean setRefreshing(boolean value) {
		// The result reflects only the main refresh layout; for example, if only the empty-view
		// layout exists, it still spins but false is returned.
		boolean result = false;
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(value);
			result = true;
		}
		if (mSwipeRefreshLayoutEmpty != null) {
			mSwipeRefreshLayoutEmpty.setRefreshing(value);
		}
		return result;
	}
    
    protected void trackEvent(EventCategory theCategory, EventAction theAction) {
    	// Defaults the label to an empty string and the value to 0, then delegates to the
    	// four-argument form.
    	trackEvent(theCategory, theAction, "", 0);
	}
	 
	protected void trackEvent(EventCategory theCategory, EventAction theAction, String theLabel) {
    	trackEvent(theCategory, theAction, theLabel, 0);
	}
	 
	protected void trackEvent(EventCategory theCategory, EventAction theAction, long theValue) {
    	trackEvent(theCategory, theAction, "", theValue);
	}
	
	protected void trackEvent(EventCategory theCategory, EventAction theAction, String theLabel, long theValue) {
		// Category and action are lowercased with the English locale so the reported strings are
		// stable across device languages.
		Map<String, String> theEvent = MapBuilder.createEvent(
			theCategory.name().toLowerCase(Locale.ENGLISH),       // Event category
	        theAction.name().toLowerCase(Locale.ENGLISH),         // Event action
	        theLabel,       // Event label
	        theValue
		).build();
	
		// Each event goes to two places: the Analytics tracker here and Firebase through the
		// application on the next line.
		getTracker().send(theEvent);

		((SbApplication)SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(theCategory, theAction, theLabel, theValue);
    }   

    private Tracker getTracker() {
		if (tracker == null) {
			// Fetched lazily from the application object, so the first event must be sent while
			// attached.
			tracker = ((SbApplication)getActivity().getApplicationContext()).getGaTracker();
		}
		
		return tracker;
	}

	public void setTypeface(int viewId, int fontStringId) {
		// The font lookup is limited to this fragment's root view, so call this only after
		// onCreateView has returned a view.
		FontUtils.setTypeface(getView(), viewId, fontStringId);
	}
}
