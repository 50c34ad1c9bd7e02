/*
 * Callback for zoom steps, each giving the start, current and target scale, then completion.
 */
package com.bramero.vwechat.ui.newview;

public interface ZoomAnimationListener {

    void onZoomStep(float fromScale, float scale, float toScale);

    void onComplete();
}
