/*
 * Callback contract for showing a short text message to the user.
 */
package com.bramero.vwechat.network.view;

public interface IToastView {

    void toast(String message);

}
