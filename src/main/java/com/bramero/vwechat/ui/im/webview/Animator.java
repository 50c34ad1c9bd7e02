/*
 * Background thread that drives one Animation at a time on a GestureImageView, passing each update
 * the milliseconds since the previous step and redrawing the view after it. When nothing is
 * animating, it sleeps on its own monitor until play or terminate wakes it.
 */
package com.bramero.vwechat.ui.im.webview;

/**
 * 在单独线程中驱动动画
 */

public class Animator extends Thread {
    private GestureImageView view;
    private boolean running = false;
    private boolean animating = false;
    private Animation animation;
    private long lastTime = -1;

    public Animator(GestureImageView view, String string) {
        super(string);
        this.view = view;
    }

    public void run() {
        running = true;
        while (running) {
            while (animating && animation != null) {
                long now = System.currentTimeMillis();
                // The first step measures from the last play call, since play resets lastTime.
                animating = animation.update(view, now - lastTime);
                view.redraw();
                lastTime = now;
                while (animating) {
                    try {
                        if (view.waitForDraw(32))
                            break;
                    } catch (InterruptedException e) {
                        animating = false;
                    }
                }
            }
            synchronized (this) {
                // Checked under the lock so a terminate that has already run is not missed and the
                // thread does not wait forever.
                if (running) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public synchronized void terminate() {
        running = false;
        animating = false;
        notifyAll();
    }

    public void setAnimation(Animation animation) {
        if (animating)
            pause();
        this.animation = animation;
        play();
    }

    public synchronized void play() {
        lastTime = System.currentTimeMillis();
        animating = true;
        notifyAll();
    }

    public void pause() {
        animating = false;
    }

}
