/*
 * Handler chosen for API level 9 and above when no device-specific branch matches; every method
 * defers to the base class.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

public class GingerBreadImageHandler extends AbstractImageHandler{
    
    public GingerBreadImageHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void clearImageUrl() {
        super.clearImageUrl();
    }

    @Override
    public Intent prepareGalleryImageIntent() throws Exception {
        return super.prepareGalleryImageIntent();
    }
    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        Intent intent = super.prepareCameraImageIntent();
        // Overwrites EXTRA_OUTPUT with the identical Uri that the base call cached.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }

    @Override
    public ContentValues getContentValues() {
        return super.getContentValues();
    }
}
