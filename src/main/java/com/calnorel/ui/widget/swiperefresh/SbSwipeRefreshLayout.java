package com.calnorel.ui.widget.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * SwipeRefreshLayout whose content can be swapped: the views it is given are kept in one inner
 * frame, so removeAllViews followed by addView replaces the content while the refresh spinner
 * stays. A pull refreshes only when the shown list or scroll view inside is at its top.
 */
public class SbSwipeRefreshLayout extends SwipeRefreshLayout {
    private FrameLayout content;

    /**
     * Told when the user pulls to refresh; pass it to setOnRefreshListener.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public SbSwipeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public SbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        content = new FrameLayout(context);
        super.addView(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The spinner is added by the SwipeRefreshLayout constructor, before the frame exists.
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    @Override
    public void removeAllViews() {
        content.removeAllViews();
    }

    @Override
    public boolean canChildScrollUp() {
        return canScrollUp(content);
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView)
                && !(view instanceof ScrollView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
