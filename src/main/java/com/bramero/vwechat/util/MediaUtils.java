package com.bramero.vwechat.util;

import java.util.Locale;

/**
 * The kind of media a file extension names: "photo", "video", "audio" or "" for anything else.
 */
public class MediaUtils {

	public static String getMediaType(String extension) {
		String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
		switch (ext) {
			case "jpg":
			case "jpeg":
			case "png":
			case "gif":
			case "bmp":
			case "webp":
				return "photo";
			case "mp4":
			case "3gp":
			case "mov":
			case "avi":
			case "mkv":
				return "video";
			case "mp3":
			case "amr":
			case "wav":
			case "aac":
			case "m4a":
				return "audio";
			default:
				return "";
		}
	}
}
