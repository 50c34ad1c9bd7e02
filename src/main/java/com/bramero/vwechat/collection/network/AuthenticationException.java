package com.bramero.vwechat.collection.network;

import java.io.IOException;

/** The favourites service refused the token (code 401). */
public class AuthenticationException extends IOException {

    public AuthenticationException(String message) {
        super(message);
    }
}
