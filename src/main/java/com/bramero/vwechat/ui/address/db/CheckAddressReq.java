/*
 * Request holder for a phone number, a list of corp ids and a list of CorpAddressInfo entries,
 * read and written through plain accessors that store the references as given.
 */
package com.bramero.vwechat.ui.address.db;

import com.bramero.vwechat.NotProguard;

import java.util.List;

@NotProguard
public class CheckAddressReq {

    private String telNum;
    private List<String> corpIds;
    private List<CorpAddressInfo> corpAddressInfo;

    public List<CorpAddressInfo> getCorpAddressInfo() {
        return corpAddressInfo;
    }

    public void setCorpAddressInfo(List<CorpAddressInfo> corpAddressInfo) {
        this.corpAddressInfo = corpAddressInfo;
    }

    public List<String> getCorpIds() {
        return corpIds;
    }

    public void setCorpIds(List<String> corpIds) {
        this.corpIds = corpIds;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    @Override
    public String toString() {
        // Concatenation prints null for any unset field and uses each list's own toString for the
        // two lists.
        return "CheckAddressReq{" +
                "telNum='" + telNum + '\'' +
                ", corpIds=" + corpIds +
                ", corpAddressInfo=" + corpAddressInfo +
                '}';
    }
}
