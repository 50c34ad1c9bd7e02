/*
 * Callback contract for showing and dismissing a loading indicator.
 */
package com.bramero.vwechat.network.view;

public interface ILoadingView {

    void loading(String messag);

    void cancelLoading();
}
