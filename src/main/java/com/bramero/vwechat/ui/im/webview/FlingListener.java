package com.bramero.vwechat.ui.im.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener to see the fling gesture and get the velocity from it.
 */
public class FlingListener extends GestureDetector.SimpleOnGestureListener {
    private float velocityX;
    private float velocityY;

    /**
     * Keeps the latest fling velocities and consumes the event; the getters return 0 until the
     * first fling.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        return true;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

}
