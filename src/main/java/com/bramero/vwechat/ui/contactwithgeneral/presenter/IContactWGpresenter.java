/*
 * Screen actions: confirm, cancel, and opening chat or group selection.
 */
package com.bramero.vwechat.ui.contactwithgeneral.presenter;

public interface IContactWGpresenter {
    void confirm();

    void selectChat();

    void cancel();

    void selectGroup();
}
