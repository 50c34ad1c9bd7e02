/*
 * Scale and translation live in fields and are applied in onDraw as one matrix, scale first and
 * then translate, so every gesture only changes these fields and asks for a redraw. Each touch
 * goes first to the scale detector, then to the gesture detector, then to the view's own drag
 * handling. A fling is handed to an Animator that is created on the first fling and ended when the
 * view is detached. onDraw and waitForDraw share the drawn flag under drawLock, so another thread
 * can wait for a frame.
 */
package com.bramero.vwechat.ui.im.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be zoomed with two fingers (1x to 5x), moved with one while zoomed, flung, and
 * set back with a double tap. Flings run on an Animator thread that waits for each frame to be drawn.
 */
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 5f;
    private final Matrix drawMatrix = new Matrix();
    private final Object drawLock = new Object();
    /**
     * Set true by each onDraw and cleared by waitForDraw, so one draw satisfies one wait; it is
     * only touched under drawLock.
     */
    private boolean drawn;
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final FlingListener flingListener = new FlingListener();
    private Animator animator;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to 1..5: at scale 4, a factor of 1.5 would give 6, so next becomes 5 and
                // factor becomes 1.25.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                // Keeps the point under the fingers still: with focus 100, translate 0 and factor
                // 2, translate becomes 100 - 100*2 = -100, and content point 100 still draws at
                // 100*2 - 100 = 100.
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * factor;
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * factor;
                scale = next;
                redraw();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // flingListener sees the event first and the velocities are read back from it; the
                // fling runs only when zoomed in, though the event is consumed either way.
                flingListener.onFling(e1, e2, velocityX, velocityY);
                if (scale > 1f) {
                    fling(flingListener.getVelocityX(), flingListener.getVelocityY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                reset();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps become clicks only once the double-tap window has passed, so a
                // double tap does not also click.
                return performClick();
            }
        });
    }

    /** The zoom factor: 1 when the whole picture shows. */
    public float getScale() {
        return scale;
    }

    public void reset() {
        scale = 1f;
        translateX = 0;
        translateY = 0;
        redraw();
    }

    public void redraw() {
        // postInvalidate works from any thread, not only the main one.
        postInvalidate();
    }

    /** Waits until the view has drawn since the last call; false when the time ran out. */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        synchronized (drawLock) {
            if (!drawn) {
                // This is a single timed wait: if drawn is still false afterwards, false is
                // returned, and drawn is reset in both cases.
                drawLock.wait(timeout);
            }
            boolean result = drawn;
            drawn = false;
            return result;
        }
    }

    private void fling(float velocityX, float velocityY) {
        FlingAnimation animation = new FlingAnimation();
        animation.setVelocityX(velocityX);
        animation.setVelocityY(velocityY);
        animation.setListener(new FlingAnimationListener() {
            @Override
            public void onFling(float diffX, float diffY) {
                // Each step only shifts the translation; no redraw is requested here.
                translateX += diffX;
                translateY += diffY;
            }

            @Override
            public void onComplete() {
            }
        });
        // There is one Animator per view, started on the first fling; later flings hand it their
        // animation.
        if (animator == null) {
            animator = new Animator(this, "GestureImageViewAnimator");
            animator.start();
        }
        animator.setAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch pauses any running fling so the finger takes over.
                if (animator != null) {
                    animator.pause();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A one-finger drag moves the picture only when zoomed in and no pinch is running.
                // lastX and lastY update on every move, so a drag after a pinch starts from where
                // the finger is now.
                if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    translateX += event.getX() - lastX;
                    translateY += event.getY() - lastY;
                    redraw();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Always returns true, so the whole gesture stream keeps coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(translateX, translateY);
        canvas.concat(drawMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        synchronized (drawLock) {
            drawn = true;
            drawLock.notifyAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // animator is nulled after it is terminated, so a fling after the view is attached
            // again creates a fresh one.
            animator.terminate();
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
