package com.calnorel.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.calnorel.SbApplication;

public class StoreUtils {

	/* Convenience Members */
	private static final String TAG = StoreUtils.class.getSimpleName();
	
	/**
	 * Request code handed to the error dialog for its resolution result.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private StoreUtils() { /* cannot be instantiated */ }
	
	public static void openStore() {
		Context appContext = SbApplication.getAppContext();
		if (Utils.isAmazon()) {
			try {
				// The scheme URI needs the store app installed; without it
				// ActivityNotFoundException drops to the web URL, which opens in a browser.
				openStore(appContext, "amzn://apps/android?p=");
			} catch (ActivityNotFoundException anfe) {
				openStore(appContext, "http://www.amazon.com/gp/mas/dl/android??p=");
			}
		} else {
			try {
				openStore(appContext, "market://details?id=");
			} catch (ActivityNotFoundException anfe) {
				openStore(appContext, "http://play.google.com/store/apps/details?id=");
			}
		}
	}
	
	/**
	 * The package name is appended to the base URL.
	 */
	private static void openStore(Context context, String baseUrl) throws ActivityNotFoundException {
		Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + "com.calnorel.edu"));
		// The application context is not an Activity, so starting an activity from it requires a
		// new task.
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(storeIntent);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog to prompt the user to upgrade.
	 *
	 * @return true if this device supports Google Play Services.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// Recoverable errors prompt the user; unrecoverable ones close the activity. Both
				// return false so the caller stops its set-up.
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				activity.finish();
			}
			return false;
		}
		return true;
	}
	
}
