/*
 * Callback that receives a selected progress value as an int.
 */
package com.bramero.vwechat.view.customSeekbar;

/**
 * 触摸接口
 */
public interface ResponseOnTouch {
    public void onSelected(int progress);
}
