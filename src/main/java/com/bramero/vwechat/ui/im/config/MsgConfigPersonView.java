/*
 * Screen contract for one-to-one chat settings: shows the peer's member record and the pin state.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

public interface MsgConfigPersonView extends IActivity {
    void showMemberInfo(WeixinInfo weiXinInfo);

    void setTopChecked(boolean top);
}
