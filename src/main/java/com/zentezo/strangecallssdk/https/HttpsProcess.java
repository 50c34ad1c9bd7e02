/*
 * Sends a POST body over HTTPS with HttpsURLConnection and returns the reply as a string, in the
 * same way as HttpProcess. It adds two things: when Constant.USE_ALTERNATE_HOST is set, one fixed
 * endpoint is rewritten to an alternate host, and the caller's flag chooses between a form-encoded
 * and a JSON content type. post relies on sendPost leaving the open connection in the instance
 * field, so the two calls must run in that order and only one request at a time per instance.
 */
package com.zentezo.strangecallssdk.https;

import android.annotation.SuppressLint;

import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 服务器接口请求处理类
 */
@SuppressLint("TrulyRandom")
public class HttpsProcess {

    private String response = "";
    private HttpsURLConnection connection = null;

    /**
     * 开启HTTPURLConnection
     */
    private void sendPost(String url, String requestStr, boolean ifContentTypeHttp) {
        try {
            if (Constant.USE_ALTERNATE_HOST) {
                // Only an exact match of that full endpoint string is rewritten; any other url
                // passes through unchanged.
                url = url.replace("https://a.service.example/pim/jsonrpc_api.php", "https://a1.service.example/pim/jsonrpc_api.php");
            }

            URL realURL = new URL(url);

            // The cast fails for a plain http URL. The exception is caught below and only logged,
            // so post then fails when it tries to read the reply.
            connection = (HttpsURLConnection) realURL.openConnection();
            connection.setDoOutput(true); // 设置该连接是可以输出的
            connection.setDoInput(true);

            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 40);

            connection.setRequestMethod("POST");
            connection.setUseCaches(false);

            // 指定请求体的编码格式
            if (!ifContentTypeHttp) {
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
            } else {
                connection.setRequestProperty("content-Type",
                        "application/json;charset=utf-8");
            }
            // Headers and method are all set before connect, because they cannot be changed once
            // the connection is open.
            connection.connect();

            OutputStreamWriter wr = new OutputStreamWriter(
                    connection.getOutputStream(), "UTF-8");
            StrangeLog.debug("callsdk", "post request jason:" + requestStr);

            // A null body sends a POST with an empty body.
            if (requestStr != null)
                wr.write(requestStr);

            wr.flush();
            wr.close();

        } catch (Exception e) {

            StrangeLog.debug("callsdk", "post request error:" + e);
            e.printStackTrace();

        }
    }

    /**
     * Post方式请求服务器(json方式)
     *
     * @param requestString 类容
     * @return 响应字符串，失败时为null
     */
    public String post(String url, String requestString,
                       boolean ifContentTypeHttp) {

        try {
            sendPost(url, requestString, ifContentTypeHttp);

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outsm = new ByteArrayOutputStream();
            int byteLen = 0;
            byte[] byteArray = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read returns -1; for example, a
            // 5000-byte reply needs at least two reads.
            while ((byteLen = inputStream.read(byteArray)) != -1) {
                outsm.write(byteArray, 0, byteLen);
            }
            byte[] data = outsm.toByteArray();
            outsm.close();
            inputStream.close();
            // Decoded with the platform default charset, which is UTF-8 on Android.
            response = new String(data);
            StrangeLog.debug("callsdk", "response data:" + response);

        } catch (Exception e) {

            StrangeLog.debug("callsdk", "response error:" + e);
            e.printStackTrace();
            // Any failure, including an error status such as 500 that makes getInputStream throw,
            // sets the result to null.
            response = null;

        } finally {
            try {
                // Guarded separately because connection is null if sendPost failed before opening
                // a connection on this instance's first call.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

}
