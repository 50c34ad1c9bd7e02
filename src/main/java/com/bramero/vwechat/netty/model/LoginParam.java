package com.bramero.vwechat.netty.model;

import android.content.Context;

/**
 * What the IM login needs: the server address and token from gateway 9007, the phone number as the
 * login name and the member ids to log in.
 */
public class LoginParam {
    private Context ctx;
    private String userName;
    private String ip;
    private Integer port;
    private String token;
    private boolean loginButton;
    private String roleIds;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoginButton() {
        return loginButton;
    }

    public void setLoginButton(boolean loginButton) {
        this.loginButton = loginButton;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }
}
