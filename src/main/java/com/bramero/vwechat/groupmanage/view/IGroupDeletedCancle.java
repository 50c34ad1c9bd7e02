/*
 * Callback for a member tapped in the removal strip to deselect.
 */
package com.bramero.vwechat.groupmanage.view;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface IGroupDeletedCancle {
    void onMemberDeselected(WeixinInfo info);
}
