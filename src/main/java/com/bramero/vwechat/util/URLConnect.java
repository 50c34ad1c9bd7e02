/*
 * Builds server, file, share and page URLs from strings cached in ACache under "sysUrl",
 * "newFileUrl", "shareUrl" and "sysSocket". Some of them mix in the login number from
 * LoginUtil.getLN. setFileUrlPath is the only method here that writes to the cache, and it writes
 * "newFileUrl". The other methods only read from it, so they depend on those keys being stored
 * earlier.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.util.Patterns;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.StringUtils;

import java.util.UUID;

@NotProguard
public class URLConnect {

    /**
     * 获取 企业 ID
     */
    public static String getEnterpriseId(Context context) {
        // The enterprise id is the same string as the database name.
        return getSqliteName(context.getApplicationContext());
    }

    public static String getSqliteName(Context context) {
        // If getLN returns "100", the name is "vwt_100_db".
        String sqliteName = "vwt_" + LoginUtil.getLN(context.getApplicationContext()) + "_db";
        return sqliteName;
    }

    public static String getUrl(Context context) {
        String urlStr = ACache.get(context.getApplicationContext()).getAsString(
                "sysUrl");
        return urlStr;
    }

    public static String getFileIP(Context context) {
        String urlStr = ACache.get(context.getApplicationContext()).getAsString("sysUrl").replace("http://", "");
        urlStr = urlStr.substring(0, urlStr.lastIndexOf(":"));
        return urlStr;

    }

    public static String getFileUrl() {
        return ACache.create().getAsString("newFileUrl");
    }

    public static String getFileUrl(Context context) {
        return ACache.get(context.getApplicationContext()).getAsString("newFileUrl");
    }

    public static String getSocketPort(Context context) {
        return ACache.get(context.getApplicationContext()).getAsString("sysSocket");
    }

    public static String getCJUrl() {
        return createHtmlUrl("/h5/invite/share.html");
    }

    public static String getWorkNewFileUrl(Context context, String fileUrl) {
        return getNewFileUrl(context.getApplicationContext(), fileUrl);
    }

    public static String getNewFileUrl(Context context, String fileUrl) {
        ACache aCache = ACache.get(context.getApplicationContext());
        if (!StringUtils.isEmpty(fileUrl) && (fileUrl.startsWith("group") || fileUrl.startsWith("/group"))) {
            String urlStr = aCache.getAsString("newFileUrl");
            if (!urlStr.endsWith("/") && !fileUrl.startsWith("/")) {
                urlStr += "/";
            }
            return urlStr;
        }
        return aCache.getAsString("sysUrl");
    }

    public static void setFileUrlPath(Context context, String urlPath) {
        ACache aCache = ACache.get(context.getApplicationContext());
        // A value that is empty or has no "http" in it is ignored, so the earlier "newFileUrl"
        // stays.
        if (!StringUtils.isEmpty(urlPath) && urlPath.contains("http")) {
            aCache.put("newFileUrl", urlPath);
        }
    }

    public static String getVGPUrl(Context context) {
        return getUrl(context.getApplicationContext()) + "ncag/";
    }

    public static String getVGPUrlLocal(Context context) {
        // Returns a fixed base address and ignores both the context and the cache.
        return "http://192.168.12.72:29999" + "/cag/";
    }

    public static String getNewVGPUrl(Context context) {
        return getUrl(context.getApplicationContext()) + "compcag/";
    }

    public static String getNewFeatureUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // Any string containing a scheme is returned as it is, and anything else is appended to
        // "sysUrl".
        if (url.contains("https://") || url.contains("http://")) {
            return url;
        }
        return getUrl(VWeChatApplication.getApplication()) + url;
    }


    /**
     * H5头部url组装Url方法
     *
     * @param url
     */
    public static String createHtmlUrl(String url) {
        // A random UUID is added as the query, so each call gives a different URL, e.g. sysUrl +
        // "/h5/invite/share.html?" + a new UUID.
        return getUrl(VWeChatApplication.getApplication()) + url + "?" + UUID.randomUUID();
    }

    /**
     * url查看url是否为网址，如若不是网址则转换为文件url
     *
     * @param url
     */
    public static String createNewFileUrl(String url) {
        if (StringUtils.isNotEmpty(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            return getNewFileUrl(VWeChatApplication.getApplication(), url) + url;
        }
        return url;
    }

    public static String getShareUrl(Context context) {
        String shareUrl = ACache.get(context.getApplicationContext()).getAsString("shareUrl");
        if (StringUtils.isEmpty(shareUrl)) {
            return "";
        }
        // "&" or "?" is chosen depending on whether the cached URL already has a query. The result
        // ends with "so=" for the caller to fill in.
        if (shareUrl.contains("?")) {
            return shareUrl + "&mo=" + LoginUtil.getLN(context.getApplicationContext()) + "&so=";
        }
        return shareUrl + "?mo=" + LoginUtil.getLN(context.getApplicationContext()) + "&so=";
    }

    public static String getNewShareUrl(String filePath, String deviceType) {
        String shareUrl = ACache.get(VWeChatApplication.getApplication()).getAsString("shareUrl");
        if (StringUtils.isEmpty(shareUrl)) {
            return "";
        }
        if (shareUrl.contains("?")) {
            // Uses the getLN overload that takes no context. filePath and deviceType are added
            // without encoding.
            return shareUrl + "&mo=" + LoginUtil.getLN() + "&so=" + filePath + "&vo=" + deviceType;
        }
        return shareUrl + "?mo=" + LoginUtil.getLN() + "&so=" + filePath + "&vo=" + deviceType;
    }

}
