/*
 * Callback pair for a confirm-or-cancel choice, where confirming carries a string payload.
 */
package com.bramero.vwechat.managecompany.model;

public interface IQuickListener {
    void onConfirm(String data);
    void onCancel();
}
