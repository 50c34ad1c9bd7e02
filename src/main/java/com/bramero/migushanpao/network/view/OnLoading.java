/*
 * Lets a presenter tell its view to show or hide loading.
 */
package com.bramero.migushanpao.network.view;

public interface OnLoading {
    void startLoading();

    void stopLoading();
}
