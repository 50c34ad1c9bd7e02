/*
 * Helper methods for reverse ringtone lookups, blank-string checks and listing notification sounds
 * from the device's internal media store.
 */
package com.bramero.vwechat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VWTUtils {
	/**
	 * Scans Constant.ringMap in map iteration order and returns the first key whose value equals
	 * target. If no value matches, it returns target itself.
	 */
	public static String findRingKeyByValue(String target) {
		Constant.ensureRingMapInitialized();
		for (Map.Entry<String, String> entry : Constant.ringMap.entrySet()) {
			if (entry.getValue().equals(target)) {
				return entry.getKey();
			}
		}
		return target;
	}

	/**
	 * Treats null, the empty string and the literal text "null" as blank, along with strings made
	 * only of spaces, tabs, CR or LF. Any other character counts as content.
	 */
	public static boolean isBlank(String str) {
		if (str == null || "".equals(str) || "null".equals(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills names and paths from internal audio flagged as notification sounds, ordered by _ID.
	 * The name is the file name without its extension, so .../Ding.ogg gives Ding.
	 */
	public static void loadNotificationSounds(List names, HashMap paths) {
		ContentResolver resolver = VWeChatApplication.getApplication()
				.getContentResolver();
		Cursor cursor = resolver.query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.TITLE },
				"is_notification != ?", new String[] { "0" },
				MediaStore.Audio.Media._ID + " asc");
		if (cursor != null) {
			String name = null;
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				int startIndex;
				if (path.lastIndexOf("/") == -1) {
					startIndex = 0;
				} else {
					startIndex = path.lastIndexOf("/") + 1;
				}
				try {
					if (startIndex < path.lastIndexOf(".")) {
						name = path.substring(startIndex, path.lastIndexOf("."));
					}
					// On Samsung devices an s_ or S_ prefix is dropped, so s_Chime becomes Chime.
					if ("samsung".equalsIgnoreCase(Build.BRAND)
							&& name != null
							&& (name.startsWith("s_") || name.startsWith("S_"))) {
						name = name.substring(2);
					}
					// The first row with a given name wins, and later duplicates are skipped.
					if (!paths.containsKey(name)) {
						names.add(name);
						paths.put(name, path);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			// Sorting happens only when the query returned a cursor; with a null cursor both
			// collections stay untouched.
			Collections.sort(names);
		}
	}
}
