/*
 * Appends log lines to daily text files on external storage, in a folder built from
 * Constant.LOG_PATH and the package name. A lazily created singleton fixes the base path once.
 * writeMyLogMore writes to a "<date>_HTTP.txt" file and adds the network type and login name.
 * writeMyLog writes to a "<date>_<postfix>.txt" file with a four-digit millisecond field. Each
 * call opens its file for appending, writes one line and closes it, and write errors are dropped.
 */
package com.bramero.migushanpao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.bramero.migushanpao.bean.Constant;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存log的家伙
 *
 */
public class LogFileUtil {

    final String path;
    /**
     * volatile lets the double-checked locking in getInstance hand out a fully built object.
     */
    private static volatile LogFileUtil instance=null;

    private LogFileUtil(){
        path= Environment.getExternalStorageDirectory().getAbsolutePath()+ Constant.LOG_PATH;
    }

    public static LogFileUtil getInstance(){
        if(instance==null){
            synchronized (LogFileUtil.class){
                if(instance==null){
                    instance=new LogFileUtil();
                }
            }
        }
        return instance;
    }

    private String getPath(){
        // The folder is the base path plus the package name, ending in a slash so a file name can
        // follow.
        return path + Constant.packageName + "/";
    }

    /**
     * 抓包write
     * @param msg 要写入的log
     */
    public void writeMyLogMore(String msg) {
        // Formatters are made per call because SimpleDateFormat is not thread-safe. The day format
        // picks the file, so each calendar day starts a new file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfLast = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        File dir = new File(getPath());
        // The result of mkdirs is ignored. If the folder is still missing, FileWriter throws and
        // the catch drops the message.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            String userId = "USERID:" + Constant.loginNumber + " ";
            msg = userId + msg;
            Date now = new Date();
            // true opens the file in append mode, so the day's earlier entries are kept.
            FileWriter fw = new FileWriter(getPath()
                    + sdf.format(now) + "_" + "HTTP" + ".txt", true);

            msg += "\t当前网络：" + GetNetworkType() + "\t当前用户："
                    + Constant.loginName + "\r\n";
            fw.write(sdfLast.format(now) + msg);
            fw.close();
        } catch (Exception e) {
        }
    }

    /**
     * 获得当前网络状态
     *
     * @return 网络类型描述
     */
    public static String GetNetworkType() {
        Context context = Constant.application;
        String activeNetworkType = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    activeNetworkType = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String _strSubTypeName = networkInfo.getSubtypeName();

                    int networkType = networkInfo.getSubtype();
                    // Groups TelephonyManager subtype constants. For example, HSPA maps to 3G and
                    // LTE to 4G, and any unlisted subtype falls to default.
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                        case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:// ~25kbps
                            activeNetworkType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            activeNetworkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            // LTE是3g到4g的过渡，称为3.9G的全球标准
                            activeNetworkType = "4G";
                            break;
                        default:
                            // Unlisted subtypes are matched by name, so these three report 3G; any
                            // other name is returned as it is.
                            if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || _strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || _strSubTypeName
                                    .equalsIgnoreCase("CDMA2000")) {
                                activeNetworkType = "3G";
                            } else {
                                activeNetworkType = _strSubTypeName;
                            }
                            break;
                    }
                }
            } else {
                activeNetworkType = "网络不可用";
            }

        } catch (Exception e) {
            activeNetworkType = "网络类型出错";
            return activeNetworkType;
        }

        return activeNetworkType;
    }

    /**
     * 自定义后缀的写log
     * @param msg 要写入的log
     * @param postfix 后缀
     */
    public void writeMyLog(String msg, String postfix) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Four S letters print milliseconds padded to four digits, so 7 ms appears as 0007.
        SimpleDateFormat sdfLast = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
        File dir = new File(getPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            String userId = "USERID:" + Constant.loginNumber + " ";
            msg = userId + msg;
            Date now = new Date();
            // The postfix picks the file, so each postfix gets its own daily log.
            FileWriter fw = new FileWriter(getPath()
                    + sdf.format(now) + "_" + postfix + ".txt", true);
            fw.write(sdfLast.format(now) + msg + "\r\n");
            fw.close();
        } catch (Exception e) {
        }
    }
}
