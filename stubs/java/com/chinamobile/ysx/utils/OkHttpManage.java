package com.chinamobile.ysx.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.util.ACache;
import com.chinamobile.ysx.YSXMeetingTimeCallBackListener;
import com.chinamobile.ysx.auther.bean.YSXUser;
import com.chinamobile.ysx.okhttp.Call;
import com.chinamobile.ysx.okhttp.Callback;
import com.chinamobile.ysx.okhttp.MediaType;
import com.chinamobile.ysx.okhttp.OkHttpClient;
import com.chinamobile.ysx.okhttp.Request;
import com.chinamobile.ysx.okhttp.RequestBody;
import com.chinamobile.ysx.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the YSX video meeting SDK: its client of the YSX cloud, at {@link #url} (the app's setting
 * ACache "ysxUrl", else the SDK's own address). Each request is a form POST of its params to its url
 * through the SDK's OkHttp (the ysx/okhttp stand-in, over okhttp3); the answer, or the failure to reach
 * the url, goes to the caller's callback. A trial user's time left is asked of the cloud's queryTimeLeft
 * with the account's token; an answer with Code 200 gives the seconds left in Data.
 */
public class OkHttpManage {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final OkHttpManage instance = new OkHttpManage();
    /** A trial user's seconds left, as the last time-left query answered. */
    public static int timeLeft;

    private final OkHttpClient client = new OkHttpClient.Builder().build();

    /** The cloud's call: under the app's setting ACache "ysxUrl" when it has one, else under the SDK's own address. */
    public static String url(String call) {
        String base = ACache.get().getAsString("ysxUrl");
        return (base == null || base.isEmpty() ? "https://api.meeting.example/c20/meeting/" : base) + call;
    }

    public static OkHttpManage getInstance() {
        return instance;
    }

    public void baseHttpRequest(String url, Map<String, Object> params, Callback callback) {
        post(url, params, callback);
    }

    public void postInviteMeeting(String url, Map<String, Object> params, Callback callback) {
        post(url, params, callback);
    }

    public void createInstanceMeeting(String url, Map<String, Object> params, Callback callback) {
        post(url, params, callback);
    }

    public void notifyMeetingStatusChange(String url, Map<String, Object> params, Callback callback) {
        post(url, params, callback);
    }

    public void queryTimeLeft(final YSXMeetingTimeCallBackListener listener) {
        YSXUser user = AppUtil.getInstance().getYSXUser();
        Map<String, Object> params = new HashMap<>();
        params.put("Token", user == null ? "" : user.getToken());
        post(url("queryTimeLeft"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.countCallBackFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject answer;
                try {
                    answer = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    answer = null;
                }
                if (response.code() != 200 || answer == null || answer.getIntValue("Code") != 200
                        || answer.getInteger("Data") == null) {
                    listener.countCallBackFail(answer == null ? response.code() : answer.getIntValue("Code"),
                            answer == null ? "" : answer.getString("Msg"));
                    return;
                }
                timeLeft = answer.getIntValue("Data");
                listener.countCallBackSuccess(timeLeft);
            }
        });
    }

    private void post(String url, Map<String, Object> params, Callback callback) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(FORM, form.toString())).build();
        client.newCall(request).enqueue(callback);
    }
}
