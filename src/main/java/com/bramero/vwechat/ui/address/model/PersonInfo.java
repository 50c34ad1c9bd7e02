/*
 * Plain holder for a person's name and phone number plus a login flag, which is kept as a String
 * rather than a boolean and stored exactly as set.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class PersonInfo {
    private String isLogin;
    private String name;
    private String phoneNum;

    public String getIsLogin() {
        return isLogin;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
