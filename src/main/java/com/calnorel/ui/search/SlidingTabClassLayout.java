package com.calnorel.ui.search;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the class and textbook pages; it works as {@link SlidingTabLayout}.
 */
public class SlidingTabClassLayout extends SlidingTabLayout {

    public SlidingTabClassLayout(Context context) {
        super(context);
    }

    public SlidingTabClassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabClassLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
