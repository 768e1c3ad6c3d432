/*
 * Offers to download a material as the original file or as a PDF, using the base class's
 * downloadFile. Each format button appears only when its URL argument is present. The PDF choice
 * works only for pro users, and for others it records a billing event and opens the upgrade
 * screen.
 */
package com.calnorel.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import com.calnorel.R;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FileDownloadDialogFragment extends FileDownloadBaseDialogFragment {
    private static final String TAG = "FileDownloadDialogFragment";
    /**
     * Both stay null when the arguments lack the key, which hides the matching button.
     */
    private String pdfUrl  = null;
    private String originalUrl  = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pdfUrl = args.getString("PDF_URL");
            originalUrl = args.getString("ORIGINAL_URL");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.download);
        // The message is the title argument read by the base class.
        builder.setMessage(title);

        if (originalUrl != null) {
            builder.setPositiveButton(getString(R.string.orig_file), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Passing overwrite false means an existing file of the same name brings up
                    // the overwrite prompt instead of a download.
                    FileDownloadDialogFragment.this.downloadFile(originalUrl, false);
                }
            });
        }

        if (pdfUrl != null) {
            builder.setNeutralButton(getString(R.string.pdf_file), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (PreferenceUtils.isSBPro()) {
                        FileDownloadDialogFragment.this.downloadFile(pdfUrl, false);
                    } else {
                        // Non-pro taps download nothing. They record the event and open the
                        // upgrade activity.
                        OfflineEventTrackerUtils.notifyBillingDownloadMaterials();
                        SbActivityHelper.getInstance().
                                showUpgradeActivity(FileDownloadDialogFragment.this.getActivity());
                    }
                }
            });
        }

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        return builder.create();
    }
}
