/*
 * Single-method callback; implementers get onLoadSuccess with no arguments or result.
 */
package com.bramero.vwechat.mail.model;

public interface IOnLoadSuccess {
    void onLoadSuccess();
}
