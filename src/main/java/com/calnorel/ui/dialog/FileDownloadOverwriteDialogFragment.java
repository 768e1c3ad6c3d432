/*
 * Asks whether to replace a file that was already downloaded. Yes calls the base downloadFile with
 * overwrite true, which deletes the file and enqueues the download again, while No just closes.
 * The base class opens it with TITLE and URL arguments.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calnorel.R;

public class FileDownloadOverwriteDialogFragment extends FileDownloadBaseDialogFragment {
    private String url = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so that a missing URL argument leaves it null.
        url = null;
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("URL");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.overwrite_file);
        builder.setMessage(title);
        builder.setPositiveButton(getString(R.string.yes_only), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FileDownloadOverwriteDialogFragment.this.downloadFile(url, true);
            }
        });
        builder.setNegativeButton(getString(R.string.no_only), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
        return builder.create();
    }
}
