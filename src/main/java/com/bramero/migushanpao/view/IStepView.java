/*
 * Lets a caller switch the view between self and ranking frames.
 */
package com.bramero.migushanpao.view;

public interface IStepView {
    void showSelfFrame();

    void showRankingFrame();
}
