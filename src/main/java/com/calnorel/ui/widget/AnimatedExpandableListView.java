package com.calnorel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ExpandableListView whose groups can open with their rows fading in and close after their rows
 * have faded out. It needs an {@link AnimatedExpandableListAdapter}.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final int ANIMATION_DURATION = 250; // in ms

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; its rows fade in as they are first laid out.
     *
     * @return true if the group was expanded by this call
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        if (adapter == null || isGroupExpanded(groupPosition)) {
            return expandGroup(groupPosition);
        }
        adapter.expandingGroups.add(groupPosition);
        boolean expanded = expandGroup(groupPosition);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.expandingGroups.remove(groupPosition);
            }
        }, ANIMATION_DURATION);
        return expanded;
    }

    /**
     * Fades out the group's visible rows, then collapses it.
     *
     * @return true if the group was expanded, and so is being collapsed
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        boolean animating = false;
        int firstVisible = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(firstVisible + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                getChildAt(i).animate().alpha(0f).setDuration(ANIMATION_DURATION);
                animating = true;
            }
        }
        if (animating) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapseGroup(groupPosition);
                }
            }, ANIMATION_DURATION);
        } else {
            collapseGroup(groupPosition);
        }
        return true;
    }

    /**
     * Adapter for this list. Subclasses give their child rows through getRealChildView and
     * getRealChildrenCount; this class adds the fading.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private final Set<Integer> expandingGroups = new HashSet<Integer>();

        public abstract View getRealChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView,
                    parent);
            // A recycled row may still be faded or fading.
            view.animate().cancel();
            if (expandingGroups.contains(groupPosition)) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(ANIMATION_DURATION);
            } else {
                view.setAlpha(1f);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
