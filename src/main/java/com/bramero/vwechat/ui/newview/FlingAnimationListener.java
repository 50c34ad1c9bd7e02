/*
 * Callback for a fling, getting each step's translation and then an end signal.
 */
package com.bramero.vwechat.ui.newview;

public interface FlingAnimationListener {

    void onFling(float deltaX, float deltaY);

    void onComplete();
}
