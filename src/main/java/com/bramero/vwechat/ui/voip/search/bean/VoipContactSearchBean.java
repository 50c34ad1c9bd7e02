package com.bramero.vwechat.ui.voip.search.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.model.bean.VoipContactBean;

/**
 * A search-result row: a VoipContactBean plus an avatar URL and a type. The type marks the row
 * either as a section header (TYPE_TITLE) or as a hit from recent calls, phone contacts or the
 * company directory.
 */
@NotProguard
public class VoipContactSearchBean extends VoipContactBean {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECENT_CALLS = 1;
    public static final int TYPE_LOCAL_CONTACT = 2;
    public static final int TYPE_COMPANY = 3;

    private String icon;
    private int type;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        VoipContactSearchBean other = (VoipContactSearchBean) obj;
        // Equality depends only on the phone number. Two rows that both have a null number are
        // equal only when they are the same instance. VoipContactModel relies on this in indexOf
        // to merge call records that share a number.
        return getPhoneNum() != null && getPhoneNum().equals(other.getPhoneNum());
    }

    public String getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VoipContactSearchBean(){
    }

    public VoipContactSearchBean(String name, int type){
        setName(name);
        this.type = type;
    }

    /**
     * Copies six contact fields. The icon stays null and the type stays 0, which equals
     * TYPE_TITLE, so callers set the type themselves.
     */
    public VoipContactSearchBean(VoipContactBean contact){
        setName(contact.getName());
        setCallTime(contact.getCallTime());
        setDept(contact.getDept());
        setMemberId(contact.getMemberId());
        setPhoneNum(contact.getPhoneNum());
        setSrcType(contact.getSrcType());
    }
}
