/*
 * Offers to resume or end an unfinished study session for a document. The session details arrive
 * in the arguments. Resume passes them on to a deck page fragment, flagged to start a resumed
 * session. End it, or releasing Back, ends the session on the server from a background task. The
 * dialog can't be cancelled by touching outside it, and it is shown through a transaction that
 * tolerates saved state.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class ResumeStudySessionDialogFragment extends SbDialogFragment {
    private static final String TAG = ResumeStudySessionDialogFragment.class.getSimpleName();

    private int documentId = -1;
    private String documentTitle = "Document";
    /**
     * These defaults hold only without an arguments bundle; with one, Bundle.getString replaces
     * each of them, with null for any key that is missing.
     */
    private String sessionBucket = SessionBucket.DOCUMENT.name();
    private String sessionId = "";
    private String sessionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            documentId = bundle.getInt("ID");
            documentTitle = bundle.getString("TITLE");
            sessionBucket = bundle.getString("SESSION_BUCKET");
            sessionId = bundle.getString("SESSION_ID");
            sessionType = bundle.getString("SESSION_TYPE");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.study_saver));
        // The title is formatted into the mid-study message, so a null title appears as "null".
        builder.setMessage(getString(R.string.mid_study_format, documentTitle));
        builder.setPositiveButton(getString(R.string.resume),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i(TAG, "Clicked 'Resume'");
                NavigationItem item =
                        new NavigationItem(DeckPageFragment.class, documentTitle);
                // The deck page receives the same ID, title and session keys that came in, plus
                // two flags asking it to start the session as a resumed one.
                Bundle bundle = new Bundle();
                bundle.putInt("ID", documentId);
                bundle.putString("TITLE", documentTitle);
                bundle.putString("SESSION_ID", sessionId);
                bundle.putString("SESSION_BUCKET", sessionBucket);
                bundle.putString("SESSION_TYPE", sessionType);
                bundle.putBoolean("START_STUDY_SESSION", true);
                bundle.putBoolean("IS_RESUMED_SESSION", true);
                item.setBundle(bundle);
                // Adding to the back stack lets Back return from the deck page to the previous
                // screen.
                item.setAddToBackStack(true);
                SbActivityHelper.getInstance().replaceFragment(
                        ResumeStudySessionDialogFragment.this.getActivity(), item);
            }
        });
        builder.setNegativeButton(getString(R.string.end_it),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        Log.i(TAG, "Clicked 'End it'");
                        // Failures are only logged and no result is reported back, so the user
                        // sees no outcome of ending the session.
                        new EndStudySessionTask().execute();
                    }
                });
        // Touching outside the dialog can't dismiss it; only the two buttons and the Back handler
        // below act.
        builder.setCancelable(false);
        Dialog d = builder.create();
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back ends the session on the server once, on key up. Returning false leaves the
                // key unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    new EndStudySessionTask().execute();
                }
                return false;
            }
        });
        return d;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host saved its state; in
        // that case the add may not be restored when the activity is recreated.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return -1;
    }

    private class EndStudySessionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The session ID may be null or empty if the arguments lacked it; the call is made
                // regardless.
                Scoring.endSession(PreferenceUtils.getToken(), sessionId);
            } catch (SbException e) {
                Log.e(TAG, "Unable to end study session.", e);
            }
            return null;
        }
    }
}
