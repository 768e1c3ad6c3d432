package com.calnorel.ui.widget.bottomsheet2;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets each of several RecyclerViews inside one bottom sheet scroll: add the lists with
 * addControl, then call create to hand them to the sheet's {@link BottomSheetBehaviorv2}.
 */
public class BottomSheetBehaviorRecyclerManager {
    private final CoordinatorLayout parent;
    private final BottomSheetBehaviorv2<?> behavior;
    private final View bottomSheet;
    private final List<View> controls = new ArrayList<View>();

    public BottomSheetBehaviorRecyclerManager(CoordinatorLayout parent,
            BottomSheetBehaviorv2<?> behavior, View bottomSheet) {
        this.parent = parent;
        this.behavior = behavior;
        this.bottomSheet = bottomSheet;
    }

    public void addControl(RecyclerView control) {
        controls.add(control);
    }

    public void create() {
        behavior.setManager(this);
    }

    /**
     * The shown list under the given point of the coordinator layout, or null when the point is
     * outside the sheet or on no list.
     */
    View findControlUnder(int x, int y) {
        if (!parent.isPointInChildBounds(bottomSheet, x, y)) {
            return null;
        }
        for (View control : controls) {
            if (control.isShown() && parent.isPointInChildBounds(control, x, y)) {
                return control;
            }
        }
        return null;
    }
}
