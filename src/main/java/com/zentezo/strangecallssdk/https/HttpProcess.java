/*
 * Sends a JSON body by HTTP POST with HttpURLConnection and returns the reply as a string. post
 * calls sendPost, which opens the connection and writes the body, then reads the reply from the
 * connection field that sendPost filled in. Because the two methods share this instance state, one
 * instance should serve one request at a time. Errors are logged, and post returns null when it
 * cannot read a reply.
 */
package com.zentezo.strangecallssdk.https;

import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务器接口请求处理类
 */
public class HttpProcess {

    private String response = "";
    private HttpURLConnection connection = null;

    /**
     * 开启HTTPURLConnection
     */
    private void sendPost(String url, String requestStr) {
        try {

            URL realURL = new URL(url);

            // Kept in a field rather than returned, because post reads from and disconnects this
            // connection after sendPost returns.
            connection = (HttpURLConnection) realURL.openConnection();
            connection.setDoOutput(true); // 设置该连接是可以输出的
            connection.setDoInput(true);
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 40);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty(
                    "content-Type", "application/json;charset=utf-8");
            // All request settings above must be made before connect, since they cannot be changed
            // once the connection is open.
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
    public String post(String url, String requestString) {

        try {
            sendPost(url, requestString);

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream outsm = new ByteArrayOutputStream();
            int byteLen = 0;
            byte[] byteArray = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream. For example, a 10000-byte reply takes at least three reads.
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
            // For example, an HTTP 404 or 500 status makes getInputStream throw, so that request
            // also ends up returning null.
            response = null;

        } finally {
            try {
                // Guarded separately because connection is still null if the URL could not be
                // opened on this instance's first request.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

}
