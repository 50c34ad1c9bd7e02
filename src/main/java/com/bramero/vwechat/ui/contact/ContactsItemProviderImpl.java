/*
 * Default factory that builds each row as a plain ContactItem from the given record and pick
 * state, with no caching or subtype choice.
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

public class ContactsItemProviderImpl implements ContactsItemProvider {
    @Override
    public ContactItem createItem(WeixinInfo part, PickMode itemState) {
        ContactItem item;
        item = new ContactItem(part, itemState);
        return item;
    }
}
