/*
 * Shows or hides a given view as a NEW marker according to the string cached under "newVersion".
 */
package com.bramero.vwechat.ui.im.workCircle.util;

import android.content.Context;
import android.view.View;

import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.StringUtils;

/**
 * 工作圈辅助类
 */
public class WorkUtil {
	
	/**
	 * 根据缓存数据判断是否显示NEW标签
	 * 
	 * @param context
	 * @param v
	 */
	public static void setNewVersionVisibility(Context context, View v) {
		ACache aCache;
		aCache = ACache.get(context.getApplicationContext());
		String v_info = aCache.getAsString("newVersion");
		// A missing or empty entry and the exact text "false" hide the view; any other value, such
		// as "true", shows it.
		if (StringUtils.isEmpty(v_info) || "false".equals(v_info)) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);
		}
	}
}
