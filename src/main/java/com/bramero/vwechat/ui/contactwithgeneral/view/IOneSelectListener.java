/*
 * Declares a callback that passes one WeixinInfo member to whoever implements it.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IOneSelectListener {
    void onOneSelected(WeixinInfo member);
}
