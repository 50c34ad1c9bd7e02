/*
 * Single-method callback; implementers get onDataChanged with no arguments or result.
 */
package com.bramero.vwechat.mail.model;

public interface IOnDataChanged {
    void onDataChanged();
}
