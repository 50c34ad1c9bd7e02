/*
 * Fling motion that slows down each frame. On each call, update turns the current velocity into a
 * translation for the listener, then shrinks both velocities by the friction factor until neither
 * axis is above the minimum speed.
 */
package com.bramero.vwechat.ui.newview;

public class FlingAnimation implements Animation {
    private FlingAnimationListener listener;
    private float friction = 0.95f;
    private final float minSpeed = 10.0f;

    private float velocityX;
    private float velocityY;


    @Override
    public boolean update(GestureImageView view, long deltaTimeMs) {
        float deltaSeconds = deltaTimeMs / 1000F;
        float translateX = velocityX * deltaSeconds;
        float translateY = velocityY * deltaSeconds;
        // Decay is per call, not per second. From 1000 it takes 90 calls to reach 10 or below
        // (0.95^90 ≈ 0.0099), whatever the frame time.
        velocityX *= friction;
        velocityY *= friction;
        // Stops once both axes fall to 10 or below. onComplete fires on that frame, after its
        // onFling.
        boolean running = Math.abs(velocityX) > minSpeed || Math.abs(velocityY) > minSpeed;
        if (listener != null) {
            listener.onFling(translateX, translateY);
            if (!running) {
                listener.onComplete();
            }
        }
        return running;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
