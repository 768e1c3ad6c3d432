package com.calnorel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewFlipper that can also be told which child to show by the child itself.
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given child. A view that is not a child of this flipper is ignored.
     */
    public void setDisplayedChild(View child) {
        int index = indexOfChild(child);
        if (index >= 0) {
            setDisplayedChild(index);
        }
    }
}
