/*
 * Pairs a field label with one person's value for it, such as 手机 with a phone number. The
 * overridden ReserveField accessors read and write the two fields declared here, and the detail
 * model uses these objects for both its fixed and its custom fields.
 */
package com.bramero.vwechat.contact.personaldetail.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.ui.address.model.ReserveField;

/**
 * 一个自定义字段.
 *
 *
 */
@NotProguard
public class ReserveFieldforPerson  extends ReserveField{
    /**
     * Label printed before the value in the built texts, and matched by name when 手机 or 邮箱 are
     * picked out.
     */
    private String reserveName;//预留字段名称
    private String reserveDescribe;//预留字段描述

    /**
     *
     *	保存预留字段一条记录
     */
    public ReserveFieldforPerson(String reserveName, String reserveDescribe){
        this.reserveName = reserveName;
        this.reserveDescribe = reserveDescribe;
    }

    @Override
    public String getReserveDescribe() {
        return reserveDescribe;
    }
    @Override
    public String getReserveName() {
        return reserveName;
    }
    @Override
    public void setReserveDescribe(String reserveDescribe1) {
        this.reserveDescribe = reserveDescribe1;
    }
    @Override
    public void setReserveName(String reserveName1) {
        this.reserveName = reserveName1;
    }
}
