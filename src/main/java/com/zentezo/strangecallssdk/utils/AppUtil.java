/*
 * Static helpers that read device details from Android system services and Build, hex-encode a
 * SHA-1 digest and format the current time. getDeviceId hands off to StrangeCallsHelperUtils.
 */
package com.zentezo.strangecallssdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * app工具类
 *
 */
public class AppUtil {
	public static String appDataName = "AoiData";

	/**
	 * Computed once at class load from the external storage root; it has the same value as the
	 * field in StrangeCallsHelperUtils.
	 */
	static public final String dataDir = Environment.getExternalStorageDirectory().toString() + "/" + "data/";

	/**
	 * 获取设备唯一标识
	 *
	 */
	public static String getImei(Context context) {

		// The TelephonyManager value is returned unchanged, with no null substitution, unlike
		// getImsi.
		return ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
	}

	public static String getImsi(Context mContext) {

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = tm.getSubscriberId();	//imsi
		// A null subscriber id becomes "" so that callers always get a non-null string.
		if (subscriberId == null) {
			return "";
		}
		return subscriberId;
	}


	/**
	 * 获取手机型号
	 *
	 */
	public static String getModel() {

		return android.os.Build.MODEL;
	}


	public static String getProducer() {

		return android.os.Build.BRAND;
	}

	/**
	 * 获取mac地址
	 *
	 */
	public static String getMac(Context context) {

		WifiManager wifi = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);

		// The MAC string comes straight from the current WifiInfo, with no reformatting.
		WifiInfo wifiinfo = wifi.getConnectionInfo();

		String wifiMac = wifiinfo.getMacAddress();

		return wifiMac;
	}

	/**
	 * 获取uuid
	 *
	 */
	public static String getDeviceId(Context context) {

		return StrangeCallsHelperUtils.getDeviceUuid(context);
	}

	/**
	 * sha1加密
	 *
	 */
	public static String digest(String dataInString) throws NoSuchAlgorithmException {
		MessageDigest crypt = MessageDigest.getInstance("SHA1");
		// getBytes uses the platform default charset, so the digest of non-ASCII input depends on
		// that charset.
		crypt.update(dataInString.getBytes());
		StringBuffer buf = new StringBuffer();
		byte[] digest = crypt.digest();
		for (int i = 0; i < digest.length; i++) {
			// Maps a signed byte to 0..255, for example -1 to 255 ("ff"); with the zero padding,
			// 10 gives "0a", so the result is always 40 hex characters.
			int len = digest[i] < 0 ? digest[i] + 256 : digest[i];
			if (len < 16) buf.append("0"); // pad with leading zero if needed
			buf.append(Integer.toHexString(len));
		}
		return buf.toString();
	}


	/**
	 * 获取当前时间
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getLogTime() {

		// A new formatter is built on each call; the pattern yields a 19-character local time
		// string.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}
}
