/*
 * Builds the camera and gallery intents that the device-specific handlers share, and owns the
 * capture Uri they put into EXTRA_OUTPUT. getImageCaptureUri creates a temporary .jpg in the media
 * output directory on first use and caches its file Uri in mImageCaptureUri. Later intents reuse
 * that one file until clearImageUrl resets the field. Subclasses call the prepare methods through
 * super and then read the cached field directly.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnorel.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AbstractImageHandler implements ImageHandler{
    /**
     * Package-visible so that subclasses can read it after calling super; it is null until
     * getImageCaptureUri first succeeds.
     */
    Uri mImageCaptureUri;
    private Activity activity;

    AbstractImageHandler(Activity activity){
        this.activity = activity;
    }

    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        // Creates the capture Uri up front; on failure the error is passed to the caller
        try{
            getImageCaptureUri();
        }catch(Exception e){
            // Wrapping keeps the original cause while giving callers a single IOException message.
            throw new IOException("Could not create image capture file", e);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }

    @Override
    public Intent prepareGalleryImageIntent() throws Exception {
        try{
            // Unlike the camera path, a failure to create the file is dropped here, so the intent
            // is still built and EXTRA_OUTPUT may hold null.
            getImageCaptureUri();
        }catch(Exception ignore){ }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }
    protected Intent getGalleryIntent(){
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public ContentValues getContentValues() {
        // The title comes from the current epoch milliseconds; for example, a clock reading of 42
        // gives /sb-42.jpg.
        String fileName = "/sb-" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture for Calnorel flashcard " +
                System.currentTimeMillis());
        return values;
    }

    @Override
    public Uri getImageCaptureUri() throws Exception{
        // Only the first call creates a file, and later calls return the cached Uri; a fresh file
        // needs clearImageUrl first.
        if(mImageCaptureUri==null){
            mImageCaptureUri = Uri.fromFile(createImageFile());
        }
        return mImageCaptureUri;
    }
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile adds a random part between the prefix and the suffix, so two calls in the
        // same second still get distinct files; it throws IOException if the directory cannot be
        // written.
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            MediaUtils.getMediaOutputDirectory(activity)      /* directory */
        );

        return image;
    }

    @Override
    public String getReturnedImage() throws Exception {
        return null;
    }

    @Override
    public void clearImageUrl() {
        // Drops only the reference; a file that was already created stays in the output directory.
        mImageCaptureUri = null;
    }
}
