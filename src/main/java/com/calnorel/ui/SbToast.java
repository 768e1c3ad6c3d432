/*
 * Builds a Toast whose view is inflated from the sb_toast layout, with the given text, duration
 * and gravity applied.
 */
package com.calnorel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;

/**
 * A toast with a custom layout.
 *
 */
public class SbToast extends Toast {

    public SbToast(Context context, ViewGroup container,
                   CharSequence text, int duration, int gravity) {
        super(context);

        // With a non-null container, inflate attaches the layout to it and returns the container
        // itself, so both the lookup and setView use it.
        View layout = LayoutInflater.from(context)
            .inflate(R.layout.sb_toast, container);

        TextView textView = (TextView) layout.findViewById(R.id.toastText);
        textView.setText(text);

        setDuration(duration);
        setGravity(gravity, 0, 0);
        setView(layout);
    }

}
