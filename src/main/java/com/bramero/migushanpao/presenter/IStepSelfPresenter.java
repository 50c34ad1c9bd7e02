/*
 * Personal step screen actions: day navigation, callback start and stop, target refresh.
 */
package com.bramero.migushanpao.presenter;

public interface IStepSelfPresenter {
    void previousDay();

    void afterDay();

    void stop();

    void start();

    void refreshTarget();
}
