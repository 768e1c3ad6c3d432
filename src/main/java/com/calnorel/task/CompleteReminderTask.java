package com.calnorel.task;

import android.os.AsyncTask;

import com.calnorel.exception.SbException;
import com.calnorel.openapi.Reminders;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * An AsyncTask to complete a specified reminder.
 */
public class CompleteReminderTask extends AsyncTask<Integer, Void, Void> {

  private static final String TAG = "CompleteReminderTask";

  /**
   * Completes a reminder with the given id.
   *
   * @param params the id of the reminder
   * @return null
   */
  @Override
  public Void doInBackground(Integer... params) {
    // Only the first id is read; calling execute with no id, or with a null id, throws here before
    // any request is made.
    int reminderId = params[0];
    try {
      boolean success =
          Reminders.completeReminder(PreferenceUtils.getToken(), reminderId);
      if (success) {
        Log.d(TAG, "Reminder completed");
      }
    } catch (SbException e) {
      // A failure is logged and swallowed; a false result is not logged.
      Log.e(TAG, "Unable to complete reminder " + reminderId);
    }
    return null;
  }

}
