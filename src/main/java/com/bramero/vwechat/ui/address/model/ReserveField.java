/*
 * Describes one reserved field of a corp: its id, the corp id it belongs to, an input name, a
 * reserve name and a description, all set and read through accessors that do no checks.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

/**
 * 保留字段
 */

@NotProguard
public class ReserveField {

    private String corpId;
    /**
     * Primitive long, so an unset id reads as 0, never null.
     */
    private long id;
    private String inputName;
    private String reserveDescribe;
    private String reserveName;

    public String getCorpId() {
        return corpId;
    }

    public long getId() {
        return id;
    }

    public String getInputName() {
        return inputName;
    }

    public String getReserveDescribe() {
        return reserveDescribe;
    }

    public String getReserveName() {
        return reserveName;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public void setReserveDescribe(String reserveDescribe) {
        this.reserveDescribe = reserveDescribe;
    }

    public void setReserveName(String reserveName) {
        this.reserveName = reserveName;
    }
}
