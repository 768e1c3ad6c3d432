/*
 * Shows a join-class prompt and records an analytics event for each way the user leaves it. On
 * creation it fills in the heading, wires the close and join controls, then logs a viewed event.
 * Close logs a close event and finishes with no result set. Join logs an action event and finishes
 * with RESULT_OK, so the caller can tell the two exits apart.
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

public class JoinClassActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_class);
        TextView uhOhTextView = (TextView) findViewById(R.id.uh_oh);
        // Character.toChars returns the UTF-16 chars for the code point (one or two of them), so
        // the String holds exactly that one character after the text.
        uhOhTextView.setText("Uh oh " + new String(Character.toChars(0x1F6A7)));

        LinearLayout closeLayout = (LinearLayout) findViewById(com.calnorel.edu.R.id.close_button);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SbApplication) SbApplication.getAppContext())
                        .sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS,
                                EventAction.clicked_prompt_close,
                                "no class joined", 0L);
                // No setResult call here, so the caller receives the activity's default canceled
                // result instead of RESULT_OK.
                finish();
            }
        });

        TextView joinClassButton = (TextView) findViewById(R.id.join_class_button);
        joinClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SbApplication) SbApplication.getAppContext())
                        .sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS,
                                EventAction.clicked_prompt_action,
                                "no class joined", 0L);
                setResult(RESULT_OK);
                finish();
            }
        });

        ((SbApplication) SbApplication.getAppContext())
                .sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS,
                        EventAction.viewed_prompt,
                        "no class joined", 0L);
    }
}
