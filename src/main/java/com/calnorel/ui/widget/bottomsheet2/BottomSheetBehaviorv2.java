package com.calnorel.ui.widget.bottomsheet2;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnorel.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * BottomSheetBehavior for a sheet holding several scrolling lists. The stock behavior only lets
 * the first scrolling view it finds in the sheet scroll; this one hands that role, at each touch
 * down, to the list a {@link BottomSheetBehaviorRecyclerManager} finds under the finger.
 * Declare it on the sheet with app:layout_behavior and the full class name.
 */
public class BottomSheetBehaviorv2<V extends View> extends BottomSheetBehavior<V> {
    private static final String TAG = "BottomSheetBehaviorv2";

    /**
     * The stock behavior's reference to its scrolling child (support library 28). It has no
     * setter, so it is set through reflection.
     */
    private static final Field NESTED_SCROLLING_CHILD_REF = findNestedScrollingChildField();

    private BottomSheetBehaviorRecyclerManager manager;
    private WeakReference<View> activeScrollingChild;

    public BottomSheetBehaviorv2() {
        super();
    }

    public BottomSheetBehaviorv2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behavior of the given sheet, which must be declared as a BottomSheetBehaviorv2.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorv2<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehaviorv2)) {
            throw new IllegalArgumentException(
                    "The view is not associated with BottomSheetBehaviorv2");
        }
        return (BottomSheetBehaviorv2<V>) behavior;
    }

    void setManager(BottomSheetBehaviorRecyclerManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // The stock layout resets the scrolling child to the first one in the sheet.
        applyActiveScrollingChild();
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && manager != null) {
            View touched = manager.findControlUnder((int) event.getX(), (int) event.getY());
            if (touched != null) {
                activeScrollingChild = new WeakReference<View>(touched);
                applyActiveScrollingChild();
            }
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    private void applyActiveScrollingChild() {
        View active = activeScrollingChild != null ? activeScrollingChild.get() : null;
        if (active == null || NESTED_SCROLLING_CHILD_REF == null) {
            return;
        }
        try {
            NESTED_SCROLLING_CHILD_REF.set(this, new WeakReference<View>(active));
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Cannot set the scrolling child", e);
        }
    }

    private static Field findNestedScrollingChildField() {
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "BottomSheetBehavior has no nestedScrollingChildRef", e);
            return null;
        }
    }

    /**
     * Callback for sheet state changes and sliding, passed to setBottomSheetCallback.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }
}
