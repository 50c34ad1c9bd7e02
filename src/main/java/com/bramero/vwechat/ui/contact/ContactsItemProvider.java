/*
 * Factory contract that turns one WeixinInfo record plus its pick state into a ContactItem row.
 */
package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.bean.PickMode;

public interface ContactsItemProvider {
    ContactItem createItem(WeixinInfo part, PickMode itemState);
}
