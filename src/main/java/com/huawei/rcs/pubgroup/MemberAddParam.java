package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * The class is used to save the members that needed to be added.
 */
public class MemberAddParam implements Serializable {
    private String uri;

    private String info;

    /**
     * Creates a new <code>MemberAddParam</code> object.
     */
    public MemberAddParam() {

    }

    /**
     * Sets the URI of the new member.
     * 
     * @param uri
     *            the uri of the new member.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The getters are protected. Callers outside the package can only set the URI and info, and
     * only package code reads them back.
     */
    protected String getUri() {
        return uri;
    }

    protected String getInfo() {
        return info;
    }

    /**
     * Sets the information of the new member.
     * 
     * @param info
     *            of the new member.
     */
    public void setInfo(String info) {
        this.info = info;
    }
}
