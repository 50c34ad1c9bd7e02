/*
 * Callback pair that a view implements to show and hide a loading indicator.
 */
package com.bramero.vwechat.network.view;

public interface OnLoading {

    void showLoading();

    void hideLoading();
}
