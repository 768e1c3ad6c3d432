/*
 * Shows a dialog that asks for a folder title and creates that folder under a parent folder given
 * in the fragment arguments. onCreate reads the parent id and a list of existing content nodes.
 * The Save button rejects an empty title or one that matches a node's name; otherwise it starts a
 * background task. That task calls AddFolder.addFolder with the stored token, then on the main
 * thread shows a toast and posts an AddFolderEvent carrying the outcome on the default EventBus.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.R;
import com.calnorel.events.AddFolderEvent;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.AddFolder;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AddFolderDialogFragment extends SbDialogFragment {
    private static final String TAG = "AddFolderDialogFragment";

    private EditText folderTitle;

    /**
     * Stays 0 when there are no arguments or the PARENT_ID key is missing, and is then sent as the
     * folder key.
     */
    private int parentId = 0;

    /**
     * While this is null, verifyFolderName accepts every name, so there is no duplicate check.
     */
    private List<ContentNode> contentList = null;

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void setTargetFragment(final Fragment fragment, final int requestCode) {
        super.setTargetFragment(fragment, requestCode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            parentId = args.getInt("PARENT_ID", 0);
            contentList = (List) args.getSerializable("CONTENT_NODE_LIST");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Retaining the instance keeps parentId and contentList set when the activity is
        // re-created.
        this.setRetainInstance(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_add_folder, null);
        this.folderTitle = (EditText) view.findViewById(R.id.title);
        this.folderTitle.requestFocus();
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Only a zero-length title is refused; a title of spaces passes this check.
                if (AddFolderDialogFragment.this.folderTitle.length() == 0) {
                    Toast.makeText(mAppContext, R.string.error_folder_title_required, Toast.LENGTH_SHORT).show();
                } else if (verifyFolderName(folderTitle.getText().toString()) == false) {
                    Toast.makeText(mAppContext, R.string.error_folder_already_exists, Toast.LENGTH_SHORT).show();
                } else {
                    // This button uses the builder's listener, so the dialog closes after the
                    // click whichever branch runs.
                    new AddFolderTask().execute();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                AddFolderDialogFragment.this.dismiss();
            }
        });
        alertDialogBuilder.setTitle(R.string.add_folder);
        return (alertDialogBuilder.create());
    }

    /**
     * Returns true when no node in contentList has exactly this name.
     */
    private boolean verifyFolderName(String name) {
        boolean ret = true;

        if (contentList == null) {
            return (ret);
        }

        for (ContentNode node :  contentList) {
            if (node.getName().equals(name)) {
                ret = false;
                break;
            }
        }

        return (ret);
    }

    private class AddFolderTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Passes the EditText's Editable, not a String, and reads it from the worker
                // thread.
                return AddFolder.addFolder(
                        PreferenceUtils.getToken(),
                        AddFolderDialogFragment.this.folderTitle.getText(),
                        new FolderKey(parentId));
            } catch (SbException e) {
                // The failure is logged and falls through to return false, which onPostExecute
                // reports as an error toast.
                Log.e(TAG, "Unable to add folder '" + AddFolderDialogFragment.this.folderTitle.getText() + "' to " + parentId);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Toast.makeText(mAppContext, R.string.folder_added, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mAppContext, R.string.error_add_folder, Toast.LENGTH_LONG).show();
            }

            // The event is posted for success and failure alike, so subscribers learn the outcome
            // either way.
            EventBus.getDefault().post(new AddFolderEvent(result));
        }
    }
}
