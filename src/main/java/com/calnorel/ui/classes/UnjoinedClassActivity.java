/*
 * Shows a one-screen prompt asking the user to join a class and reports the choice to its caller
 * through the activity result. The join button returns RESULT_OK, while the close button finishes
 * with the default result. Each tap, and the screen's first display, sends an analytics event
 * labelled "join from class".
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

public class UnjoinedClassActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_unjoined_class);

        TextView tv = (TextView)(findViewById(R.id.get_updated));
        // Both symbols are built from Unicode code points with Character.toChars, which gives a
        // surrogate pair for a code point above 0xFFFF and a single char otherwise.
        tv.setText("Get updated when " + new String(Character.toChars(0x1F4DD)) + " new\n" +
                "materials are added and for\n" +
                new String(Character.toChars(0x2699)) +" easy access when you need it.");

        LinearLayout closeButton = (LinearLayout) findViewById(com.calnorel.edu.R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SbApplication) (SbApplication.getAppContext())).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close, "join from class", 0L);
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
            }
        });

        RelativeLayout addButton = (RelativeLayout) findViewById(R.id.join_class_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((SbApplication) (SbApplication.getAppContext())).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action, "join from class", 0L);
                setResult(RESULT_OK);
                finish();
            }
        });

        ((SbApplication) (SbApplication.getAppContext())).sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "join from class", 0L);
    }
}
