package com.bramero.voipapp.util;

import android.content.Context;

import com.bramero.vwechat.netty.util.ACache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP calls to the conference server's servlets. A call is "method&key=value&...": the method
 * word leads the query, the values are URL-encoded here. The server is the app's server address
 * (ACache "sysUrl") when one is set, else URLConstant.HOST1.
 */
public class UrlConnection {

    public static String getUrl(Context context, String host, String path, String params) throws IOException {
        return get((host != null ? host : serverUrl()) + path + "?" + encode(params));
    }

    public static String getUrlNormal(String path, String params) throws IOException {
        return getUrl(null, null, path, params);
    }

    static String serverUrl() {
        String sysUrl = ACache.create().getAsString("sysUrl");
        if (sysUrl == null || sysUrl.length() == 0) {
            return URLConstant.HOST1;
        }
        return sysUrl.endsWith("/") ? sysUrl.substring(0, sysUrl.length() - 1) : sysUrl;
    }

    private static String encode(String params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Splits only at an '&' that starts a "key=", so an '&' inside a value, e.g. a member's name, stays in it.
        for (String pair : params.split("&(?=[^&=]*=)")) {
            int eq = pair.indexOf('=');
            if (sb.length() > 0) {
                sb.append('&');
            }
            if (eq < 0) {
                sb.append(URLEncoder.encode(pair, "UTF-8"));
            } else {
                sb.append(URLEncoder.encode(pair.substring(0, eq), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
