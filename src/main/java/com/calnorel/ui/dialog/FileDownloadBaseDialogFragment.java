/*
 * Shared base for download dialogs. Its downloadFile saves a URL into the download directory
 * through the system DownloadManager. It first checks that external storage is writable, and if
 * not it shows a toast, plus a prompt to open app settings on Android M and later. When a file of
 * the same name exists and overwrite is false, it closes the current dialog and opens
 * FileDownloadOverwriteDialogFragment, whose Yes button calls downloadFile again with overwrite
 * true.
 */
package com.calnorel.ui.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.events.PermissionsChangeEvent;
import com.calnorel.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class FileDownloadBaseDialogFragment extends SbDialogFragment {
    private static final String TAG = "FileDownloadBaseDialogFragment";
    private DownloadManager downloadManager;
    /**
     * Replaced by the TITLE argument whenever arguments exist. It becomes null if that key is
     * absent.
     */
    protected String title = "file";
    /**
     * Updated in onAttach so the settings prompt launches from whichever activity currently holds
     * this retained fragment.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("TITLE");
        }
        activity = getActivity();
        // Fetched once, and the retained instance keeps it across configuration changes.
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onAttach(Activity newActivity) {
        super.onAttach(newActivity);
        activity = newActivity;
    }

    protected void downloadFile(String url, boolean overwrite) {
        if (!FileUtils.isExternalStorageWritable()) {
            // Only on M and later is unwritable storage treated as a permission matter, so only
            // there is the settings prompt offered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                Toast.makeText(mAppContext, R.string.error_dnld_sdcard_perms, Toast.LENGTH_LONG)
                        .show();
                settingsDialog();
            }
            else{
                Toast.makeText(mAppContext, R.string.error_dnld_sdcard, Toast.LENGTH_LONG).show();
            }
        } else {
            // The file name is the URL's last path segment, reduced with File.getName. For
            // example, a URL whose path ends in files/notes.pdf gives the download directory plus
            // "/notes.pdf".
            String res = FileUtils.getDownloadDirectory() + "/" +
                new File("/" + Uri.parse(url).getLastPathSegment()).getName();

            if (new File(res).exists()) {
                if (!overwrite) {
                    // ask to overwrite if the file already exist and we didn't do that
                    dismiss();
                    Bundle args = new Bundle();
                    // The overwrite dialog gets the same title and URL so it can repeat this call
                    // with overwrite true.
                    args.putString("TITLE", title);
                    args.putString("URL", url);

                    FileDownloadOverwriteDialogFragment fdodf =
                            new FileDownloadOverwriteDialogFragment();
                    fdodf.setArguments(args);
                    fdodf.show(getFragmentManager(),
                            FileDownloadOverwriteDialogFragment.class.getSimpleName());
                    return;
                } else {
                    // Delete the existing file before starting the new download
                    new File(res).delete();
                }
            }

            // The download is allowed on Wi-Fi or mobile data and is written to the computed path,
            // given as a file URI.
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url))
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                    DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(title)
                .setDescription("Downloading...")
                .setDestinationUri(Uri.parse("file://" + res));

            // enqueue hands the request to the system service and returns a download ID, which is
            // not kept here.
            downloadManager.enqueue(req);
        }
    }
    private void settingsDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialogBuilder.setTitle(getString(R.string.perms_storage_check));
        alertDialogBuilder
                .setMessage(getString(R.string.error_dnld_sdcard_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Opens this app's details screen in system settings. It then posts
                        // PermissionsChangeEvent on the default EventBus for any subscribers.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        dialog.cancel();
                        EventBus.getDefault().post(new PermissionsChangeEvent());
                   }
                })
                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
