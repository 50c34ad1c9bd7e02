package com.bramero.library_tbs;

/**
 * Host hook that shares a page to WeChat (scene 0 friends, 1 moments).
 */
public interface NewsListener {
    void weiXinInvitation(int scene, String title, String url);
}
