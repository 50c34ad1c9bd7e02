/*
 * Adds an email to the inherited user name and password, so a register body serializes all three
 * fields.
 */
package com.bramero.vwechat.collection.network;

/** Body of auth/register. */
public class RegisterRequest extends LoginRequest {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
