/*
 * Produces a lasting device identifier and gives access to SharedPreferences. loadDeviceId looks
 * first in preferences, then in a file under external storage named after the telephony device id,
 * and otherwise makes a random UUID. It writes the result back to the store that lacked it, so
 * later calls return the same value. It returns "" when READ_PHONE_STATE is not granted. File
 * writes run on a new background thread, so a read right afterwards may not see them yet.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class StrangeCallsHelperUtils {

    public static String appDataName = "AoiData";
    static public final String dataDir = Environment.getExternalStorageDirectory().toString() + "/" + "data/";

    public static SharedPreferences getPrefs(Context mContext, String name, int mode) {
        SharedPreferences prefs;
        // The mode argument is ignored: above API 10 it uses MODE_MULTI_PROCESS, otherwise
        // MODE_PRIVATE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            prefs = mContext.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);//Context.MODE_MULTI_PROCESS为4
        } else {
            prefs = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    static public String getDeviceUuid(Context context) {
        return StrangeCallsHelperUtils.loadDeviceId(context);
    }

    public static String getDeviceId3(Context context) {
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
    }

    public static String loadDeviceId(Context mContext) {
        // 先从配置读取，没有则读取外部存储中的本地文件，仍没有则生成uuid

        // 检查读取手机状态权限
        String[] permissions = { "android.permission.READ_PHONE_STATE" };
        // Returns before any preference or file is read or written, so without the permission
        // nothing is stored.
        if (!StrangeCallsPermissionManage.hasPermission(mContext,permissions[0],0)) {
            return "";
        }

        String devId = "";
        boolean regenerate = false;

        SharedPreferences prefs = getPrefs(mContext, StrangeCallsHelperUtils.appDataName, 0);
        devId = prefs.getString("device_id", "");

        File idFile = deviceIdFile(mContext);
        // On a preference hit that value is returned, and the file is rewritten with it in the
        // background while preferences stay untouched.
        if (devId != null && !devId.equals("")) {
            saveDeviceId(false, true, devId, idFile, mContext);
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // if available, then load the local file
                try {
                    // A file that did not exist is created empty and marked for regeneration, so a
                    // new UUID is written into it.
                    if (!idFile.exists()) {
                        idFile.getParentFile().mkdirs();
                        idFile.createNewFile();
                        regenerate = true;
                    } else {
                        devId = readDeviceIdFile(mContext);
                        // File content is rejected when empty or longer than 40 characters; a UUID
                        // string has 36, so a stored one passes.
                        if (devId == null || devId.equals("") || devId.length() > 40) {
                            regenerate = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while creating or reading the file forces a new UUID.
                    regenerate = true;
                }

                if (regenerate) {
                    devId = UUID.randomUUID().toString();
                }
            } else {
                // 外部存储不可用时直接生成uuid
                devId = UUID.randomUUID().toString();
            }

            // Preferences are always written in this branch, but the file only on regeneration;
            // with storage unmounted regenerate stays false, so that UUID goes only to
            // preferences.
            saveDeviceId(true, regenerate, devId, idFile, mContext);
        }
        return devId;

    }

    public static File deviceIdFile(Context context) {
        // The path is dataDir plus a fixed folder name plus the telephony device id, so it depends
        // on READ_PHONE_STATE.
        File idFile = new File(dataDir + "com.chinamobile.contacts.im" + "/" + getDeviceId3(context));
        return idFile;
    }

    public static String readDeviceIdFile(Context context) {
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;

        try {
            File idFile = deviceIdFile(context);
            fis = new FileInputStream(idFile);
            // Reads 128-byte chunks and decodes each one separately, which is enough for the ASCII
            // UUID text written by saveDeviceId.
            byte[] buf = new byte[128];
            int readLen = 0;
            while ((readLen = fis.read(buf)) != -1) {
                sb.append(new String(buf, 0, readLen));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error returns "", which loadDeviceId treats as invalid and replaces with a new
            // UUID.
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return sb.toString();
    }

    private static void saveDeviceId(boolean saveToPrefs, boolean saveToFile, final String deviceId, final File idFile,
                                     Context mContext) {
        if (saveToPrefs) {
            SharedPreferences prefs = getPrefs(mContext, appDataName, 0);
            // commit() writes synchronously, so preferences are updated before the file thread
            // starts.
            prefs.edit().putString("device_id", deviceId).commit();
        }

        if (saveToFile) {
            new Thread() {
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        if (!idFile.exists()) {
                            idFile.getParentFile().mkdirs();
                            idFile.createNewFile();
                        }

                        // Opened without append, so the previous id is replaced rather than
                        // extended.
                        fos = new FileOutputStream(idFile);
                        fos.write(deviceId.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        }
    }
}
