/*
 * Picks an ImageHandler for the running device. It logs build properties, then tests the model
 * name, then the Device value held by the application object, then the SDK level, and returns the
 * first match. If nothing matches it returns the generic handler.
 */
package com.calnorel.image;

import android.app.Activity;
import android.os.Build;

import com.calnorel.SbApplication;
import com.calnorel.keyconstant.Device;
import com.calnorel.util.Log;

public class ImageHandlerFactory {

	private static final String TAG = ImageHandlerFactory.class.getSimpleName();

	public static ImageHandler getHandler(Activity activity){
		Log.i(TAG, Build.MODEL);
		// Assumes that the application context is SbApplication; any other type makes this cast
		// throw ClassCastException.
		Log.i(TAG, ((SbApplication)activity.getApplicationContext()).getDevice().toString());
		Log.i(TAG, Build.PRODUCT);
		Log.i(TAG, Build.ID);
		Log.i(TAG, Build.BRAND);
		Log.i(TAG, Build.DEVICE);
		Log.i(TAG, Build.MANUFACTURER);
		Log.i(TAG, Build.FINGERPRINT);
		Log.i(TAG, Build.ID);
		Log.i(TAG, Build.TYPE);
		Log.i(TAG, Build.VERSION.SDK);

		// The order of the checks decides ties: a model match wins over the Device checks, and a
		// Device match on API 15 still gets its own handler rather than the API-level one.
		if(Build.MODEL.equalsIgnoreCase("DroidX")){
			return new MotorolaDroidImageHandler(activity);
		}else if(Device.GALAXY_TAB_10_1.equals(((SbApplication)activity.getApplicationContext()).getDevice())){
			return new SamsungImageHandler(activity);
		}else if(Device.NEXUS_ONE.equals(((SbApplication)activity.getApplicationContext()).getDevice())){
			return new NexusOneImageHandler(activity);
		}else if(Build.VERSION.SDK_INT > 8){
			return new GingerBreadImageHandler(activity);
		}
		return new GenericImageHandler(activity);
	}

}
