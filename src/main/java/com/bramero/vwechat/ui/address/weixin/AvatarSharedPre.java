/*
 * Keeps one avatar string per member id in the app-private "AVATAR_INFO" SharedPreferences file.
 * getAvatar returns "" for an id that has nothing saved.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class AvatarSharedPre {
	private final SharedPreferences sharedPre;
	private final Context context;

	public AvatarSharedPre(Context context) {
		sharedPre = context.getSharedPreferences("AVATAR_INFO",
				Context.MODE_PRIVATE);
		this.context = context;
	}

	public String getAvatar(String memberId) {
		return sharedPre.getString(memberId, "");
	}

	public void saveAvatar(String memberId, String PId) {
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(memberId, PId);
		// commit writes synchronously and blocks the calling thread until the write finishes,
		// unlike apply.
		editor.commit();
	}
}
