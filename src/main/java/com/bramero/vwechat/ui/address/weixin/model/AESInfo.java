/*
 * Serializable record tying a phone number to an AES key string, the time it was saved and a row
 * id.
 */
package com.bramero.vwechat.ui.address.weixin.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class AESInfo implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 1L;

    private String aesKey;
    /**
     * Boxed Integer, so an unset id is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer id;
    /**
     * A plain string; nothing here parses or checks its format.
     */
    private String saveTime;
    private String telNum;

    public String getAesKey() {
        return aesKey;
    }

    public Integer getId() {
        return id;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
}
