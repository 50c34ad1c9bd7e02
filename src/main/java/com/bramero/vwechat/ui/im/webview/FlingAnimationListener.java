/*
 * Receives each fling frame's displacement and a notice when the fling ends.
 */
package com.bramero.vwechat.ui.im.webview;

public interface FlingAnimationListener {

    public void onFling(float diffX, float diffY);

    public void onComplete();

}
