/*
 * Opens a picture full screen in a dialog when tapped and lets the user zoom and pan it there.
 * installZoomOnClickListener builds a second ZoomableImageView with zoom turned on, and in this
 * code only that copy runs the gesture handling. Pinches go to a scale detector, and other touches
 * to a gesture detector for drags, double taps and single taps. All zooming and panning edit one
 * Matrix, which fitImage resets to the fitted, centred picture when the drawable or view size
 * changes; every other change ends in keepImageInView.
 */
package com.calnorel.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView whose picture can be opened full screen with a tap and then pinch-zoomed (up to four
 * times the fitted size), dragged, and zoomed in or out by a double tap. A single tap on the full
 * screen picture closes it.
 */
public class ZoomableImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private boolean zoomEnabled;
    private Matrix imageMatrix;
    /**
     * Scale relative to the fitted picture, kept between 1 and MAX_ZOOM; fitImage resets it to 1.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A tap on this view opens the image at url full screen, where it can be zoomed.
     */
    public void installZoomOnClickListener(final String url, final Activity activity) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and view, and the image is requested only after the
                // dialog is shown.
                final Dialog dialog = new Dialog(activity,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ZoomableImageView zoomView = new ZoomableImageView(activity);
                zoomView.enableZoom();
                // A confirmed single tap reaches this listener through performClick, so it closes
                // the dialog.
                zoomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(zoomView);
                dialog.show();
                ImageLoader.getInstance().displayImage(url, zoomView);
            }
        });
    }

    private void enableZoom() {
        zoomEnabled = true;
        imageMatrix = new Matrix();
        // MATRIX makes ImageView draw with the matrix set on it instead of fitting the picture
        // itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
                        // onScroll distances are the earlier position minus the current one, so
                        // they are negated to move the picture with the finger.
                        imageMatrix.postTranslate(-distanceX, -distanceY);
                        keepImageInView();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Double tap toggles: when zoomed in, factor 1/zoom returns to 1 about the
                        // tap point, so from zoom 3 it scales by one third; otherwise it zooms to
                        // 2.
                        if (zoom > 1f) {
                            zoomBy(1f / zoom, e.getX(), e.getY());
                        } else {
                            zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap is confirmed only once no second tap follows, so a double
                        // tap never closes the dialog.
                        return performClick();
                    }
                });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        // Every event goes to the scale detector, but the gesture detector is skipped during a
        // pinch so two-finger moves do not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the whole touch stream, so the later events of each gesture keep
        // arriving.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also called from the ImageView constructor, before zooming can be enabled.
        if (zoomEnabled) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomEnabled) {
            fitImage();
        }
    }

    /**
     * Scales the picture to fit the view and centres it; this is zoom 1.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Does nothing until both the picture's own size and the view's size are known;
        // setImageDrawable and onSizeChanged each call it, so whichever comes later does the fit.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the result: a 1000x500 picture in a 500x800
        // view is scaled by 0.5 and moved down 275 px.
        imageMatrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the new zoom and works out the factor actually applied: at zoom 3 a pinch factor
        // of 2 would give 6, is held at 4, and scales by 4/3.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepImageInView();
    }

    /**
     * A picture smaller than the view is centred; a larger one may not be dragged past its edges.
     */
    private void keepImageInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            setImageMatrix(imageMatrix);
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the picture's rectangle through the matrix to find where it is drawn now.
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(imageMatrix);
    }

    private static float correction(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            // Centres a picture no larger than the view: one 300 px wide with its left at 50 in a
            // 500 px view shifts by 100 minus 50, that is 50.
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // A picture larger than the view with a gap before its start is pulled back so its
            // start meets the view's start; the next case does the same at the end.
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        // The picture already covers the view on this axis, so it is left where it is.
        return 0;
    }
}
