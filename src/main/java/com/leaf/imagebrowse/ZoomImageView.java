/*
 * Feeds every touch to a scale gesture detector and, while a pinch runs, scales one kept matrix
 * about the fingers' midpoint. The total zoom is tracked in scale, so the matrix stays between 1x
 * and 4x of the first fitted image.
 */
package com.leaf.imagebrowse;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user zooms with two fingers (between 1x and 4x, around the fingers).
 */
public class ZoomImageView extends ImageView {
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // On the first pinch the matrix starts from the image's current fitted placement,
                // so zooming begins from what is on screen.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoom.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the new total and turns it back into a step: at scale 3.5 a factor of 1.5
                // would give 5.25, which clamps to 4, so f = 4 / 3.5 ≈ 1.14.
                float f = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                scale *= f;
                zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // While a pinch runs the event is consumed here; otherwise ImageView handles it as usual.
        return detector.isInProgress() || super.onTouchEvent(event);
    }
}
