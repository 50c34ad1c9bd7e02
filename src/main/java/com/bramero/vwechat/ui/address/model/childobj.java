/*
 * Mutable pair of two strings, Context and Phone. The constructor sets both, and the setters can
 * change them later; it does not implement Serializable.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class childobj {
    private String Context;
    private String Phone;
    public childobj(String strContext,String strPhone)
    {
        Context=strContext;
        Phone=strPhone;
    }

    public String getContext() {
        return Context;
    }

    public String getPhone() {
        return Phone;
    }

    public void setContext(String context) {
        Context = context;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }
}
