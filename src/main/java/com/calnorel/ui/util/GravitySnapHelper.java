/*
 * Picks which RecyclerView child to snap to and how far to scroll so its edge meets the list's
 * padded start or end. findSnapView takes the visible child nearest the chosen edge, and
 * calculateDistanceToFinalSnap returns the signed gap between them. Both choose the edge through
 * snapsToStartHorizontally or a check for TOP, using OrientationHelpers cached per layout manager.
 */
package com.calnorel.ui.util;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * LinearSnapHelper that lines the snapped item up with an edge of the RecyclerView instead of
 * its centre: Gravity.START or Gravity.END for horizontal lists, Gravity.TOP or Gravity.BOTTOM
 * for vertical ones. START and END follow the layout direction.
 */
public class GravitySnapHelper extends LinearSnapHelper {
    private final int gravity;
    /**
     * Stays false until attached to a non-null RecyclerView.
     */
    private boolean isRtl;
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null) {
            // Read once when attaching, so a later change of layout direction is not picked up.
            isRtl = ViewCompat.getLayoutDirection(recyclerView) == ViewCompat.LAYOUT_DIRECTION_RTL;
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager,
            View targetView) {
        // Index 0 holds the x distance and index 1 the y distance; an axis the manager cannot
        // scroll stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToEdge(targetView, getHorizontalHelper(layoutManager),
                    snapsToStartHorizontally());
        }
        if (layoutManager.canScrollVertically()) {
            // Any gravity other than TOP lines up bottoms.
            out[1] = distanceToEdge(targetView, getVerticalHelper(layoutManager),
                    gravity == Gravity.TOP);
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollHorizontally()) {
            return findClosestToEdge(layoutManager, getHorizontalHelper(layoutManager),
                    snapsToStartHorizontally());
        }
        if (layoutManager.canScrollVertically()) {
            return findClosestToEdge(layoutManager, getVerticalHelper(layoutManager),
                    gravity == Gravity.TOP);
        }
        // Null means there is nothing to snap to.
        return null;
    }

    private boolean snapsToStartHorizontally() {
        // START in left-to-right or END in right-to-left aligns with the left padded edge; the
        // other pairs use the right one. Any value other than START counts as END here.
        return (gravity == Gravity.START) != isRtl;
    }

    private static int distanceToEdge(View view, OrientationHelper helper, boolean toStart) {
        if (toStart) {
            // Positive when the view lies past the edge: a child starting at 130 with 16 px of
            // padding gives 114, so the list scrolls 114 px forward.
            return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
        }
        return helper.getDecoratedEnd(view) - helper.getEndAfterPadding();
    }

    private static View findClosestToEdge(RecyclerView.LayoutManager layoutManager,
            OrientationHelper helper, boolean toStart) {
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The absolute value lets children on either side of the edge compete; on a tie the
            // earlier child is kept.
            int distance = Math.abs(distanceToEdge(child, helper, toStart));
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when a different layout manager is passed, so distances are never measured with
        // a helper for another manager.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
