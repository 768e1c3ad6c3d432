/*
 * Shows a study-stats request and sends the user's approve or deny answer to the server in the
 * background. Request keys, token and message come from the arguments, and the host activity is
 * the listener. Each button records its choice in approve_deny, starts the update task and
 * notifies the listener at once, without waiting for the server. Once the update finishes, with
 * any result, a fetch of further pending requests starts when CHECK_FOR_OTHERS was set. A
 * non-empty result from that fetch is handed to the listener's processOthersStudyStats.
 */
package com.calnorel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.StudyStats;
import com.calnorel.util.Log;

import java.util.Map;

public class StudyStatsInviteDialogFragment extends SbDialogFragment {

    public static final String TAG = StudyStatsInviteDialogFragment.class.getSimpleName();

    private StudyStatsInviteDialogListener mListener;
    private String alertMessage = "";
    /**
     * -1 until a button is pressed; 1 for approve and 0 for deny, sent as the status in the
     * update.
     */
    private int approve_deny = -1;
    private boolean checkForOthersRequests = false;
    private Map<String, String> allTeachersStatsRequestMap;
    private String token = null;
    private String groupKey = null;
    private String userKey = null;
    private String requestorKey = null;

    public interface StudyStatsInviteDialogListener {
        public void onStudyStatsApprove(String groupKey, Boolean requestMore);

        public void onStudyStatsDeny();

        public void processOthersStudyStats(Map<String, String> allTeachersStatsRequestMap,
                String token, String groupKey, String userKey, String requestorKey);
    }

    public StudyStatsInviteDialogFragment() {
        super();
        // Field initializers run before this body, so alertMessage starts as null rather than ""
        // and the dialog gets a null message unless MESSAGE is supplied.
        alertMessage = null;
        allTeachersStatsRequestMap = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The token is taken from the arguments, not from stored preferences as in the other
            // dialogs.
            token = bundle.getString("TOKEN");
            groupKey = bundle.getString("GROUP_ID");
            userKey = bundle.getString("USER_ID");
            requestorKey = bundle.getString("REQUESTOR_ID");
            alertMessage = bundle.getString("MESSAGE");
            checkForOthersRequests = bundle.getBoolean("CHECK_FOR_OTHERS");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity receives the dialog's events
        mListener = (StudyStatsInviteDialogListener) activity;
        if (!(activity instanceof StudyStatsInviteDialogListener)) {
            Log.d(TAG, "must implement StudyStatsInviteDialogListener ");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.approve, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User approved, approve = 1
                approve_deny = 1;
                // approve_deny is set before the task starts, so the background call sends 1.
                new SendStudyStatsInviteUpdate().execute(null, null);
                // listener processes approval
                mListener.onStudyStatsApprove(groupKey, checkForOthersRequests);
            }
        });
        builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User denied, approve = 0
                approve_deny = 0;
                // approve_deny is set to 0 first, so the update reports a denial.
                new SendStudyStatsInviteUpdate().execute(null, null);
                // listener processes deny
                mListener.onStudyStatsDeny();
            }
        });

        builder.setTitle(R.string.study_stats_request);
        builder.setMessage(alertMessage);

        AlertDialog dialog = builder.create();

        return dialog;

    }

    // running as AsyncTask if checkForOthersRequests set to true.
    private class GetAllStudyStatsRequests extends AsyncTask<Void, Void, Map<String, String>> {

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            try {
                // Runs only when started by SendStudyStatsInviteUpdate, and with the same
                // arguments-supplied keys.
                return StudyStats.getPendingStudyStatsRequests(token, groupKey, userKey);
            } catch (SbException e) {
                Log.e(TAG, "Unable to GetAllStudyStatsRequests.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // Null means the request threw; an empty map means no other pending requests, and the
            // listener isn't called.
            if (result != null) {
                // continue process other StudyStats requests
                if (result.size() > 0) {
                    allTeachersStatsRequestMap = result;
                    mListener.processOthersStudyStats(allTeachersStatsRequestMap, token, groupKey,
                            userKey, requestorKey);
                } else {
                    allTeachersStatsRequestMap = null;
                }
            } else { // toast error and cleanup
                Toast.makeText(mAppContext, R.string.error_retrieve_instr_requests,
                        Toast.LENGTH_LONG).show();
                allTeachersStatsRequestMap = null;
            }
        }
    }

    // running as Asynctask regardless of checkForOthersRequests
    private class SendStudyStatsInviteUpdate extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The server's boolean is returned as is; an exception counts as false.
                return StudyStats.sendInviteStatusUpdate(token, groupKey, userKey, requestorKey,
                        approve_deny);
            } catch (SbException e) {
                Log.e(TAG, "Unable to update StudyStats pref.", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // notify user of success and start new AsyncTask if
                // checkForOthersRequests
                Toast.makeText(mAppContext, R.string.study_stats_invite, Toast.LENGTH_LONG).show();
                // The follow-up fetch starts whether or not the update succeeded, as the else
                // branch repeats it.
                if (checkForOthersRequests) {
                    new GetAllStudyStatsRequests().execute(null, null);
                }
            } else {
                // notify user of failure
                Toast.makeText(mAppContext, R.string.error_study_stats_invite, Toast.LENGTH_LONG)
                        .show();
                // still look for others requests
                if (checkForOthersRequests) {
                    new GetAllStudyStatsRequests().execute(null, null);
                }
            }
            // Dismissal happens right after the fetch starts; the fetch reports through
            // mAppContext and the activity listener, not the dialog.
            dismiss();
        }
    }

}
