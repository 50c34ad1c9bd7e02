/*
 * Callback target for font size changes, with its own UI thread dispatch.
 */
package com.bramero.vwechat.font.view;

public interface FontSizeScaleView {

    void onFontSizeChanged();

    void runOnUiThread(Runnable runnable);
}
