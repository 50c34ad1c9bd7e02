/*
 * Stores and reads boolean flags in the private SQLITE_NEW_FIELD preferences file through the
 * application context, so callers need no Context of their own; FIELD1 and FIELD2 are key names
 * for it.
 */
package com.bramero.vwechat.openfire.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.VWeChatApplication;

public class NewFieldUtil {
	final static String NEWFILEKEY = "SQLITE_NEW_FIELD";
	public final static String FIELD1 = "FIELD1";
	public final static String FIELD2 = "FIELD2";
	
	public static void saveField(String key, boolean param) {
		SharedPreferences sharedPre = VWeChatApplication.getInstance()
				.getApplicationContext()
				.getSharedPreferences(NEWFILEKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean(key, param);
		editor.commit();
	}
	
	public static boolean getField(String key) {
		SharedPreferences sharedPre = VWeChatApplication.getInstance()
				.getApplicationContext()
				.getSharedPreferences(NEWFILEKEY, Context.MODE_PRIVATE);
		// A key that was never saved reads as false.
		return sharedPre.getBoolean(key, false);
	}

}
