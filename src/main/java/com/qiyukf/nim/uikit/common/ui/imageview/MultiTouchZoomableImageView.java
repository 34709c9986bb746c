/*
 * Zooms and pans the image by editing a copy of the image matrix, with `zoom` recording the scale
 * relative to the fitted image. `onTouchEvent` passes every event to the pinch detector first. The
 * tap, drag, fling and long-press detector gets an event only while no pinch is running. `onScale`
 * keeps `zoom` in step with the matrix, `fitImage` puts it back to 1, and `onScroll` and `onFling`
 * read it to choose between panning and reporting a downward fling.
 */
package com.qiyukf.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable image: pinch scales it between the whole image and four times that, a drag moves a
 * zoomed image; taps, a downward fling of the whole image and long presses go to the listener.
 */
public class MultiTouchZoomableImageView extends BaseZoomableImageView {

    /**
     * Upper bound of `zoom`, as a multiple of the fitted size.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * 1 means the image sits as `fitImage` left it; `onScale` keeps this within [1, MAX_ZOOM].
     */
    private float zoom = 1f;

    private ImageGestureListener imageGestureListener;

    private final ScaleGestureDetector scaleDetector;

    private final GestureDetector gestureDetector;

    public MultiTouchZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total zoom, clamped: at zoom 3.5, a pinch factor of 1.5 gives 5.25,
                // which is cut to 4.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                // Scaling by the ratio of new to old zoom brings the total to `target`; from 3.5
                // to 4 the matrix grows by about 1.14 around the fingers' centre, and at a limit
                // the ratio is 1, so nothing changes.
                matrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = target;
                // The edited copy is handed back, so the view takes the new matrix.
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a zoomed image pans; the distances run from the previous point to the
                // current one, so they are negated to follow the finger.
                if (zoom > 1f) {
                    Matrix matrix = new Matrix(getImageMatrix());
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Downward means positive vertical velocity greater than the horizontal speed: vx
                // -300, vy 800 reports a fling; vy 200 does not; a zoomed image never does.
                if (zoom == 1f && velocityY > Math.abs(velocityX) && imageGestureListener != null) {
                    imageGestureListener.onImageGestureFlingDown();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (imageGestureListener != null) {
                    imageGestureListener.onImageGestureLongPress();
                }
            }
        });
    }

    public void setImageGestureListener(ImageGestureListener listener) {
        this.imageGestureListener = listener;
    }

    @Override
    protected void fitImage() {
        // Reset before the matrix is refitted, so the next pinch scales from 1.
        zoom = 1f;
        super.fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors need every event; while a pinch runs, two-finger moves must not also pan
        // or fling. Returning true keeps the rest of each touch coming to this view.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
