/*
 * A callback that receives the WeixinInfo of a deleted general member.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IGeneralMemberDeletedListener {
    void onMemberDeleted(WeixinInfo info);
}
