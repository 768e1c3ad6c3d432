/*
 * Adds no behaviour to SbPreference; binding only delegates, so it renders the same title and
 * summary row.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SbSubscriptionsLinkPreference extends SbPreference {

    public SbSubscriptionsLinkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
    }
}
