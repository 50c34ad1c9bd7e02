/*
 * Delivers the login screen's video, cover and link URLs to a VideoDataCallback, either as fixed
 * values through provideStaticConfig or fetched from the server by fetchVideoConfig. The fetch
 * uses the one OkHttpClient held by the manager, and its result arrives on OkHttp's background
 * threads. onConfigLoaded is reached only when the JSON body has code 200 and a data object with a
 * non-empty videoUrl. Network failures, HTTP errors, other codes and unparsable bodies are
 * reported through onConfigError with a message. shutdown stops the client's dispatcher thread
 * pool.
 */
package com.bramero.vwechat.ui.login;

import android.util.Log;

import com.bramero.vwechat.netty.util.ACache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginVideoManager {
    private final OkHttpClient httpClient;
    public interface VideoDataCallback {
        void onConfigLoaded(String videoUrl, String coverUrl, String linkUrl);
        void onConfigError(String error);
    }

    public LoginVideoManager() {
        this.httpClient = new OkHttpClient();
    }

    /**
     * Answers synchronously on the caller's thread without making any request; a null callback is
     * ignored.
     */
    public void provideStaticConfig(VideoDataCallback callback) {
        if (callback != null) {
            callback.onConfigLoaded(
                    "http://video-config.example",
                    "https://video-config.example",
                    "https://video-config.example" );
        }
    }

    /**
     * The settings come from the app's server (ACache "sysUrl"); with no server set the request
     * can't be built and throws.
     */
    public void fetchVideoConfig(final VideoDataCallback videoCallback) {
        // The path is appended with no separator, so the stored base URL needs a trailing slash.
        final String requestUrl = ACache.get().getAsString("sysUrl") + "api/apm/login/video";
        Request request = new Request.Builder().url(requestUrl).get().build();

        // enqueue returns at once; callbacks that update views must move to the main thread
        // themselves.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LoginVideoManager", "Failed to get video config", e);
                if (videoCallback != null) {
                    videoCallback.onConfigError("网络请求失败: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("LoginVideoManager", "Video config request failed: " + response.code());
                    if (videoCallback != null) {
                        videoCallback.onConfigError("请求失败: " + response.code());
                    }
                    return;
                }

                try {
                    String responseBody = response.body().string();
                    Log.d("LoginVideoManager", "Video config response: " + responseBody);

                    JSONObject jsonResponse = new JSONObject(responseBody);
                    // A missing code field defaults to -1 and so takes the server-error branch.
                    int code = jsonResponse.optInt("code", -1);

                    if (code == 200) {
                        JSONObject data = jsonResponse.optJSONObject("data");
                        if (data != null) {
                            String videoUrl = data.optString("videoUrl", "");
                            String coverUrl = data.optString("coverUrl", "");
                            String linkUrl = data.optString("linkUrl", "");
                            // Cover and link may be empty strings; only an empty videoUrl is
                            // treated as a failure.
                            if (!videoUrl.isEmpty()) {
                                if (videoCallback != null) {
                                    videoCallback.onConfigLoaded(videoUrl, coverUrl, linkUrl);
                                }
                            } else {
                                if (videoCallback != null) {
                                    videoCallback.onConfigError("视频地址为空");
                                }
                            }
                        } else {
                            if (videoCallback != null) {
                                videoCallback.onConfigError("数据格式错误");
                            }
                        }
                    } else {
                        // A missing message field falls back to the default text.
                        String message = jsonResponse.optString("message", "未知错误");
                        if (videoCallback != null) {
                            videoCallback.onConfigError("服务器错误: " + message);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("LoginVideoManager", "Failed to parse video config response", e);
                    if (videoCallback != null) {
                        videoCallback.onConfigError("数据解析失败: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void shutdown() {
        if (httpClient != null) {
            // Stops the executor that runs this client's enqueued calls.
            httpClient.dispatcher().executorService().shutdown();
        }
    }
}
