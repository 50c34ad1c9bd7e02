package com.bramero.vwechat.util;

import java.io.Serializable;

/**
 * Carries an object (a list of URLs, the chat's messages) to another screen as a Serializable extra.
 */
public class Data implements Serializable {
    private final Object object;

    public Data(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
