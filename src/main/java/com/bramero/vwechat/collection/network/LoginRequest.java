/*
 * Carries the user name and password for a login body; fastjson writes it to JSON through its
 * getters, and RegisterRequest extends it with an email.
 */
package com.bramero.vwechat.collection.network;

/** Body of auth/login. */
public class LoginRequest {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
