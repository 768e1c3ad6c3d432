// Stand-in for HListView (it.sephiroth.android.library.widget.HListView), which can't be had: a
// ListView laid out left to right. Items come from a ListAdapter (convert views are reused per
// view type), header and footer views sit before and after them, positions count the headers as
// ListView does, and child 0 is the first visible item. It scrolls by smoothScrollBy and
// setSelectionFromLeft (no drag scrolling: nothing here needs it).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public class HListView extends AbsHListView {

    private ListAdapter mAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    /** Views scrolled out of sight, by item view type, to be handed back as convert views. */
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();

    /** List position of child 0. */
    private int mFirstPosition;
    /** Position (or -1) and left edge of child 0 at the next full layout. */
    private int mPendingPosition = -1;
    private int mPendingLeft;
    private boolean mNeedsFullLayout = true;
    private boolean mDataChanged;
    private int mDividerWidth;

    private final OverScroller mScroller;
    private int mLastScrollX;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int dx = x - mLastScrollX;
            mLastScrollX = x;
            boolean moved = scrollListBy(dx);
            if (more && moved && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                mScroller.abortAnimation();
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        dataChanged();
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        dataChanged();
    }

    /** Gap between items, in pixels. */
    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mScrap.clear();
        mFirstPosition = 0;
        mPendingPosition = -1;
        mPendingLeft = getPaddingLeft();
        mNeedsFullLayout = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return mHeaderViews.size() + (mAdapter != null ? mAdapter.getCount() : 0) + mFooterViews.size();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mPendingPosition >= 0 ? mPendingPosition : mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /** Puts the item at position x pixels from the list's left edge. */
    public void setSelectionFromLeft(int position, int x) {
        mScroller.abortAnimation();
        removeCallbacks(mScrollStep);
        mPendingPosition = Math.max(0, Math.min(position, getCount() - 1));
        mPendingLeft = getPaddingLeft() + x;
        mNeedsFullLayout = true;
        requestLayout();
        invalidate();
    }

    /** Scrolls the items distance pixels to the left (right when negative) over duration ms. */
    public void smoothScrollBy(int distance, int duration) {
        removeCallbacks(mScrollStep);
        mScroller.startScroll(0, 0, distance, 0, duration);
        mLastScrollX = 0;
        reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(mScrollStep);
    }

    private void dataChanged() {
        if (getChildCount() > 0 && !mNeedsFullLayout) {
            mPendingLeft = getChildAt(0).getLeft();
        }
        mDataChanged = true;
        mNeedsFullLayout = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // As tall as the first item, like a wrapping ListView is as wide as its first item.
            int wanted = getPaddingTop() + getPaddingBottom();
            if (mAdapter != null && getCount() > 0) {
                View child = getChildCount() > 0 ? getChildAt(0) : obtainView(0);
                int available = heightMode == MeasureSpec.AT_MOST
                        ? height - getPaddingTop() - getPaddingBottom() : 0;
                measureWithin(child, width, available, heightMode);
                wanted += child.getMeasuredHeight();
                if (child.getParent() == null) {
                    recycle(child, 0);
                }
            }
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int left;
        if (mNeedsFullLayout) {
            left = mPendingLeft;
            if (mDataChanged) {
                // the old views may no longer match their positions' view types
                mScrap.clear();
            } else {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    recycle(getChildAt(i), mFirstPosition + i);
                }
            }
            removeAllViewsInLayout();
            if (mPendingPosition >= 0) {
                mFirstPosition = mPendingPosition;
                mPendingPosition = -1;
            }
            mFirstPosition = Math.max(0, Math.min(mFirstPosition, getCount() - 1));
            mNeedsFullLayout = false;
            mDataChanged = false;
        } else {
            left = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
        }
        // lay the children kept out again (their sizes may have changed) from left
        int x = left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureItem(child);
            place(child, x);
            x = child.getRight() + mDividerWidth;
        }
        if (getChildCount() == 0 && getCount() > 0) {
            addItem(mFirstPosition, getChildCount(), left, true);
        }
        fillAndTrim();
        invokeOnItemScrollListener();
    }

    /**
     * Moves the items dx pixels left (right when negative), stopping at the ends. Returns false
     * when an end stopped it.
     */
    private boolean scrollListBy(int dx) {
        if (getChildCount() == 0 || dx == 0) {
            return getChildCount() > 0;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-dx);
        }
        int corrected = fillAndTrim();
        invokeOnItemScrollListener();
        invalidate();
        return corrected == 0;
    }

    /**
     * Drops children out of sight, adds the ones coming into sight, and shifts everything back
     * when an end of the list has been pulled past the list's edge. Returns the shift.
     */
    private int fillAndTrim() {
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        trim(start, end);
        fill(start, end);
        trim(start, end);
        int shift = 0;
        int count = getCount();
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            View last = getChildAt(getChildCount() - 1);
            if (mFirstPosition + getChildCount() == count && last.getRight() < end
                    && (mFirstPosition > 0 || first.getLeft() < start)) {
                // the last item is in and there is room after it: pull the items right
                shift = end - last.getRight();
                if (mFirstPosition == 0) {
                    shift = Math.min(shift, start - first.getLeft());
                }
            } else if (mFirstPosition == 0 && first.getLeft() > start) {
                // the first item is pulled past the left edge: push the items left
                shift = start - first.getLeft();
            }
            if (shift != 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(shift);
                }
                fill(start, end);
                trim(start, end);
            }
        }
        return shift;
    }

    private void trim(int start, int end) {
        while (getChildCount() > 1 && getChildAt(0).getRight() <= start) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            recycle(child, mFirstPosition);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
            int index = getChildCount() - 1;
            View child = getChildAt(index);
            removeViewInLayout(child);
            recycle(child, mFirstPosition + index);
        }
    }

    private void fill(int start, int end) {
        int count = getCount();
        while (getChildCount() > 0 && mFirstPosition + getChildCount() < count) {
            View last = getChildAt(getChildCount() - 1);
            if (last.getRight() + mDividerWidth >= end) {
                break;
            }
            addItem(mFirstPosition + getChildCount(), getChildCount(), last.getRight() + mDividerWidth, true);
        }
        while (getChildCount() > 0 && mFirstPosition > 0) {
            View first = getChildAt(0);
            if (first.getLeft() - mDividerWidth <= start) {
                break;
            }
            mFirstPosition--;
            addItem(mFirstPosition, 0, first.getLeft() - mDividerWidth, false);
        }
    }

    /** Adds the view for position at index, its left edge at x (its right edge when !fromLeft). */
    private void addItem(int position, int index, int x, boolean fromLeft) {
        View child = obtainView(position);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child);
        place(child, fromLeft ? x : x - child.getMeasuredWidth());
    }

    private void measureItem(View child) {
        measureWithin(child, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
    }

    private void place(View child, int left) {
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private void measureWithin(View child, int availableWidth, int availableHeight, int heightMode) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(Math.max(availableWidth, 0), MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(availableHeight, 0), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(availableHeight, 0), MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    /**
     * The header, item or footer view for a list position. A header or footer already on screen
     * (one view used as both) is stood in for by an empty view of its size.
     */
    private View obtainView(int position) {
        int headers = mHeaderViews.size();
        int items = mAdapter != null ? mAdapter.getCount() : 0;
        if (position < headers) {
            return fixedView(mHeaderViews.get(position));
        }
        if (position < headers + items) {
            int item = position - headers;
            int type = mAdapter.getItemViewType(item);
            View convertView = null;
            if (type != Adapter.IGNORE_ITEM_VIEW_TYPE) {
                ArrayList<View> scrap = mScrap.get(type);
                if (scrap != null && !scrap.isEmpty()) {
                    convertView = scrap.remove(scrap.size() - 1);
                }
            }
            return mAdapter.getView(item, convertView, this);
        }
        return fixedView(mFooterViews.get(position - headers - items));
    }

    private View fixedView(View view) {
        if (view.getParent() == null) {
            return view;
        }
        View placeholder = new View(getContext());
        placeholder.setLayoutParams(view.getLayoutParams());
        return placeholder;
    }

    /** Keeps an item view that left the screen for reuse; header, footer and stand-in views are dropped. */
    private void recycle(View child, int position) {
        int item = position - mHeaderViews.size();
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount()
                || mHeaderViews.contains(child) || mFooterViews.contains(child)) {
            return;
        }
        int type = mAdapter.getItemViewType(item);
        if (type == Adapter.IGNORE_ITEM_VIEW_TYPE) {
            return;
        }
        ArrayList<View> scrap = mScrap.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrap.put(type, scrap);
        }
        scrap.add(child);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollStep);
        super.onDetachedFromWindow();
    }
}
