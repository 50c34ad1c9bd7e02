package com.bramero.vwechat.contact.personaldetail.presenter;

/**
 * The hook the detail screen's audio/video action calls.
 */
public interface IPersonalDetailPresenter {
    void onCreateHook();
}
