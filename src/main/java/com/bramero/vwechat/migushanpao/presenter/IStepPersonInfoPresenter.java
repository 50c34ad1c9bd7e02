/*
 * Presenter contract for the step counter personal info form, with a single submit action.
 */
package com.bramero.vwechat.migushanpao.presenter;

/**
 * 模块名：计步器个人信息Presenter
 **/

public interface IStepPersonInfoPresenter {
    void submit();
}
