package com.bramero.vwechat.ui.im.adapter;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;

/**
 * Builds the picker rows. Only the row for the logged-in member is marked with
 * setDisNeedSelf(true), and all other rows are left unchanged.
 */
class GridViewAdapter$4 extends ContactsItemProviderImpl {

    @Override
    public ContactItem createItem(WeixinInfo ti, PickMode pickMode) {
        ContactItem item = new ContactItem(ti, pickMode);
        if (ti.getId().equals(LoginUtil.getMemberID())) {
            item.setDisNeedSelf(true);
        }
        return item;
    }
}
