/*
 * Handler for the NEXUS_ONE Device value; both of its intents carry an extra crop entry on top of
 * the base settings.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

public class NexusOneImageHandler extends AbstractImageHandler{
    
    public NexusOneImageHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void clearImageUrl() {
        super.clearImageUrl();
    }

    @Override
    public Intent prepareGalleryImageIntent() throws Exception {
        Intent intent = super.prepareGalleryImageIntent();
        intent.putExtra("crop","true");
        return intent;
    }
    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        Intent intent = super.prepareCameraImageIntent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // The same string crop extra as on the gallery path, added after EXTRA_OUTPUT.
        intent.putExtra("crop","true");
        return intent;
    }

    @Override
    public ContentValues getContentValues() {
        return super.getContentValues();
    }
}
