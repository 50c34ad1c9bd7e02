/*
 * View contract with a single callback that sets a switch's checked state.
 */
package com.bramero.vwechat.migushanpao.view;

public interface IStepSettingView {
    void checkedSwitch(boolean isOpen);

}
