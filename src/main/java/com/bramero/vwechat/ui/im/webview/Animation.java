package com.bramero.vwechat.ui.im.webview;

/**
 * Called repeatedly by Animator on its own thread until update returns false.
 */
public interface Animation {
    /**
     * Advances the animation on the given view.
     *
     * @param view          The view being animated.
     * @param millisElapsed The number of milliseconds that have elapsed since
     *                      the last call to this method.
     * @return <b>true</b> if the animation should go on, <b>false</b> once it
     * is over.
     */
    public boolean update(GestureImageView view, long millisElapsed);
}
