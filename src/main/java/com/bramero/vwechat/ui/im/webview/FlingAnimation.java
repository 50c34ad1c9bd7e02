/*
 * Drives a decaying fling, one update per frame: the current velocities become a displacement for
 * the elapsed time, which is passed to onFling, and both velocities then shrink by the friction
 * factor. Set both velocities before the first update.
 */
package com.bramero.vwechat.ui.im.webview;

public class FlingAnimation implements Animation {

    private float velocityX;
    private float velocityY;
    private float friction = .95f;

    private final float minVelocity = 10;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long durationMs) {
        // Velocity is per second, scaled by the elapsed milliseconds: a velocity of 2000 over a 16
        // ms frame moves 32.
        float diffX = (velocityX * durationMs / 1000);
        float diffY = (velocityY * durationMs / 1000);

        // Decay happens once per call, not per second: 2000 becomes 1900, then 1805.
        velocityX *= friction;
        velocityY *= friction;

        // True keeps the animation running while either axis stays above minVelocity. Once both
        // axes drop below it, onComplete fires on that same frame.
        boolean finished = (Math.abs(velocityX) > minVelocity || Math.abs(velocityY) > minVelocity);

        if (listener != null) {
            listener.onFling(diffX, diffY);
            if (!finished)
                listener.onComplete();
        }

        return finished
                ;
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
