/*
 * Serializable value object for one address-book member: an int id plus orgNum, department,
 * telephone, member name and two reserve strings. The constructor sets all seven fields at once.
 * Afterwards each field can be read or replaced on its own through a plain getter and setter pair.
 */
package com.bramero.vwechat.ui.address.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class Menber implements Serializable {

    /**
     * Fixing this value keeps serialized Menber instances readable across builds; changing it
     * makes Java deserialization of previously stored objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6479050589318718294L;

    /**
     * ID
     */
    private int id;

    private String orgNum;

    /**
     * 部门
     */
    private String partName;

    /**
     * 联系电话
     */
    private String telNum;
    
    /**
     * 用户名称
     */
    private String menberName;
    
    private String reserve1;
    
    private String reserve2;
    
    /**
     * Arguments come in the same order as the fields. None are checked, so any string field may
     * end up null.
     */
    public Menber(int id,String orgNum,String partName,String telNum,String menberName,String reserve1,String reserve2)
    {
        this.id=id;
        this.orgNum=orgNum;
        this.partName=partName;
        this.telNum=telNum;
        this.menberName=menberName;
        this.reserve1=reserve1;
        this.reserve2=reserve2;
    }

    
    public int getId() {
        return id;
    }

    public String getMenberName() {
        return menberName;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public String getPartName() {
        return partName;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMenberName(String menberName) {
        this.menberName = menberName;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setReserve1(String reserve1by) {
        this.reserve1 = reserve1by;
    }

    public void setReserve2(String reserve2by) {
        this.reserve2 = reserve2by;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }



}
