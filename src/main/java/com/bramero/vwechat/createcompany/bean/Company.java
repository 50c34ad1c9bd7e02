/*
 * Plain data holder for creating a company: session id, phone number, company, member and region
 * names, each with a getter and setter. CompanyModel passes an instance whole to
 * HttpUtil.requestRSA as the request data.
 */
package com.bramero.vwechat.createcompany.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Company {

    private String sessionId;
    private String telNum;
    private String corpName;
    private String memberName;
    private String regionName;

    public String getCorpName() {
        return corpName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

}
