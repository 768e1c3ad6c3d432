/*
 * Base fragment that gives subclasses the host activity's support action bar, analytics event
 * reporting and a shortcut for setting a font on a view in its layout. Each shorter trackEvent
 * overload fills in an empty label or a zero value and passes everything to the four-argument
 * form. That form sends the event to the Analytics tracker and also to the application's Firebase
 * reporting. The tracker is fetched from the application object on first use, so events must be
 * sent while the fragment is attached.
 */
package com.calnorel.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.FontUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Base class for fragments within the SB application.
 */
public abstract class AbstractSbFragment extends Fragment {

    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

    /**
     * Cached by getTracker on the first event and reused afterwards.
     */
    private Tracker tracker = null;

    // ******* METHODS *******

    protected ActionBar getActionBar() {
        // The cast requires the host to be an AppCompatActivity, and getActivity is null while
        // detached, so this only works while the fragment is attached.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected void trackEvent(EventCategory theCategory, EventAction theAction) {
        trackEvent(theCategory, theAction, "", 0);
    }

    protected void trackEvent(EventCategory theCategory, EventAction theAction, String theLabel) {
        trackEvent(theCategory, theAction, theLabel, 0);
    }

    protected void trackEvent(EventCategory theCategory, EventAction theAction, long theValue) {
        trackEvent(theCategory, theAction, "", theValue);
    }

    protected void trackEvent(EventCategory theCategory, EventAction theAction, String theLabel, long theValue) {
        // Enum names are lowercased with the English locale so the strings don't change with the
        // device language; for example, BACK_BUTTON is sent as "back_button".
        Map<String, String> theEvent = MapBuilder.createEvent(
                theCategory.name().toLowerCase(Locale.ENGLISH),       // Event category
                theAction.name().toLowerCase(Locale.ENGLISH),         // Event action
                theLabel,       // Event label
                theValue
        ).build();

        getTracker().send(theEvent);

        ((SbApplication)SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(theCategory, theAction, theLabel, theValue);
    }

    private Tracker getTracker() {
        if (tracker == null) {
            // Looked up through the activity's application context, which is why the first tracked
            // event needs an attached fragment.
            tracker = ((SbApplication)getActivity().getApplicationContext()).getGaTracker();
        }

        return tracker;
    }

    public void setTypeface(int viewId, int fontStringId) {
        FontUtils.setTypeface(getView(), viewId, fontStringId);
    }
}
