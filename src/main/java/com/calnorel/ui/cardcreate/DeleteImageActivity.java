/*
 * Shows the image whose URL arrives in the THUMBNAIL intent extra and offers two buttons: OK
 * closes the screen without setting a result, while Delete finishes with RESULT_OK and a true
 * IMAGE_DELETE extra. The calling activity learns of a deletion only through that activity result.
 */
package com.calnorel.ui.cardcreate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnorel.R;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

public class DeleteImageActivity extends SbAbstractActivity {
    private static final String TAG = DeleteImageActivity.class.getSimpleName();
    private Button okButton, deleteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        ImageView cardImageView = (ImageView)findViewById(R.id.image);
        okButton = (Button)findViewById(R.id.ok);
        deleteButton = (Button)findViewById(R.id.delete);

        // The extra may be absent; a null or empty URL leaves the image view unfilled and only
        // logs a warning.
        final String imageURL = getIntent().getStringExtra("THUMBNAIL");

        if (!StringUtils.isNullOrEmpty(imageURL)) {
        	 ImageLoader.getInstance().displayImage(imageURL, cardImageView);
        } else {
            Log.w(TAG, "Null Bitmap.");
        }

        // Listeners are attached only after the buttons have been looked up above, because they
        // use the okButton and deleteButton fields.
        addClickListeners();
    }

    private void addClickListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("IMAGE_DELETE", true);
                // The result has to be set before finish() so that it reaches the calling
                // activity.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
