/*
 * Activity-backed contact view that shows a message, a contact list and a set of phone numbers,
 * and tracks a selected position.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

public interface ILocalContactView extends IActivity
{
    void showMessage(String msg);
    
    void setSelectedPosition(int selectedPosition);
    
    void showPhoneNumbers(String[] phoneNumbers);
    
    void setContactList(List contacts);
    
    /**
     * Maps a list position, such as the one passed to setSelectedPosition, to that contact's
     * location bean.
     */
    ContactLocationBean getContactLocation(int selectedPosition);
}
