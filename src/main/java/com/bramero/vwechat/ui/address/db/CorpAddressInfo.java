/*
 * Plain mutable record of one corporation's address-book sync state. It holds the corporation id,
 * the last org and member sync times sent as lower bounds in page requests, the delete and
 * activation times written back after a run, and total counts and id sums. AddressUpdateTask reads
 * and updates one instance and saves it through AddressCheckTask.saveCorpInfo. Fields start at 0
 * or null until set.
 */
package com.bramero.vwechat.ui.address.db;

import com.bramero.vwechat.NotProguard;

/**
 * 通讯录缓存类
 */

@NotProguard
public class CorpAddressInfo {

    private String corpId;
    private long orgLastTime;
    private long activateTime;
    /**
     * A value of 0 marks members as never synced; AddressUpdateTask.getCorpId then sends the real
     * corpId instead of "0".
     */
    private long memberLastTime;
    private long orgDeleteTime;
    private long memberDeleteTime;
    private long allMemberIdSum;
    private long allOrgIdSum;
    private long allMemberCount;
    private long allOrgCount;

    public long getActivateTime() {
        return activateTime;
    }

    public long getAllMemberCount() {
        return allMemberCount;
    }

    public long getAllMemberIdSum() {
        return allMemberIdSum;
    }

    public long getAllOrgCount() {
        return allOrgCount;
    }

    public long getAllOrgIdSum() {
        return allOrgIdSum;
    }

    public String getCorpId() {
        return corpId;
    }

    public long getMemberDeleteTime() {
        return memberDeleteTime;
    }

    public long getMemberLastTime() {
        return memberLastTime;
    }

    public long getOrgDeleteTime() {
        return orgDeleteTime;
    }

    public long getOrgLastTime() {
        return orgLastTime;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }

    public void setAllMemberCount(long allMemberCount) {
        this.allMemberCount = allMemberCount;
    }

    public void setAllOrgCount(long allOrgCount) {
        this.allOrgCount = allOrgCount;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setMemberDeleteTime(long memberDeleteTime) {
        this.memberDeleteTime = memberDeleteTime;
    }

    public void setMemberLastTime(long memberLastTime) {
        this.memberLastTime = memberLastTime;
    }

    public void setOrgDeleteTime(long orgDeleteTime) {
        this.orgDeleteTime = orgDeleteTime;
    }

    public void setOrgLastTime(long orgLastTime) {
        this.orgLastTime = orgLastTime;
    }
}
