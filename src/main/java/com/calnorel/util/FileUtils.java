package com.calnorel.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files. The "SbOnly" folders are the app's own folders on external storage
 * (removed with the app); they are null when external storage is not available.
 */
public class FileUtils {

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The shared Downloads folder, where downloads for the user are saved.
     */
    public static File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The app's own folder for documents kept for offline use.
     */
    public static File getSbOnlyDownloadsDirectory(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * The app's own folder for card audio kept for offline use.
     */
    public static File getSbOnlyMusicDirectory(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
    }

    /**
     * Path of {@link #getSbOnlyMusicDirectory(Context)}, or "" when there is none.
     */
    public static String getSbOnlyMusicDirectoryPath(Context context) {
        File directory = getSbOnlyMusicDirectory(context);
        return directory != null ? directory.getAbsolutePath() : "";
    }
}
