/*
 * Holds fixed directory paths under the external storage root, built once at class load; nothing
 * here creates the directories.
 */
package com.zentezo.strangecallssdk.utils;

import android.os.Environment;

/**
 * 关于文件操作的工具类
 */
public class FileUtil {

	public static final String rootDir = Environment.getExternalStorageDirectory() + "/NOSTRANGER/";
	public static final String imageDir = rootDir + "image/";
	public static final String downloadDir = rootDir + "download/";
	public static final String calibrationDir = rootDir + "wifiboxCale";
	//外部存储路径
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
