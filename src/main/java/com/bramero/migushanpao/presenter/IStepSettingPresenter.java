/*
 * Settings screen actions: toggling step counting and opening the personal-info editor.
 */
package com.bramero.migushanpao.presenter;

public interface IStepSettingPresenter {
    void checkedSwich(boolean check);

    void editPersonInfo();
}
