package com.bramero.vwechat.ui.applicationSequare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bramero.vwechat.LoginUtil;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Storage, network and password helpers of the app square. Passwords go to the server as the lowercase hex MD5 of
 * their text (login, register, change password all use the same form, so the server compares like with like).
 */
public class EyouthTools {
    private static final EyouthTools instance = new EyouthTools();

    public static EyouthTools getInstance() {
        return instance;
    }

    /** The external storage folder, null when no storage is mounted. */
    public File getSdCardDir() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : null;
    }

    public String getSdCardPath() {
        File dir = getSdCardDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    public String getSDPath() {
        return getSdCardPath();
    }

    public boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The logged-in user's number, null when nobody is logged in. */
    public String getUserInfo() {
        String ln = LoginUtil.getLN();
        return ln == null || ln.isEmpty() ? null : ln;
    }

    public static String md5(String text) {
        return DigestUtils.md5Hex(text);
    }

    public static String getMD5Str(String text) {
        return md5(text);
    }

    public static String encodePassword(String password) {
        return md5(password);
    }

    public static String encryptPassword(String password) {
        return md5(password);
    }

    public static String encode(String password) {
        return md5(password);
    }
}
