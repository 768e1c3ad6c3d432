package com.calnorel.ui.quiz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of quiz questions whose swiping can be turned off, either fully or only towards the
 * previous questions. Pages can still be changed with setCurrentItem.
 */
public class QuizViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private boolean leftPagingEnabled = true;
    private float downX;

    public QuizViewPager(Context context) {
        super(context);
    }

    public QuizViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * With false, a swipe back to the previous question is ignored.
     */
    public void setLeftPagingEnabled(boolean enabled) {
        leftPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !isSwipeBlocked(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isSwipeBlocked(event) && super.onTouchEvent(event);
    }

    private boolean isSwipeBlocked(MotionEvent event) {
        if (!pagingEnabled) {
            return true;
        }
        if (leftPagingEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            return false;
        }
        // A finger moving right drags the previous page in.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getX() > downX;
    }
}
