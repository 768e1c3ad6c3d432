package com.calnorel.util;

import android.app.Activity;

import java.io.File;

public class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();

    /**
     * Prefers the external files dir (activity.getExternalFilesDir()) and falls back on the
     * internal files dir (activity.getFilesDir()) when the external one is absent or not writable.
     * 
     * @return A File object representing a directory where media may be stored, or null if no
     *         writeable directory could be found
     */
    public static File getMediaOutputDirectory(Activity activity) {
        // getExternalFilesDir returns null when shared storage is unavailable, so that case falls
        // through to internal storage.
        File out = activity.getExternalFilesDir(null);
        if (out != null) {
            Log.d(TAG, "getMediaOutputDirectory: Trying external: " + out.getAbsolutePath());
            if (out.canWrite()) {
                return out;
            } else {
                Log.d(TAG, "getMediaOutputDirectory: External not writable");
            }
        } else {
            Log.d(TAG, "getMediaOutputDirectory: No external storage exists");
        }

        out = activity.getFilesDir();
        if (out != null) {
            Log.d(TAG, "getMediaOutputDirectory: Trying internal: " + out.getAbsolutePath());
            if (out.canWrite()) {
                return out;
            } else {
                Log.d(TAG,  "getMediaOutputDirectory: Internal not writable");
            }
        } else {
            Log.d(TAG, "getMediaOutputDirectory: No internal storage exists");
        }

        // Null when neither directory is writable, and callers must handle it.
        return null;
    }

    /**
     * Determines if a given URL is locally stored
     * 
     * @param url
     *            The URL to check
     * @return <code>true</code> if the URL is either of content: or file: protocols.
     */
    public static boolean isLocalUrl(String url) {
        // Case-sensitive prefix test: "CONTENT:" is not local. A null url throws
        // NullPointerException.
        return url.startsWith("content:") || url.startsWith("file:");
    }
}
