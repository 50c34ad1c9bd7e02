/*
 * Lets a caller set the checked state of the view's switch.
 */
package com.bramero.migushanpao.view;

public interface IStepSettingView {
    void checkedSwitch(boolean isChecked);
}
