/*
 * Single-method callback; implementers get onDeleted with no arguments or result.
 */
package com.bramero.vwechat.mail.fragment;

public interface OnDeleteEvent {
    void onDeleted();
}
