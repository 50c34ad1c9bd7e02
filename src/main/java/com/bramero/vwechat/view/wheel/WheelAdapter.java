/*
 * Supplies the items of a wheel by index, with their count and the longest item length.
 */
package com.bramero.vwechat.view.wheel;

public interface WheelAdapter {
    int getItemCount();
    int getMaxLength();
    String getItem(int index);
}
