package com.bramero.vwechat.model;

import com.bramero.vwechat.NotProguard;

/**
 * A company's system permission (function 6011, resultPosition[]): key is the company id; authType "1"
 * always grants, "2" grants when authFlag is "1"; imsFlag is the company's IMS setting. The older
 * openfire code reads the same under parameterValue / isOpen.
 */
@NotProguard
public class CorpModel {
    private String key;
    private String authType;
    private String authFlag;
    private String imsFlag;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthFlag() {
        return authFlag;
    }

    public void setAuthFlag(String authFlag) {
        this.authFlag = authFlag;
    }

    public String getImsFlag() {
        return imsFlag;
    }

    public void setImsFlag(String imsFlag) {
        this.imsFlag = imsFlag;
    }

    public String getParameterValue() {
        return authType;
    }

    public String getIsOpen() {
        return authFlag;
    }
}
