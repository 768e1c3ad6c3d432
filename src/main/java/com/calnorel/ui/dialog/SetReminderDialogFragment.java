/*
 * Lets the user pick a delay and a repeat option for a study reminder on a document, then saves it
 * on the server in the background. The delay picker is indexed over ReminderTimeEnum, and the
 * repeat picker has two positions labelled from a string array. Save logs an analytics event
 * chosen by the target request code, then runs a task that turns the picker positions into minutes
 * and a flag. A created Reminder is passed to the target fragment's callback, and a toast reports
 * success or failure before the dialog closes.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.sb.data.client.message.reminders.Reminder;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.Reminders;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.reminder.ReminderTimeEnum;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class SetReminderDialogFragment extends SbDialogFragment {
    /**
     * Compared against getTargetRequestCode on Save; 0 logs a flashcard-view event, and every
     * other code logs a file-view event.
     */
    public static final int REQUEST_CODE_DECK_VIEW = 0;
    public static final int REQUEST_CODE_FILE_VIEW = 1;

    private static final String TAG = SetReminderDialogFragment.class.getSimpleName();

    private int mDocumentId = -1;

    private NumberPicker mRepeatingNumberPicker;
    private String[] mRepeatingValues;
    private NumberPicker mTimeNumberPicker;

    /**
     * Implemented by a target fragment that wants the Reminder the server returned; it is called
     * only on success.
     */
    public interface SetReminderDialogCallback {
        public void onSetReminder(Reminder reminder);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        final Bundle args = getArguments();
        if (args != null) {
            // Missing DOCUMENT_ID stays -1 and is sent to the server unchanged.
            mDocumentId = args.getInt("DOCUMENT_ID", -1);
        }
        final Resources res = getResources();
        // Loaded once here and used as labels for the repeat picker, whose range 0..1 requires the
        // array to have exactly two entries.
        mRepeatingValues = res.getStringArray(R.array.reminder_options);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_set_reminder, null);

        mTimeNumberPicker = (NumberPicker) view.findViewById(R.id.timeNumberPicker);
        // Positions run from 0 to the constant count minus one; with five constants the range is
        // 0..4, matching ReminderTimeEnum.fromPosition.
        mTimeNumberPicker.setMaxValue(ReminderTimeEnum.values().length - 1);
        mTimeNumberPicker.setMinValue(0);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are scrolled rather than typed.
        mTimeNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mTimeNumberPicker.setWrapSelectorWheel(false);
        mTimeNumberPicker.setDisplayedValues(ReminderTimeEnum.toStringArray());

        mRepeatingNumberPicker = (NumberPicker) view.findViewById(R.id.repeatingNumberPicker);
        mRepeatingNumberPicker.setMinValue(0);
        mRepeatingNumberPicker.setMaxValue(1);
        mRepeatingNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mRepeatingNumberPicker.setWrapSelectorWheel(false);
        // Position 0 shows the first label and position 1 the second; only position 1 counts as
        // repeating in the task.
        mRepeatingNumberPicker.setDisplayedValues(mRepeatingValues);

        builder.setView(view);

        builder.setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int whichButton) {
                if (getTargetRequestCode() == REQUEST_CODE_DECK_VIEW) {
                    SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.FLASHCARD_VIEW,
                            EventAction.FLASHCARD_SET_REMINDER);
                } else {
                    SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.FILE_VIEW,
                            EventAction.NOTE_SET_REMINDER);
                }
                // The positive button still closes the dialog automatically; the task's
                // onPostExecute calls dismiss again once it finishes.
                new SetReminderTask().execute();
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        dismiss();
                    }
                });
        builder.setTitle(R.string.study_later);
        return builder.create();
    }

    private class SetReminderTask extends AsyncTask<Void, Void, Reminder> {
        @Override
        protected Reminder doInBackground(Void... params) {
            // Picker positions are read when the task runs. For example, position 0 maps to the
            // first ReminderTimeEnum constant and its getNumMinutes value.
            final int numMinutes = ReminderTimeEnum.fromPosition(mTimeNumberPicker.getValue())
                    .getNumMinutes();
            final boolean repeating = mRepeatingNumberPicker.getValue() == 1;
            try {
                // Any SbException becomes null, which onPostExecute treats as failure.
                return Reminders.setReminder(PreferenceUtils.getToken(), mDocumentId, numMinutes,
                        repeating);
            } catch (SbException e) {
                Log.e(TAG, "Error setting reminder", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Reminder result) {
            if (result != null) {
                // The caller picks the receiver with setTargetFragment; a target that doesn't
                // implement the callback gets only the toast.
                final Fragment targetFragment = getTargetFragment();
                if (targetFragment instanceof SetReminderDialogCallback) {
                    ((SetReminderDialogCallback) targetFragment).onSetReminder(result);
                }
                Toast.makeText(mAppContext, R.string.reminder_set, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_set_reminder, Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
    }

}
