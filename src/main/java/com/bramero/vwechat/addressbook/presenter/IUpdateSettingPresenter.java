/*
 * Actions from the update settings screen: the background-update switch and closing.
 */
package com.bramero.vwechat.addressbook.presenter;

public interface IUpdateSettingPresenter {
    void onBackgroundChanged(boolean isChecked);
    void close();
}
