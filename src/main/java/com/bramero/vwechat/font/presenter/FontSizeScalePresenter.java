/*
 * Contract for attaching and detaching a font size listener, in pairs.
 */
package com.bramero.vwechat.font.presenter;

public interface FontSizeScalePresenter {
    void register();

    void unregister();
}
