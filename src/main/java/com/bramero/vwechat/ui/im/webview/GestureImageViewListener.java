/*
 * Callbacks through which pan positions, scale changes and drag positions are reported to an
 * observer.
 */
package com.bramero.vwechat.ui.im.webview;

public interface GestureImageViewListener {

    public void onPan(float x, float y);

    public void onScale(float scale);

    public void onDrag(float x, float y);

}
