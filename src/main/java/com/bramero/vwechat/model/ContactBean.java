package com.bramero.vwechat.model;

/**
 * A phone contact as the phone-contact lists read it from ContactsContract: the call screens'
 * fields plus its sort key, pinyin, lookup key and e-mail.
 */
public class ContactBean extends com.bramero.voipapp.model.ContactBean {
    private String sortKey;
    private String pinyin;
    private String letterPinyin;
    private String lookUpKey;
    private String email;

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getLetterPinyin() {
        return letterPinyin;
    }

    public void setLetterPinyin(String letterPinyin) {
        this.letterPinyin = letterPinyin;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
