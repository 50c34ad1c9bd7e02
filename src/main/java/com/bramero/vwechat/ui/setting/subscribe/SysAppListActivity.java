/*
 * Gives EnterpriseAppActivity its app list from the biSquare list endpoint by filling a parameter
 * map with the login number, the base class's paging values and an optional name filter.
 * URLClientUtil.AccessWeb sends the map and the response text is returned unchanged.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.db.StringUtil;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.serverno.EnterpriseAppActivity;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;
import java.util.Map;

public class SysAppListActivity extends EnterpriseAppActivity {
	
	@Override
	protected String requestAppListData(String key) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("telNum", LoginUtil.getLN(this));
		paramsMap.put("pageIndex", String.valueOf(pageIndex));
		// An empty or null key leaves out appName, so the full list is requested.
		if (!StringUtil.isEmpty(key)) {
			paramsMap.put("appName", key);
		}
		paramsMap.put("pageSize", String.valueOf(pageSize));
		
		 String url = URLConnect.getUrl(getApplicationContext()) + "biSquare.do?act=getBiSquareList";
		 String jsonStr = URLClientUtil.AccessWeb(paramsMap, url);
		 return jsonStr;
	}

}
