/*
 * Single callback that a view implements to show a validation dialog.
 */
package com.bramero.vwechat.network.view;

public interface OnShowValidateDlg {

    void showValidateDialog();
}
