/*
 * Asks the user to confirm removing a document, then removes it on the server in the background
 * and reports the outcome. The document ID and title come from the fragment arguments. OK starts a
 * background task that calls the documents API with the stored token. The task's true or false
 * result then drives a toast, an optional refresh callback on the target fragment, and dismissal.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class RemoveDocumentDialogFragment extends SbDialogFragment {
    private static final String TAG = RemoveDocumentDialogFragment.class.getSimpleName();

    private int documentId = -1;
    private String documentTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps documentId, documentTitle and the running task's link to
        // this fragment alive across configuration changes.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 for a missing key, so -1 survives only when there is no
            // arguments bundle at all.
            documentId = bundle.getInt("DOCUMENT_ID");
            documentTitle = bundle.getString("DOCUMENT_TITLE");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is built as remove label + space + title + "?", so a missing title shows the
        // text "null".
        builder.setTitle(getActivity().getString(R.string.remove_space) + " " + documentTitle
                + "?");
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        // -1 marks that no document was supplied; then nothing is sent and the
                        // click only logs.
                        if (documentId != -1) {
                            new RemoveDocumentTask().execute();
                        } else {
                            Log.e(TAG, "null documentId");
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        dismiss();
                    }
                });
        return builder.create();
    }

    private class RemoveDocumentTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Success means only that the call returned without throwing; any SbException
                // becomes false.
                Documents.removeBookmark(PreferenceUtils.getToken(), documentId);
                return true;
            } catch (SbException e) {
                Log.e(TAG, "Unable to remove document " + documentId, e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(mAppContext, R.string.doc_removed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_remove_doc, Toast.LENGTH_SHORT).show();
            }
            // The caller chooses who to refresh through setTargetFragment; a target that doesn't
            // implement RefreshDialogCallback is skipped, and the dialog closes either way.
            Fragment targetFragment = getTargetFragment();
            if (targetFragment instanceof RefreshDialogCallback) {
                ((RefreshDialogCallback) targetFragment).onRefreshResult(result);
            }
            dismiss();
        }
    }
}
