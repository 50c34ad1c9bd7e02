/*
 * Sends each favourites-service call as a JSON POST and turns the reply's data field into a typed
 * object. The public methods only choose a path and a reply class and pass them to post. post
 * builds the URL from the app's base URL, adds the bearer token last given to setAuthToken, and
 * turns HTTP, service and sign-in failures into exceptions. The token is held on the one shared
 * instance, so it has to be set before any call that needs it. Each call opens its own connection
 * and disconnects it.
 */
package com.bramero.vwechat.collection.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.URLConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the favourites sync service: {sysUrl}collection/api/..., JSON in and out, the account's
 * token as a bearer header. A reply is {code, message, data}; code 401 is an {@link AuthenticationException}.
 */
public class ApiService {

    /**
     * Created on first use; getInstance is synchronized, so two threads asking at once still get
     * the same object.
     */
    private static ApiService instance;
    /**
     * Volatile so that a token set on one thread is seen by requests running on another; while it
     * is null, requests go out with no Authorization header.
     */
    private volatile String authToken;

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    public void setAuthToken(String token) {
        this.authToken = token;
    }

    public LoginResponse login(LoginRequest request) throws IOException {
        return post("auth/login", request, LoginResponse.class);
    }

    public LoginResponse register(RegisterRequest request) throws IOException {
        return post("auth/register", request, LoginResponse.class);
    }

    public LoginResponse refreshToken(String refreshToken) throws IOException {
        // The refresh body has no class of its own and is built as a one-key JSON object,
        // {"refreshToken": value}.
        JSONObject body = new JSONObject();
        body.put("refreshToken", refreshToken);
        return post("auth/refresh", body, LoginResponse.class);
    }

    public SyncResponse fullSync(SyncRequest request) throws IOException {
        return post("sync/full", request, SyncResponse.class);
    }

    public SyncResponse incrementalSync(SyncRequest request) throws IOException {
        return post("sync/incremental", request, SyncResponse.class);
    }

    public SyncStatusResponse getSyncStatus() throws IOException {
        // The status call has nothing to send, so its body is an empty JSON object, {}.
        return post("sync/status", new JSONObject(), SyncStatusResponse.class);
    }

    /**
     * Returns the reply's data converted to type. It throws IOException for a non-2xx status or a
     * reply code other than 200, and AuthenticationException for code 401. Since that exception is
     * an IOException too, a caller must catch it before IOException to tell them apart.
     */
    private <T> T post(String path, Object request, Class<T> type) throws IOException {
        String base = URLConnect.getUrl(VWeChatApplication.getInstance());
        // No separator is inserted, so the base from URLConnect must end with one for the path to
        // join as base + collection/api/ + path.
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "collection/api/" + path).openConnection();
        try {
            // Waits at most 15 s to connect and at most 30 s between reads before the call fails
            // with an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (authToken != null) {
                conn.setRequestProperty("Authorization", "Bearer " + authToken);
            }
            // The body has to be written and its stream closed before getResponseCode, which is
            // what sends the request and waits for the reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.toJSONString(request).getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps only the status class: 200 or 204 gives 2 and goes on, while
            // 301 gives 3 and 500 gives 5 and throw.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                // Copies the body 8 KB at a time until read returns -1, so a reply of any length
                // ends up whole in bytes.
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
            }
            JSONObject reply = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // If the reply has no code, fastjson's getIntValue gives 0, which falls to the != 200
            // branch and throws with the reply's message.
            int code = reply.getIntValue("code");
            if (code == 401) {
                throw new AuthenticationException(reply.getString("message"));
            } else if (code != 200) {
                throw new IOException(reply.getString("message"));
            }
            // Only the data object goes to the caller; code and message are used only for the
            // checks above.
            return reply.getObject("data", type);
        } finally {
            // Runs after a return and after every throw above, so no connection is left open.
            conn.disconnect();
        }
    }
}
