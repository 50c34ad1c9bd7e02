/*
 * Logs the outcome of a token refresh under the AuthManager tag, for callers that need no other
 * reaction to success or failure.
 */
package com.bramero.vwechat.collection.auth;

import android.util.Log;

/**
 * 主动刷新回调类
 */
class ProactiveRefreshCallback implements AuthManager.TokenRefreshCallback {
    @Override
    public void onSuccess() {
        Log.d("AuthManager", "Token refreshed proactively");
    }

    @Override
    public void onError(String error) {
        Log.w("AuthManager", "Proactive token refresh failed: " + error);
    }
}
