/*
 * Looks up a per-key boolean flag in the application's private SQLITE_NEW_FIELD preferences; keys
 * never stored read as false.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;

//此工具类保存标识  代表这个字段是Update升级时新增的字段，而不是最新的数据库里的内容，已调用的地方应该重新查询一下青年数据库DB
public class NewFieldUtil {
	public static boolean isNewField(String key){
		return VWeChatApplication.getApplication().getSharedPreferences("SQLITE_NEW_FIELD", Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
