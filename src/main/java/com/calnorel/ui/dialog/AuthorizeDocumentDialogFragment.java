/*
 * Asks for a document password and checks it with the server, reporting the outcome to the target
 * fragment through AuthorizeDocumentDialogCallback. onCreate reads the document and creator ids
 * from the arguments. The Authorize button runs a background task that calls
 * Documents.authorizeDocument; on success the task notifies the target and dismisses, while a
 * rejected password only shows a toast and leaves the dialog open for another try. Cancel reports
 * false, and a Request access button appears only when a creator id was supplied.
 */
package com.calnorel.ui.dialog;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class AuthorizeDocumentDialogFragment extends SbDialogFragment {
    /**
     * Built from the base class name, so log lines from this dialog are tagged "SbDialogFragment".
     */
    private static final String TAG = SbDialogFragment.class.getSimpleName();

    /**
     * Both methods reach the target fragment only when it implements this interface; otherwise the
     * calls are skipped.
     */
    public interface AuthorizeDocumentDialogCallback {
        public void onAuthorizeResult(boolean authorized);
        public void onRequestAccess();
    }

    private EditText password;

    /**
     * -1 marks an id that was not given in the arguments.
     */
    private int documentId = -1;

    /**
     * Left at -1, it hides the Request access button.
     */
    private int creatorId = -1;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            documentId = args.getInt("DOCUMENT_ID", -1);
            creatorId = args.getInt("CREATOR_ID", -1);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        this.setRetainInstance(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_authorize_document, null);
        this.password = (EditText) view.findViewById(R.id.password);
        alertDialogBuilder.setView(view);
        // The listener is left null here; the tap is handled below, and the task calls dismiss
        // only on success.
        alertDialogBuilder.setPositiveButton(R.string.authorize, null);
        this.setNonAutomaticDismissButtonClickHandler(DialogInterface.BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts its own task.
                new AuthorizeDocumentTask().execute();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The builder's Cancel button closes the dialog after the target has been told the
                // outcome is false.
                Fragment targetFragment = getTargetFragment();
                if (targetFragment instanceof AuthorizeDocumentDialogCallback) {
                    ((AuthorizeDocumentDialogCallback)targetFragment).onAuthorizeResult(false);
                }
            }
        });
        if (creatorId != -1) {
            alertDialogBuilder.setNeutralButton(R.string.request_access, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment instanceof AuthorizeDocumentDialogCallback) {
                        ((AuthorizeDocumentDialogCallback)targetFragment).onRequestAccess();
                    }
                }
            });
        }
        alertDialogBuilder.setTitle(R.string.auth_doc);
        return (alertDialogBuilder.create());
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, instead of throwing; the addition can then be lost if that state is restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        // This overload adds nothing and returns -1, so the dialog is shown only through the
        // FragmentManager overload.
        return (-1);
    }

    private class AuthorizeDocumentTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return Documents.authorizeDocument(
                        PreferenceUtils.getToken(),
                        documentId,
                        AuthorizeDocumentDialogFragment.this.password.getText().toString());
            } catch (SbException e) {
                // An SbException falls through to false, which onPostExecute reports with the same
                // password-error toast as a rejected password.
                Log.d(TAG, "Unable to authorize document", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Toast.makeText(mAppContext, R.string.error_password, Toast.LENGTH_LONG).show();
            } else {
                Fragment targetFragment = getTargetFragment();
                if (targetFragment instanceof AuthorizeDocumentDialogCallback) {
                    ((AuthorizeDocumentDialogCallback)targetFragment).onAuthorizeResult(true);
                }

                // Dismissal happens only on success, so after a failure the user can edit the
                // password and tap again.
                dismiss();
            }
        }
    }
}
