/*
 * Contract for starting a login from an account, password and type.
 */
package com.bramero.vwechat.createcompany.model;

/**
 * 登录接口
 */
public interface ILoginModel {

    void login(String account, String password, int type);
}
