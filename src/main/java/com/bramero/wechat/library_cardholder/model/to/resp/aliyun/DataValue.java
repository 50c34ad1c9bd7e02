/*
 * A plain bean for what the card reader returned for one card: nine text fields and a success
 * flag, each with a getter and setter and nothing else. It is Serializable, so a whole result can
 * be put in an Intent or Bundle.
 */
package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

import java.io.Serializable;

/**
 * What the card reader read off a card. Each text field but name holds the JSON array text of what
 * it found (StringTool.arrToStr makes it plain).
 */
public class DataValue implements Serializable {
    private String addr;
    private String company;
    private String department;
    private String email;
    private String name;
    private String request_id;
    /**
     * Mobile and work numbers are kept apart. As array text each can hold several entries, which
     * arrToStr joins with commas, e.g. ["a","b"] gives a,b.
     */
    private String tel_cell;
    private String tel_work;
    private String title;
    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean success;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getTel_cell() {
        return tel_cell;
    }

    public void setTel_cell(String tel_cell) {
        this.tel_cell = tel_cell;
    }

    public String getTel_work() {
        return tel_work;
    }

    public void setTel_work(String tel_work) {
        this.tel_work = tel_work;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
