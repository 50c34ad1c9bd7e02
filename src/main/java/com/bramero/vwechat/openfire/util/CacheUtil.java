/*
 * Fetches the address-book list from WeixinService and stores it on the application object through
 * setWinxinInfo; the context's application must be a VWeChatApplication, or the cast throws.
 */
package com.bramero.vwechat.openfire.util;

import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.List;

public class CacheUtil {
	
	public static void getAllMemberInfo(Context c) {
		List<WeixinInfo> winxinInfo = new WeixinService().getAllWeixinAdress(c);
		((VWeChatApplication) c.getApplicationContext()).setWinxinInfo(winxinInfo);
	}

}
