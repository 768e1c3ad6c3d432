package com.calnorel.image;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

/**
* ImageHandler provides the intents for getting an image from the gallery or from the camera,
* and the location where a captured image is stored.
*/
public interface ImageHandler {
	/**
	 * Return an {@link android.content.Intent Intent} to start
	 * the user's native camera or video capture app.
	 */
	public Intent prepareCameraImageIntent() throws Exception;
	/**
	 * Return an {@link android.content.Intent Intent} to start
	 * the user's native gallery / photos app.
	 */
	public Intent prepareGalleryImageIntent() throws Exception;
	public ContentValues getContentValues();
	public Uri getImageCaptureUri() throws Exception;
	public String getReturnedImage() throws Exception;

	public void clearImageUrl();
}
