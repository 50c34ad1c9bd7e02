/*
 * Presenter contract for the step counter screen: switch frames, open help, or open more.
 */
package com.bramero.vwechat.migushanpao.presenter;

/**
 * 模块名：计步器Presenter
 **/

public interface IStepPresenter {
    void frameChanged(boolean lookRanking);

    void openHelp();

    void openMore();
}
