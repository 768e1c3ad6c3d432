/*
 * Builds one colored bar per card: a vertical LinearLayout whose id is the card id, holding a
 * single child view of the given height filled with the color of the segment's type. Segment pairs
 * a card id with a type that can be changed. Only the three-argument constructor creates the child
 * view, which convertView then recolors and re-ids so an existing bar can show another segment.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnorel.R;

import java.io.Serializable;

/**
 * A colored bar showing the state of one card. Takes a {@link com.calnorel.ui.widget.ScoreAdapterView.Segment}
 * as well as a height.
 */
public class ScoreAdapterView extends LinearLayout {

    private static final int SCORE_VIEW_ID = 1;

    public enum SegmentType {
        /**
         * Each type stores a color resource id, which is resolved to an actual color only when a
         * bar is painted.
         */
        INACTIVE(R.color.gray100), ACTIVE(R.color.white), RIGHT(R.color.green), WRONG(R.color.red);

        private int resourceColor;

        SegmentType(int resourceColor) {
            this.resourceColor = resourceColor;
        }

        public int getResourceColor() {
            return resourceColor;
        }
    }

    public static class Segment implements Serializable {
        private static final long serialVersionUID = 4572591746805521363L;
        private SegmentType type;
        private int cardId;

        public Segment(int cardId, SegmentType type) {
            this.cardId = cardId;
            this.type = type;
        }

        public int getCardId() {
            return cardId;
        }

        public SegmentType getType() {
            return type;
        }

        public void setType(SegmentType type) {
            this.type = type;
        }
    }

    private View view;

    public ScoreAdapterView(Context context) {
        super(context);
    }

    public ScoreAdapterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ScoreAdapterView(Context context, Segment segment, int height) {
        super(context);
        // Because the bar takes the card id as its view id, a parent can look up the bar for a
        // card by that id.
        setId(segment.getCardId());
        setOrientation(VERTICAL);
        view = new View(context);
        view.setId(SCORE_VIEW_ID);
        view.setBackgroundColor(getResources().getColor(segment.getType().getResourceColor()));
        // The child fills the bar's width, and its height is the caller's value in pixels.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void convertView(Segment segment) {
        setId(segment.getCardId());
        view.setBackgroundColor(getResources().getColor(segment.getType().getResourceColor()));
    }
}
