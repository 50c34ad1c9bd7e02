/*
 * Reports the device's local IP address as text. When the active network is Wi‑Fi it returns the
 * Wi‑Fi address with a "WIFI:" prefix; otherwise it returns the first network interface address
 * that is neither loopback nor link-local. Any exception during the lookup yields a fixed
 * no-connection message.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPAddressUtils {
	/**
	 * 取得本机IP，WIFI下返回WIFI地址
	 */
	public static String getLocalIpAddress(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, so this call throws and
			// the catch returns the fallback text.
			int type = net.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				return getWifiIpAddress(context);
			}
			return getNonLoopbackAddress();
		} catch (Exception e) {

		}
		return "无网络连接";
	}
	
	/**
	 * 取得WIFI下的本机IP地址字符串
	 */
	private static String getWifiIpAddress(Context context) {	
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();		
		// WifiInfo stores the first octet in the lowest byte, so bytes are read low to high; for
		// example 0x0101A8C0 gives 192.168.1.1.
		return "WIFI:" + (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
	               + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}
	
	/**
	 * 取得非回环、非链路本地的本机IP地址
	 */
	private static String getNonLoopbackAddress () {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
	        while (nis.hasMoreElements()) {
	            NetworkInterface ni = nis.nextElement();
	            Enumeration<InetAddress> ias = ni.getInetAddresses();
	            while (ias.hasMoreElements()) {
	                InetAddress ia = ias.nextElement();
	                // Returns the first matching address, which may be IPv4 or IPv6 depending on
	                // enumeration order.
	                if (!ia.isLoopbackAddress() && !ia.isLinkLocalAddress()) {
	                    return ia.getHostAddress();
	                }
	            }
	        }
		} catch (SocketException e) {
		}		
        // Null when no address qualifies or enumeration fails, and getLocalIpAddress passes it on
        // unchanged.
        return null;
	}

}
