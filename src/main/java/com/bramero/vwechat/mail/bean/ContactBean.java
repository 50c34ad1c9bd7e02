/*
 * Plain holder of a contact's name, mail address and phone number, set and read only through its
 * getters and setters, with no logic of its own.
 */
package com.bramero.vwechat.mail.bean;

public class ContactBean {

    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
