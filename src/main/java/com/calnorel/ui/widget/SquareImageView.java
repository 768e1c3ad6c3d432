/*
 * Image view that can force a square size, taking the side length from either its width or its
 * height as chosen by two XML attributes. With neither attribute set, it measures like an ordinary
 * image view.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calnorel.R;

public class SquareImageView extends ImageView {

    /**
     * These flags are set only from XML, so the one-argument constructor leaves both false.
     */
    private boolean squareFromHeight = false;
    private boolean squareFromWidth = false;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getCustomAttributes(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getCustomAttributes(context, attrs);
    }

    private void getCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
        if (a != null) {
            // Reads by index into the SquareImageView styleable array, and each flag defaults to
            // false when its attribute is absent.
            squareFromHeight = a.getBoolean(0, false);
            squareFromWidth = a.getBoolean(1, false);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largestMeasuredSize = 0;

        if (squareFromWidth || squareFromHeight) {
            // Width wins when both flags are set. getDefaultSize uses the spec's size for EXACTLY
            // or AT_MOST and the suggested minimum for UNSPECIFIED.
            if (squareFromWidth)
                largestMeasuredSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            else
                largestMeasuredSize = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(largestMeasuredSize, largestMeasuredSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
