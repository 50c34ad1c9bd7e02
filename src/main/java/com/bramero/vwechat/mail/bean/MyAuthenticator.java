/*
 * Supplies the user name and password it was built with to JavaMail whenever a session asks for
 * authentication, returning a new PasswordAuthentication on each call.
 */
package com.bramero.vwechat.mail.bean;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyAuthenticator extends Authenticator {

    private final String userName;
    private final String password;

    public MyAuthenticator(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(userName, password);
    }
}
