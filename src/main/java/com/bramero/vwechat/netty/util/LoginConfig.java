/*
 * Holds three login settings, the entered password, the entered user name and a number limit, all
 * as strings; each setter stores the value exactly as given, null included, with no checks.
 */
package com.bramero.vwechat.netty.util;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class LoginConfig {


    private String inputPwd;
    private String inputUser;
    private String numberLimit;

    public String getInputPwd() {
        return inputPwd;
    }

    public String getInputUser() {
        return inputUser;
    }

    public String getNumberLimit() {
        return numberLimit;
    }

    public void setInputPwd(String inputPwd) {
        this.inputPwd = inputPwd;
    }

    public void setInputUser(String inputUser) {
        this.inputUser = inputUser;
    }

    public void setNumberLimit(String numberLimit) {
        this.numberLimit = numberLimit;
    }
}
