package com.calnorel.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.calnorel.util.StringUtils;

/**
 * TextView that shrinks its text until it fits the space it was given, down to a minimum size.
 * The size set in the layout is the largest used; each new text starts again from it.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 12;

    private float maxTextSize;
    private float minTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
    }

    /**
     * Shows HTML that may hold lists or block quotes, which Html.fromHtml does not render.
     */
    public void setTextFromHtml(String html) {
        setText(StringUtils.setTextFromHtml(html));
    }

    /**
     * The size is worked out from the space offered, always starting from the largest size, so the
     * result depends only on the text and that space. An unbounded width or height (for example
     * inside a ScrollView) leaves the largest size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float size = fittingTextSize(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            if (size != getTextSize()) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Finds the largest size between the minimum and the maximum whose wrapped text is no taller
     * than the available height.
     */
    private float fittingTextSize(int width, int height) {
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (availableWidth <= 0 || availableHeight <= 0 || TextUtils.isEmpty(text)) {
            return maxTextSize;
        }

        TextPaint paint = new TextPaint(getPaint());
        if (textHeight(text, paint, availableWidth, maxTextSize) <= availableHeight) {
            return maxTextSize;
        }
        float low = minTextSize;
        float high = maxTextSize;
        while (high - low > 0.5f) {
            float mid = (low + high) / 2;
            if (textHeight(text, paint, availableWidth, mid) > availableHeight) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return low;
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
