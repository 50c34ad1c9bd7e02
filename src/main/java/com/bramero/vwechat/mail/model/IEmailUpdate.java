/*
 * Single-method callback; implementers get onEmailUpdate with no arguments or result.
 */
package com.bramero.vwechat.mail.model;

public interface IEmailUpdate {
    void onEmailUpdate();
}
