/*
 * Single-method callback; implementers get onRefresh with no arguments or result.
 */
package com.bramero.vwechat.mail.model;

public interface IOnRefresh {
    void onRefresh();
}
