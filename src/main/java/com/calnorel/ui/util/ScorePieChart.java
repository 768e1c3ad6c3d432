package com.calnorel.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.calnorel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Donut chart of unstudied, incorrect and correct counts, drawn in that order as wedges starting
 * at angle 0.
 */
public class ScorePieChart extends ViewGroup {
    private static final String TAG = "ScorePieChart";

    private List<Item> mData = new ArrayList<Item>();
    private float mTotal = 0.0f;
    private float mWidthHeight = 0.0f;
    private float mPercentWhite = 0.0f;

    RectF mBounds;

    private Paint mPiePaint;
    private RectF mPieBounds = new RectF();
    private Paint whitePaint = new Paint();

    private float mHighlightStrength = 1.0f;
    private int mPieRotation;

    private PointF mPivot = new PointF();

    public ScorePieChart(Context context) {
        super(context);
    }

    public ScorePieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialize the score pie chart with the values corresponding to
     * unstudied words, incorrect answers for studied words and correct answers.
     *
     * @param corrects the number of correctly answered words.
     * @param incorrects the number of incorrectly answered words.
     * @param unstudied the number of unstudied words.
     * @param widthHeight the width and height of the pie, in pixels.
     * @param percentWhite the percentage of the pie, as a decimal, that should be
     *                     filled with white.  This makes it look like a donut.
     */
    public void init(int corrects, int incorrects, int unstudied, float widthHeight, float percentWhite) {
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mWidthHeight = widthHeight;
        mPercentWhite = percentWhite;
        // color info for unstudied words
        int unstudiedColor = getResources().getColor(R.color.gray215);
        int incorrectStudyColor = getResources().getColor(R.color.red_secondary);
        int correctStudyColor = getResources().getColor(R.color.green_secondary);

        mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPiePaint.setStyle(Paint.Style.FILL);

        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        // The pie is drawn in a square of widthHeight pixels from the top-left corner, with the
        // rotation pivot at its centre.
        mBounds = new RectF(0, 0, widthHeight, widthHeight);
        // Rotating by -90 moves angle 0 from the right-hand side to the top.
        mPieRotation = -90;
        float pivot = widthHeight/2;
        setPivot(pivot, pivot);
        addItem("unstudied", (float) unstudied, unstudiedColor);
        addItem("incorrects", (float) incorrects, incorrectStudyColor);
        addItem("corrects", (float) corrects, correctStudyColor);

        // Angles are cumulative and rounded at each end. For counts 1, 1 and 2, the total is 4 and
        // the wedges are 0-90, 90-180 and 180-360. For 1, 1 and 1 they are 0-120, 120-240 and
        // 240-360.
        int currentAngle = 0;
        for (Item item : mData) {
            item.mStartAngle = currentAngle;
            item.mEndAngle = Math.round( currentAngle + (item.mValue * 360)/mTotal);
            currentAngle = item.mEndAngle;
            item.mShader = new SweepGradient( mPieBounds.width()/2, mPieBounds.height()/2,
                    // Create a 'sharp' gradient by providing color stops at the start/end angles.
                    new int[] {
                            item.mHighlight,
                            item.mHighlight,
                            item.mColor,
                            item.mColor
                    },
                    new float[] {
                            0.0f,
                            (360 - item.mEndAngle)/360.0f,
                            (360 - item.mStartAngle)/360.0f,
                            1.0f
                    });
        }

        // setRotation only exists from Honeycomb on, so older devices just redraw without
        // rotating.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setRotation(mPieRotation);
        } else {
            invalidate();
        }
    }

    /**
     * Returns the index of the new item. The highlight is the colour scaled by the highlight
     * strength, with each channel capped at 255; at strength 1.0 it equals the colour.
     */
    public int addItem(String label, float value, int color) {
        Item newItem = new Item();
        newItem.mLabel = label;
        newItem.mColor = color;
        newItem.mValue = value;
        newItem.mHighlight = Color.argb(0xff,
                Math.min((int) (mHighlightStrength * Color.red(color)), 0xff),
                Math.min((int) (mHighlightStrength * Color.green(color)), 0xff),
                Math.min((int) (mHighlightStrength * Color.blue(color)), 0xff));

        mTotal += value;
        mData.add(newItem);
        return mData.size() - 1;
    }

    /**
     * The chart has no children, so there is nothing to lay out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Do nothing.
    }

    /**
     * Sets the pivot point for the rotation of the pie diagram.
     *
     * @param x the x pivot
     * @param y the y pivot
     */
    public void setPivot(float x, float y) {
        mPivot.x = x;
        mPivot.y = y;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPivotX(x);
            setPivotY(y);
        } else {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw each wedge from its start and end angle
        for (Item it : mData) {
            mPiePaint.setShader(it.mShader);
            // Rounding can leave the last wedge at 359, which would leave a one-degree gap.
            // Snapping it to 360 closes the circle.
            if (it.mEndAngle >= 359) {
                it.mEndAngle = 360; // make sure the arcs are all drawn
            }
            // The start is 360 minus the end angle and the sweep is clockwise, so each wedge
            // covers 360-end to 360-start.
            canvas.drawArc(mBounds, 360 - it.mEndAngle, it.mEndAngle - it.mStartAngle, true, mPiePaint);
        }
        // punch out the middle, centered
        canvas.drawCircle(mPivot.x, mPivot.y, mWidthHeight*mPercentWhite/2, whitePaint);
    }

    private class Item {
        public String mLabel;
        public float mValue;
        public int mStartAngle;
        public int mEndAngle;
        public int mColor;

        public int mHighlight;
        public Shader mShader;
    }
}
