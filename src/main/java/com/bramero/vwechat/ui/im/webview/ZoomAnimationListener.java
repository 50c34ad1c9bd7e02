/*
 * Receives each zoom step's scale and focus point, and a notice when the zoom ends.
 */
package com.bramero.vwechat.ui.im.webview;

public interface ZoomAnimationListener {

    public void onZoom(float scale, float focusX, float focusY);

    public void onComplete();

}
