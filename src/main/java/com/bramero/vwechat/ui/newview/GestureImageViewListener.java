/*
 * Callback receiving pan offsets, the release velocity of a pan, and scale changes.
 */
package com.bramero.vwechat.ui.newview;

public interface GestureImageViewListener {
    void onPan(float deltaX, float deltaY);

    void onPanStop(float velocityX, float velocityY);

    void onScale(float scaleDiff);
}
