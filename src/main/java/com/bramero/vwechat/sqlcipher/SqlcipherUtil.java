/*
 * Database key and per-enterprise encryption-state helpers. The state is read from and written to
 * the application's ACache under keys built from the current corp ID.
 */
package com.bramero.vwechat.sqlcipher;

import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;

/**
 * sqlite加密与非加密切换
 */
@NotProguard
public class SqlcipherUtil {

    /**
     * 获取sqlite秘钥
     */
    public static String getKey(Context ctx) {
        String key = "wr232eSQLCIPHER_KEY_PLACEHOLDER_000000000000";
        // Removes every occurrence of the marker and keeps the first 32 characters. substring
        // throws if fewer than 32 remain.
        return key.replace("wr232e", "").substring(0,32);
    }

    /**
     * 企业ID与版本缓存都存在时，检查本地是否已有该企业的数据库文件
     */
    public static boolean sqliteHas() {
        // Returns false without touching the file system when either the corp ID or the
        // "<corpID>_moreVersion" cache entry is empty.
        boolean hasEncry = false;
        Context ctx = VWeChatApplication.getApplication();
        ACache mCache = ACache.get(ctx);
        String corpID = LoginUtil.getCorpID();
        String supportMultipleSessions = mCache.getAsString(corpID + "_moreVersion");
        if(StringUtils.isEmpty(corpID) || StringUtils.isEmpty(supportMultipleSessions)){
            return hasEncry;
        }
        String path = ctx.getApplicationInfo().dataDir + "/databases/";
        // The file name comes from the enterprise ID, not the corp ID used for the cache lookups
        // above.
        File file = new File(path, URLConnect.getEnterpriseId(ctx));
        hasEncry = file.exists();
        return hasEncry;
    }

    /**
     * 获取当前状态
     */
    public static String getHasEncry() {
        Context ctx = VWeChatApplication.getApplication();
        ACache mCache = ACache.get(ctx);
        // The state is kept as a string. For corp ID "A1" the key is "A1_encry", and a missing
        // entry reads as "false".
        String obj = mCache.getAsString(LoginUtil.getCorpID() + "_encry");
        if (obj == null) {
            obj = "false";
        }
        return obj;
    }

    /**
     * 设置当前状态
     */
    public static void setHasEncry(String hasEncry) {
        Context ctx = VWeChatApplication.getApplication();
        ACache mCache = ACache.get(ctx);
        // Writes the same key that getHasEncry reads, so a set followed by a get under the same
        // corp ID round-trips the value.
        mCache.put(LoginUtil.getCorpID() + "_encry",hasEncry);
    }
}
