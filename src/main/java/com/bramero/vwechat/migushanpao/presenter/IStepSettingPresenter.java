/*
 * Presenter contract for step counter settings: toggle the counting switch and edit personal info.
 */
package com.bramero.vwechat.migushanpao.presenter;

/**
 * 模块名：计步器设置Presenter
 **/

public interface IStepSettingPresenter {
    void checkedSwich(boolean checked);

    void editPersonInfo();
}
