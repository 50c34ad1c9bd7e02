package com.huawei.rcs.pubgroup;

import java.io.Serializable;

/**
 * The class is used to save the reason why adding a member to PubGroup failed.
 */
public class MemberAddFailResult implements Serializable {
    private String uri;

    private String failInfo;

    /**
     * The setters are protected, so only code in this package fills in a result. Callers outside
     * it can only read the URI and the failure text.
     */
    protected void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Gets the URI of the new member.
     * 
     * @return the URI of the new member.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Gets the failure information when adding a new member to the pubgroup failed.
     * 
     * @return the failure information.
     */
    public String getFailInfo() {
        return failInfo;
    }

    protected void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }
}
