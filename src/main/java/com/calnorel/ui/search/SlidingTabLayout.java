/*
 * Builds and keeps a row of title tabs in step with a ViewPager. setViewPager clears the strip,
 * registers an internal page change listener on the pager and creates one clickable TextView per
 * adapter page. That listener then moves the indicator in the TabStrip, scrolls this view,
 * recolours titles and passes every event on to the optional outside listener. The strip's
 * selectedPosition drives title colours, while its indicatorPosition and offset drive the line, so
 * the two can differ mid-swipe. setDistributeEvenly must come before setViewPager, since tabs get
 * their layout params only when created.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tabs for a ViewPager: one tab per page, titled with the adapter's page titles. A line
 * under the tabs follows the pager as it scrolls, tapping a tab shows its page, and the strip
 * scrolls to keep the selected tab in view. The selected title takes the indicator colour, the
 * others a faded form of it.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TITLE_TEXT_SIZE_SP = 14;
    /**
     * Alpha out of 0xFF given to unselected titles, whose red, green and blue stay the same.
     */
    private static final int UNSELECTED_TITLE_ALPHA = 0xB0;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the strip to at least this view's width, so evenly distributed
        // tabs have width to share even when their titles are short.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Indicator colours, used by tab position in turn; one colour serves every tab.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        // Redrawing the line and recolouring the titles here lets colours change after the tabs
        // already exist.
        tabStrip.invalidate();
        updateTitleColors();
    }

    /**
     * With true the tabs share the width equally; otherwise each is as wide as its title.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read only while tabs are built, so it takes effect on the next setViewPager.
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Gets the pager's page change events; the strip listens to the pager itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Null is allowed; each place that forwards an event checks for it first.
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Clearing first means a repeat call, or a null pager, leaves no old tabs behind; with
        // null the strip stays empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // A pager with no adapter yet gets no tabs; calling setViewPager again after setting the
        // adapter fills the strip.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZE_SP);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Zero width with weight 1 makes the LinearLayout split all of its width equally
                // among the tabs.
                tabStrip.addView(tabView, new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));
            } else {
                tabStrip.addView(tabView);
            }
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Marks the pager's current page so its title is coloured as selected before any page
        // event arrives.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        updateTitleColors();
    }

    private void updateTitleColors() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Each title takes its tab's indicator colour; unselected ones keep its red, green and
            // blue but get alpha 0xB0, so white 0xFFFFFFFF becomes 0xB0FFFFFF.
            int color = tabStrip.colorAt(i);
            if (i != tabStrip.selectedPosition) {
                color = Color.argb(UNSELECTED_TITLE_ALPHA, Color.red(color), Color.green(color),
                        Color.blue(color));
            }
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Scrolls the strip so the tab at the given position, moved by offset pixels, is in view.
     */
    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Subtracting twice the tab padding leaves part of the tab before the target showing;
            // HorizontalScrollView clamps values past either end. At density 2 the padding is 32
            // px, so a tab whose left is 400 with offset 0 scrolls the strip to 336.
            scrollTo(tab.getLeft() + offset - dipsToPixels(TAB_PADDING_DIPS) * 2, 0);
        }
    }

    private int dipsToPixels(int dips) {
        // The cast truncates: 16 dip at density 1.5 gives 24 px, and 3 dip at 0.75 gives 2.
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions with no tab are ignored for drawing and scrolling but still forwarded
            // below.
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // positionOffset is the fraction of the way towards the next page, so the strip
                // scrolls by that share of the current tab's width: 0.5 with a 200 px tab shifts
                // it 100 px.
                scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap on a far tab moves the pager without a drag; the line jumps to it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // selectedPosition changes only here, so titles switch colour when a page is selected,
            // not while a drag is under way.
            tabStrip.selectedPosition = position;
            updateTitleColors();
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell an idle pager, whose line must jump, from a scroll
            // that already moves the line through onPageScrolled.
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Row of tab views that draws the indicator line under the selected tab, sliding it towards
     * the next tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        /**
         * Defaults to one white colour so colorAt has a value before setSelectedIndicatorColors is
         * called.
         */
        private int[] indicatorColors = {Color.WHITE};
        /**
         * Tab whose title is shown as selected; indicatorPosition and indicatorOffset instead say
         * where the line is drawn, the offset running from 0 towards 1 at the next tab.
         */
        private int selectedPosition;
        private int indicatorPosition;
        private float indicatorOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips its own onDraw by default; turning that off makes onDraw run so
            // the line is painted.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
        }

        int colorAt(int position) {
            // Cycles through the colours: with two colours, tab 3 uses the second one.
            return indicatorColors[position % indicatorColors.length];
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            indicatorPosition = position;
            indicatorOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(indicatorPosition);
            // Null when no tab sits at that position, such as in an empty strip, so nothing is
            // drawn.
            if (selected == null) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = colorAt(indicatorPosition);
            View next = getChildAt(indicatorPosition + 1);
            // Moves both edges and the colour part way to the next tab: at offset 0.25, from a tab
            // spanning 0 to 100 to one spanning 100 to 300, the line spans 25 to 150.
            if (indicatorOffset > 0f && next != null) {
                left += indicatorOffset * (next.getLeft() - left);
                right += indicatorOffset * (next.getRight() - right);
                color = blend(colorAt(indicatorPosition + 1), color, indicatorOffset);
            }
            indicatorPaint.setColor(color);
            // A band indicatorHeight pixels tall along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        private static int blend(int color1, int color2, float ratio) {
            // Mixes each channel, weighting color1 by ratio: at 0.25 a red of 200 in color1 and 0
            // in color2 gives 50. Alpha is dropped, so the result is opaque.
            float inverse = 1f - ratio;
            return Color.rgb(
                    (int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                    (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                    (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
        }
    }
}
