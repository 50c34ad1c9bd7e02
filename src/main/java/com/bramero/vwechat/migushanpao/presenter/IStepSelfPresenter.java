/*
 * Presenter contract for the user's own step display: day navigation, target refresh, and start
 * and stop.
 */
package com.bramero.vwechat.migushanpao.presenter;

/**
 * 模块名：本地计步器步数Presenter
 **/

public interface IStepSelfPresenter {
    void afterDay();

    void previousDay();

    void refreshTarget();

    void start();

    void stop();
}
