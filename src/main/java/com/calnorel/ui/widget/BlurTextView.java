/*
 * Draws the text view normally, then paints a blurred copy of its text on top. The text is
 * shortened to fit the canvas width and drawn with a shared blur-filtered paint onto a new bitmap,
 * and that bitmap is laid over the canvas.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calnorel.util.StringUtils;

/**
 * Text view that draws a blurred copy of its text over itself.
 */
public class BlurTextView extends AppCompatTextView {

    private final static String TAG = BlurTextView.class.getSimpleName();

    /**
     * The paint is static and shared by every instance, so draw resets its color and text size
     * before each use.
     */
    private static final Paint blurPaint = new Paint();
    static {
        blurPaint.setMaskFilter(new BlurMaskFilter(7.0f, BlurMaskFilter.Blur.NORMAL));
    }


    public BlurTextView(Context context) {
        super(context);
    }

    public BlurTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BlurTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        final String text = truncateToFit(getText(), canvas.getWidth());
        // A new bitmap the size of the whole canvas is allocated on every draw.
        final Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        blurPaint.setColor(getCurrentTextColor());
        blurPaint.setTextSize(getTextSize());
        // The baseline is the top padding plus the text size, so only a single line, starting at
        // the left padding, is blurred.
        c.drawText(text, 0, text.length(),
                getPaddingLeft(), getPaddingTop() + getTextSize(), blurPaint);
        canvas.drawBitmap(b, 0, 0, null);
    }

    private String truncateToFit(CharSequence text, int width) {
        return truncateToFit(text.toString(), width);
    }

    private String truncateToFit(String fullText, int width) {
        if (StringUtils.isNullOrEmpty(fullText)) {
            return fullText;
        }
        final float strWidth = getPaint().measureText(fullText);
        if (strWidth <= width) {
            return fullText;
        } else {
            // This assumes all characters are the same width. For example, 20 characters measuring
            // 200 px with a width of 100 give charWidth 10 and numChars 10, so 7 characters plus
            // "..." are kept. A width below four average characters keeps only the "...".
            final float charWidth = strWidth / fullText.length();
            final int numChars = (int) (width / charWidth);
            return fullText.substring(0, Math.max(0, numChars - 3)) + "...";
        }
    }
}
