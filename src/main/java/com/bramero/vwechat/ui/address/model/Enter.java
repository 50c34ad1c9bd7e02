/*
 * Serializable holder for an organization's int id, name and number; the fields are public, so
 * they can be changed directly as well as through the setters.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class Enter implements Serializable {

    /**
     * Changing this value makes instances serialized under the old one fail to deserialize.
     */
    private static final long serialVersionUID = 2L;

    public int id;
    public String orgName;
    public String orgNum;

    public int getId() {
        return id;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }
}
