/*
 * Declares a single no-argument, no-result autoLogin operation for login models.
 */
package com.bramero.vwechat.createcompany.model;

public interface IAutoLoginModel {
    void autoLogin();

}
