/*
 * Base dialog fragment that the other dialogs extend. It lets a retained dialog survive view
 * destruction, and it can swap a button's click handler for one that doesn't dismiss
 * automatically. It also sends analytics events. Handlers registered with
 * setNonAutomaticDismissButtonClickHandler are stored in fields and attached to the dialog's
 * buttons in onResume. trackEvent sends each event both to the Google Analytics tracker and
 * through the application's Firebase method.
 */
package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.Log;

import java.util.Locale;
import java.util.Map;

public class SbDialogFragment extends DialogFragment {
    private static final String TAG = SbDialogFragment.class.getSimpleName();

    private View.OnClickListener nonAutomaticDismissButtonClickHandlerPositive;
    private View.OnClickListener nonAutomaticDismissButtonClickHandlerNegative;
    private View.OnClickListener nonAutomaticDismissButtonClickHandlerNeutral;
    private Tracker tracker;

    /**
     * Application context is captured when the fragment is constructed, so subclasses can show
     * toasts from task callbacks that may run after the fragment has detached.
     */
    protected Context mAppContext = SbApplication.getAppContext();

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from being dismissed when its view is destroyed
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: " + this.getClass().getSimpleName());

        super.onResume();
        final Dialog d = getDialog();
        // The check is against the support-library AlertDialog imported here; a dialog built with
        // android.app.AlertDialog doesn't match, and its buttons keep their builder listeners.
        if (d instanceof AlertDialog) {
            AlertDialog alertD = (AlertDialog) d;
            if (nonAutomaticDismissButtonClickHandlerNegative != null) {
                // getButton returns buttons only after the dialog is shown, which DialogFragment
                // has done by onResume. Replacing the listener bypasses the builder's, so the
                // dialog stays open unless the handler dismisses it.
                alertD.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
                    nonAutomaticDismissButtonClickHandlerNegative);
            }
            if (nonAutomaticDismissButtonClickHandlerNeutral != null) {
                alertD.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(
                    nonAutomaticDismissButtonClickHandlerNeutral);
            }
            if (nonAutomaticDismissButtonClickHandlerPositive != null) {
                alertD.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                        nonAutomaticDismissButtonClickHandlerPositive);
            }
        }
    }

    protected void trackEvent(EventCategory eventCategory, EventAction eventAction) {
        // The overloads fill in an empty label and a value of 0 before delegating to the full
        // form.
        trackEvent(eventCategory, eventAction, "", 0L);
    }

    protected void trackEvent(EventCategory eventCategory, EventAction eventAction, String label) {
        trackEvent(eventCategory, eventAction, label, 0L);
    }

    protected void trackEvent(EventCategory eventCategory, EventAction eventAction, long value) {
        trackEvent(eventCategory, eventAction, "", value);
    }

    protected void trackEvent(EventCategory eventCategory, EventAction eventAction, String label,
            long value) {
        // Names are lowercased with Locale.ENGLISH so that, for example, FLASHCARD_VIEW always
        // becomes "flashcard_view", whatever the device language.
        Map<String, String> event = MapBuilder.createEvent(
                eventCategory.name().toLowerCase(Locale.ENGLISH),
                eventAction.name().toLowerCase(Locale.ENGLISH), label, value).build();
        getTracker().send(event);

        ((SbApplication)SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(eventCategory, eventAction, label, value);
    }

    private Tracker getTracker() {
        // The tracker is fetched lazily from the activity's application, so the first trackEvent
        // call requires the fragment to be attached.
        if (tracker == null) {
            tracker = ((SbApplication) this.getActivity().getApplicationContext()).getGaTracker();
        }
        return tracker;
    }

    protected void setNonAutomaticDismissButtonClickHandler(int buttonId,
            View.OnClickListener handler) {
                // Ids other than the three button constants are ignored, and passing null clears a
                // handler. Only handlers set before onResume run are applied.
                switch(buttonId) {
                case Dialog.BUTTON_NEGATIVE:
                    nonAutomaticDismissButtonClickHandlerNegative = handler;
                    break;
                case Dialog.BUTTON_NEUTRAL:
                    nonAutomaticDismissButtonClickHandlerNeutral = handler;
                    break;
                case Dialog.BUTTON_POSITIVE:
                    nonAutomaticDismissButtonClickHandlerPositive = handler;
                    break;
                }
    }
}
