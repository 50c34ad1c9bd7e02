/*
 * Main step screen actions: switch frames, open help or more, upload likes.
 */
package com.bramero.migushanpao.presenter;

public interface IStepPresenter {

    void frameChanged(boolean ranking);
    void openHelp();
    void openMore();
    void upLoadLikeDate();
}
