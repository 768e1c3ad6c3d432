/*
 * Shows a reminder's scheduled time and type in an alert dialog and lets the user cancel that
 * reminder on the server. The reminder comes from the serializable "REMINDER" argument read in
 * onCreate, which must run before onCreateDialog builds the message. The negative button starts
 * CancelReminderTask, which calls Reminders.cancelReminder off the main thread. On success the
 * task notifies the target fragment through ViewReminderDialogCallback, posts a
 * ReminderCanceledEvent and shows a toast; on failure it shows an error toast.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sb.data.client.message.reminders.Reminder;
import com.calnorel.R;
import com.calnorel.events.ReminderCanceledEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Reminders;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class ViewReminderDialogFragment extends SbDialogFragment {

	public static final String TAG = ViewReminderDialogFragment.class.getSimpleName();

	private Reminder reminder = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if(args != null) {
			reminder = (Reminder) args.getSerializable("REMINDER");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keeps this fragment instance, and with it the reminder field, across activity
		// re-creation.
		setRetainInstance(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			// The listener is empty, so Confirm only dismisses the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new CancelReminderTask(reminder.getEntityKey().getId()).execute();
			}
		});
		builder.setTitle(R.string.reminder_only);
		// Formats as 12-hour time, AM/PM marker and full weekday name, such as "03:05 PM Tuesday";
		// the reminder type is then appended in parentheses.
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a EEEE");
		builder.setMessage(formatter.format(reminder.getTimeScheduled()) + " (" + reminder.getType() + ")");

		return builder.create();
	}

	/**
	 * Cancels one reminder by id in the background and reports the outcome on the main thread.
	 */
	private class CancelReminderTask extends AsyncTask<Void, Void, Boolean> {

		private int reminderId;

		private CancelReminderTask(int reminderId) {
			this.reminderId = reminderId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return Reminders.cancelReminder(PreferenceUtils.getToken(), reminderId);
			} catch(SbException e) {
				Log.e(TAG, "Unable to cancel reminder", e);
			}
			// Reached only when cancelReminder threw, so an exception counts as a failed cancel.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				Fragment targetFragment = getTargetFragment();
				// The callback is skipped when there is no target fragment or it does not
				// implement ViewReminderDialogCallback.
				if(targetFragment instanceof ViewReminderDialogCallback) {
					((ViewReminderDialogCallback)targetFragment).onCancelReminder();
				}
				// Broadcasts the cancelled id so EventBus subscribers outside the target fragment
				// can react as well.
				EventBus.getDefault().post(new ReminderCanceledEvent(reminderId));
				Toast.makeText(mAppContext, R.string.remind_canceled, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mAppContext, R.string.error_cancel_reminder, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Implemented by the target fragment to hear about a successful cancel.
	 */
	public interface ViewReminderDialogCallback {

		public void onCancelReminder();

	}

}
