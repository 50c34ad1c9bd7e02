/*
 * Keeps the collection module's login state in a private SharedPreferences file and copies the
 * current access token into the shared ApiService instance. Login, registration and token refresh
 * are queued on one single-thread executor, so they run one at a time in submission order. Each
 * stores the server's tokens and user fields, stamps a locally computed seven-day expiry, hands
 * the token to ApiService, and then reports through a callback on that executor thread. Readers
 * such as isLoggedIn and getAuthStatusText query the preferences directly, so they see a write as
 * soon as apply has been called.
 */
package com.bramero.vwechat.collection.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bramero.vwechat.collection.network.ApiService;
import com.bramero.vwechat.collection.network.LoginRequest;
import com.bramero.vwechat.collection.network.LoginResponse;
import com.bramero.vwechat.collection.network.RegisterRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AuthManager {
    private static final String TAG = "AuthManager";
    private static final String PREF_NAME = "auth_prefs";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRE_TIME = "token_expire_time";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";

    // 7天的毫秒数
    private static final long TOKEN_EXPIRE_DURATION = 7 * 24 * 60 * 60 * 1000L; // 7 days

    // 接近过期的阈值：5分钟
    private static final long EXPIRING_SOON_THRESHOLD = 5 * 60 * 1000L;

    /**
     * Created lazily; the synchronized getInstance prevents two instances from being built.
     */
    private static AuthManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final ApiService apiService;
    /**
     * Serializes login, register and refresh work. Their callbacks run on this background thread,
     * not on the caller's thread.
     */
    private final ExecutorService executor;

    private AuthManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.apiService = ApiService.getInstance();
        this.executor = Executors.newSingleThreadExecutor();

        // 初始化时把已保存的Token设置到API服务
        String token = getAccessToken();
        // getString's "" default keeps token non-null here. A stored but expired token stays in
        // prefs but is not attached to ApiService.
        if (!token.isEmpty() && !isTokenExpired()) {
            apiService.setAuthToken(token);
        }
    }

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from referencing a short-lived
            // Activity.
            instance = new AuthManager(context.getApplicationContext());
        }
        return instance;
    }

    // 检查是否已登录
    public boolean isLoggedIn() {
        // Both conditions must hold. An expired token counts as logged out even though it is still
        // stored.
        return !TextUtils.isEmpty(getAccessToken()) && !isTokenExpired();
    }

    // 获取访问令牌
    public String getAccessToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    // 获取刷新令牌
    public String getRefreshToken() {
        return prefs.getString(KEY_REFRESH_TOKEN, "");
    }

    // 获取用户名
    public String getUsername() {
        return prefs.getString(KEY_USERNAME, "");
    }

    // 获取邮箱
    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    // 检查Token是否过期
    public boolean isTokenExpired() {
        long expireTime = prefs.getLong(KEY_EXPIRE_TIME, 0);
        // With no stored expiry the default 0 makes this true, so a fresh install counts as
        // expired. At exactly expireTime the token is already expired.
        return System.currentTimeMillis() >= expireTime;
    }

    // 异步登录
    public void loginAsync(String username, String password, LoginCallback callback) {
        // Returns immediately; the callback fires later on the executor thread.
        executor.execute(() -> login(username, password, callback));
    }

    // 异步注册
    public void registerAsync(String username, String email, String password, LoginCallback callback) {
        executor.execute(() -> register(username, email, password, callback));
    }

    // 同步登录
    private void login(String username, String password, LoginCallback callback) {
        try {
            LoginRequest request = new LoginRequest();
            request.setUsername(username);
            request.setPassword(password);

            // Any failure here or below, including a null response that throws in
            // saveLoginResponse, lands in the catch. The callback then gets the exception message,
            // which may be null.
            LoginResponse response = apiService.login(request);

            // 保存Token和用户信息
            saveLoginResponse(response);

            // 设置到ApiService
            apiService.setAuthToken(response.getToken());

            // The session is stored and attached before the callback, so the callback sees
            // isLoggedIn as true.
            if (callback != null) {
                callback.onSuccess(response);
            }

        } catch (Exception e) {
            Log.e(TAG, "Login failed", e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    // 同步注册
    private void register(String username, String email, String password, LoginCallback callback) {
        try {
            RegisterRequest request = new RegisterRequest();
            request.setUsername(username);
            request.setEmail(email);
            request.setPassword(password);

            // Registration returns the same response shape as login and is stored the same way, so
            // a successful register also logs the user in.
            LoginResponse response = apiService.register(request);

            // 保存Token和用户信息
            saveLoginResponse(response);

            // 设置到ApiService
            apiService.setAuthToken(response.getToken());

            if (callback != null) {
                callback.onSuccess(response);
            }

        } catch (Exception e) {
            Log.e(TAG, "Register failed", e);
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    // 保存登录响应
    private void saveLoginResponse(LoginResponse response) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(KEY_TOKEN, response.getToken());

        // A missing refresh token leaves any earlier stored one in place.
        if (response.getRefreshToken() != null) {
            editor.putString(KEY_REFRESH_TOKEN, response.getRefreshToken());
        }

        // 计算过期时间 - 使用7天过期
        long expireTime = System.currentTimeMillis() + TOKEN_EXPIRE_DURATION;
        editor.putLong(KEY_EXPIRE_TIME, expireTime);

        // 保存用户信息
        if (response.getUser() != null) {
            editor.putLong(KEY_USER_ID, response.getUser().getId());
            editor.putString(KEY_USERNAME, response.getUser().getUsername());
            editor.putString(KEY_EMAIL, response.getUser().getEmail());
        }

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
        Log.d(TAG, "Auth info saved successfully");
    }

    // 清除认证信息
    public void clearAuth() {
        // Removes every key, including user fields, so isLoggedIn turns false immediately.
        prefs.edit().clear().apply();
    }

    // 异步刷新Token
    public void refreshTokenAsync(TokenRefreshCallback callback) {
        executor.execute(() -> refreshToken(callback));
    }

    private void refreshToken(TokenRefreshCallback callback) {
        try {
            String refreshToken = getRefreshToken();
            // With no refresh token, the stored session is left untouched and only the error is
            // reported.
            if (TextUtils.isEmpty(refreshToken)) {
                if (callback != null) {
                    callback.onError("没有刷新Token");
                }
                return;
            }

            LoginResponse response = apiService.refreshToken(refreshToken);

            // 保存新的Token
            saveTokens(response.getToken(), response.getRefreshToken());

            // 设置到ApiService
            apiService.setAuthToken(response.getToken());

            if (callback != null) {
                callback.onSuccess();
            }

            Log.d(TAG, "Token refreshed successfully");

        } catch (Exception e) {
            Log.e(TAG, "Token refresh failed", e);
            // Any refresh failure wipes the whole stored session, so isLoggedIn is false
            // afterwards.
            clearAuth();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    // 保存Tokens
    private void saveTokens(String accessToken, String refreshToken) {
        // Unlike saveLoginResponse, this leaves user fields untouched. The seven-day expiry
        // restarts from now.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_TOKEN, accessToken);
        if (refreshToken != null) {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        // 更新过期时间 - 使用7天过期
        long expireTime = System.currentTimeMillis() + TOKEN_EXPIRE_DURATION;
        editor.putLong(KEY_EXPIRE_TIME, expireTime);
        editor.apply();
    }

    // 获取认证状态信息
    public String getAuthStatusText() {
        if (!isLoggedIn()) {
            return "未登录";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("用户: ").append(getUsername()).append("\n");
        sb.append("邮箱: ").append(getEmail()).append("\n");

        // 显示剩余有效期
        long expireTime = prefs.getLong(KEY_EXPIRE_TIME, 0);
        long remaining = expireTime - System.currentTimeMillis();
        // isLoggedIn was just checked, so the else branch is reached only if expiry passes between
        // the two reads.
        if (remaining > 0) {
            // Example: remaining 90,000,000 ms gives days 90,000,000 / 86,400,000 = 1 and hours
            // 3,600,000 / 3,600,000 = 1, shown as "1天1小时". Minutes are dropped.
            long days = remaining / (24 * 60 * 60 * 1000);
            long hours = (remaining % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
            sb.append("Token有效期: ").append(days).append("天").append(hours).append("小时");
        } else {
            sb.append("Token已过期");
        }

        return sb.toString();
    }

    // 检查Token是否接近过期（剩余5分钟以内）
    public boolean isTokenExpiringSoon() {
        long expireTime = prefs.getLong(KEY_EXPIRE_TIME, 0);
        // Example: expireTime 1,000,000 makes this true from 700,000 onward. With no stored expiry
        // (0) it is always true.
        return System.currentTimeMillis() >= expireTime - EXPIRING_SOON_THRESHOLD;
    }

    // 检查并确保Token有效
    public void ensureValidToken(TokenRefreshCallback callback) {
        // An already expired token fails here with the not-logged-in error; no refresh is
        // attempted for it.
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onError("用户未登录");
            }
            return;
        }

        // Reached only when remaining time is above 0 and at most five minutes. The refresh
        // callback then runs on the executor thread.
        if (isTokenExpiringSoon()) {
            refreshTokenAsync(callback);
        } else {
            // No refresh is needed, so the callback runs synchronously on the caller's thread.
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    // Token刷新回调
    public interface TokenRefreshCallback {
        /**
         * Called on the executor thread after a refresh, or on the caller's thread by
         * ensureValidToken when no refresh is needed.
         */
        void onSuccess();
        void onError(String error);
    }

    // 登录回调接口
    public interface LoginCallback {
        void onSuccess(LoginResponse response);
        /**
         * error may be null when the caught exception carries no message.
         */
        void onError(String error);
    }
}
