/*
 * Contract for pushing the background-update switch state into a screen.
 */
package com.bramero.vwechat.addressbook.view;

public interface IUpdateSettingView {

    /**
     * 设置后台更新的开关
     */
    void setSilentUpdate(boolean isChecked);
}
