/*
 * Signs the collection module in using identity read from LoginUtil, without asking the user for
 * credentials. authenticateAsync runs on this class's own single-thread executor. If AuthManager
 * already reports a live session it succeeds at once. Otherwise it derives a password from the
 * phone number and member ID, blocks while AuthManager attempts a login, and, if that fails for
 * any reason, asks AuthManager to register the phone number with a derived email. Results arrive
 * on background threads: AuthManager's executor for login and register outcomes, this executor for
 * early exits and exceptions.
 */
package com.bramero.vwechat.collection.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.collection.network.LoginRequest;
import com.bramero.vwechat.collection.network.LoginResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自动登录管理器
 * 使用vwApp的现有用户信息自动完成收藏模块的登录
 */
public class AutoAuthManager {
    private static final String TAG = "AutoAuthManager";

    private static AutoAuthManager instance;
    private final Context context;
    private final AuthManager authManager;
    /**
     * Must stay separate from AuthManager's executor: tryLogin blocks this thread until a task on
     * AuthManager's thread finishes, which could never happen if both shared one thread.
     */
    private final ExecutorService executor;

    private AutoAuthManager(Context context) {
        this.context = context;
        this.authManager = AuthManager.getInstance(context);
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized AutoAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AutoAuthManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 自动认证 - 使用vwApp的用户信息登录收藏模块
     */
    public void authenticateAsync(AutoAuthCallback callback) {
        executor.execute(() -> autoAuthenticate(callback));
    }

    private void autoAuthenticate(AutoAuthCallback callback) {
        try {
            // 检查当前认证状态
            if (authManager.isLoggedIn()) {
                Log.d(TAG, "Already authenticated");
                if (callback != null) callback.onSuccess();
                return;
            }

            // 从vwApp获取用户信息
            String phoneNumber = LoginUtil.getLN();
            String username = LoginUtil.getLNName();
            String memberId = LoginUtil.getMemberID();

            // A "0" member ID is treated as absent. The username is not required here.
            if (TextUtils.isEmpty(phoneNumber) || "0".equals(memberId)) {
                Log.e(TAG, "No valid user info found");
                if (callback != null) callback.onError("未找到有效的用户信息");
                return;
            }

            Log.d(TAG, "Found user info - phone: " + phoneNumber + ", name: " + username + ", memberId: " + memberId);

            // 尝试直接登录（使用手机号和密码）
            boolean loginSuccess = tryLogin(phoneNumber, memberId, callback);

            if (!loginSuccess) {
                // 如果登录失败，尝试自动注册
                autoRegister(phoneNumber, username, memberId, callback);
            }

        } catch (Exception e) {
            Log.e(TAG, "Auto authentication failed", e);
            if (callback != null) callback.onError("自动认证失败: " + e.getMessage());
        }
    }

    /**
     * 尝试登录
     */
    private boolean tryLogin(String phoneNumber, String memberId, AutoAuthCallback callback) {
        try {
            Log.d(TAG, "Attempting login with phone: " + phoneNumber);

            // 尝试用手机号+memberId登录
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(phoneNumber);
            loginRequest.setPassword(buildPassword(phoneNumber, memberId));

            // Count of 1, released in both callback branches, so await returns once the login task
            // finishes. If the wait is interrupted, the catch returns false and registration
            // follows.
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicBoolean loggedIn = new AtomicBoolean(false);

            // 使用AuthManager的异步登录
            authManager.loginAsync(phoneNumber, buildPassword(phoneNumber, memberId), new AuthManager.LoginCallback() {
                @Override
                public void onSuccess(LoginResponse response) {
                    Log.d(TAG, "Login successful");
                    loggedIn.set(true);
                    // Success is reported here on AuthManager's thread, before this thread is
                    // released.
                    if (callback != null) callback.onSuccess();
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    Log.d(TAG, "Login failed: " + error);
                    latch.countDown();
                }
            });

            // 等待登录结果
            latch.await();
            return loggedIn.get();

        } catch (Exception e) {
            Log.e(TAG, "Login attempt failed", e);
            return false;
        }
    }

    /**
     * 自动注册并登录
     */
    private void autoRegister(String phoneNumber, String username, String memberId, AutoAuthCallback callback) {
        try {
            Log.d(TAG, "Attempting auto registration for phone: " + phoneNumber);

            // 生成邮箱地址和密码
            String email = buildEmail(phoneNumber, username);
            // Derived the same way as in tryLogin, so a later login after this registration sends
            // a matching password.
            String password = buildPassword(phoneNumber, memberId);

            // 使用AuthManager的异步注册
            authManager.registerAsync(phoneNumber, email, password, new AuthManager.LoginCallback() {
                @Override
                public void onSuccess(LoginResponse response) {
                    Log.d(TAG, "Auto registration successful");
                    if (callback != null) callback.onSuccess();
                }

                @Override
                public void onError(String error) {
                    Log.e(TAG, "Auto registration failed: " + error);
                    if (callback != null) callback.onError("自动注册失败: " + error);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "Auto registration attempt failed", e);
            if (callback != null) callback.onError("自动注册失败: " + e.getMessage());
        }
    }

    /**
     * 构建密码 - 使用手机号和用户ID的组合来生成密码
     */
    private String buildPassword(String phoneNumber, String memberId) {
        // 使用手机号后4位 + memberId作为密码
        String phonePart = phoneNumber.length() >= 4 ?
                phoneNumber.substring(phoneNumber.length() - 4) : phoneNumber;
        // Example: phone "5551234" and memberId "42" give "vwt_1234_42". A phone shorter than four
        // characters is used whole.
        return "vwt_" + phonePart + "_" + memberId;
    }

    /**
     * 构建邮箱地址
     */
    private String buildEmail(String phoneNumber, String username) {
        // An empty or "0" username falls back to the phone number as the local part.
        if (TextUtils.isEmpty(username) || username.equals("0")) {
            // 如果用户名无效，使用手机号
            return phoneNumber + "@mail.example";
        } else {
            // 清理用户名中的特殊字符
            String cleanUsername = username.replaceAll("[^a-zA-Z0-9]", "");
            return cleanUsername + "@mail.example";
        }
    }

    /**
     * 检查是否需要重新认证
     */
    public boolean shouldAutoAuthenticate() {
        String phoneNumber = LoginUtil.getLN();
        String memberId = LoginUtil.getMemberID();

        // 有效的手机号和memberId
        boolean hasValidUserInfo = !TextUtils.isEmpty(phoneNumber) &&
                !"0".equals(memberId);

        // 当前未认证
        boolean notAuthenticated = !authManager.isLoggedIn();

        return hasValidUserInfo && notAuthenticated;
    }

    /**
     * 强制重新认证
     */
    public void reauthenticate(AutoAuthCallback callback) {
        // Clearing first makes isLoggedIn false, so autoAuthenticate does not stop at its
        // already-authenticated check.
        authManager.clearAuth();
        authenticateAsync(callback);
    }

    /**
     * 获取用户信息摘要
     */
    public String getDebugInfo() {
        StringBuilder info = new StringBuilder();

        String phoneNumber = LoginUtil.getLN();
        String username = LoginUtil.getLNName();
        String memberId = LoginUtil.getMemberID();

        info.append("App用户信息:\n");
        info.append("手机号: ").append(phoneNumber).append("\n");
        info.append("用户名: ").append(username).append("\n");
        info.append("用户ID: ").append(memberId).append("\n\n");

        info.append("收藏模块认证:\n");
        if (authManager.isLoggedIn()) {
            info.append(authManager.getAuthStatusText());
        } else {
            info.append("未认证");
        }

        return info.toString();
    }

    /**
     * 自动认证回调
     */
    public interface AutoAuthCallback {
        /**
         * May be invoked on either background thread, never necessarily the main thread.
         */
        void onSuccess();
        void onError(String error);
    }
}
