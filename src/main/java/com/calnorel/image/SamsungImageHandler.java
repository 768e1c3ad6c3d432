/*
 * Handler for the GALAXY_TAB_10_1 Device value; it keeps the base gallery intent and content
 * values and only repeats EXTRA_OUTPUT on the camera intent.
 */
package com.calnorel.image;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class SamsungImageHandler extends AbstractImageHandler{
    
    public SamsungImageHandler(Activity activity) {
        super(activity);
    }

    @Override
    public Intent prepareCameraImageIntent() throws Exception {
        Intent intent = super.prepareCameraImageIntent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        return intent;
    }

    @Override
    public void clearImageUrl() {
        super.clearImageUrl();
    }

}
