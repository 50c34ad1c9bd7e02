/*
 * Shared static start offsets that any caller can set and that resetOffsets sets back to zero.
 */
package com.bramero.vwechat.ui.main;

public class AnimationUtil {

    public static int startOffsetX;
    public static int startOffsetY;

    public static void resetOffsets() {
        startOffsetX = 0;
        startOffsetY = 0;
    }
}
