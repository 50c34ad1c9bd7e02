package com.bramero.vwechat.ui.address.weixin.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

/**
 * Head count of one organization, linked to its parent through parentID. Implements Serializable
 * so instances can be passed or stored in serialized form.
 */
@NotProguard
public class OrgPersonNumInfo implements Serializable {


    /**
     * Changing this value makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /** 组织编号*/
    private String orgNum ;
    /** 父组织编号*/
    private String parentID;
    /** 该组织人数*/
    private int personNum ;
    
    /**
     * Stores the values as given, with no null or range checks.
     */
    public OrgPersonNumInfo(String orgNum,String parentID,int personNum){
        this.orgNum = orgNum ;
        this.parentID = parentID;
        this.personNum = personNum;
        
    }
    

    /** 
     * 获得属性orgNum 值 
     * @return orgNum 
     */
    public String getOrgNum()
    {
        return orgNum;
    }
    /** 
     * 获得属性parentID 值 
     * @return parentID 
     */
    public String getParentID()
    {
        return parentID;
    }
    /** 
     * 获得属性personNum 值 
     * @return personNum 
     */
    public int getPersonNum()
    {
        return personNum;
    }
    /** 
     * 设置属性值orgNum
     * @param  orgNum orgNum
     */
    public void setOrgNum(String orgNum)
    {
        this.orgNum = orgNum;
    }
    /** 
     * 设置属性值parentID
     * @param  parentID parentID
     */
    public void setParentID(String parentID)
    {
        this.parentID = parentID;
    }
    /** 
     * 设置属性值personNum
     * @param  personNum personNum
     */
    public void setPersonNum(int personNum)
    {
        this.personNum = personNum;
    }
    
}
