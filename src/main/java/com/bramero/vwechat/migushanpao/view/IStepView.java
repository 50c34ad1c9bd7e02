/*
 * View contract for a screen that switches between self and ranking frames.
 */
package com.bramero.vwechat.migushanpao.view;

public interface IStepView {
    void showSelfFrame();
    void showRankingFrame();
}
