package com.bramero.library_tbs;

/**
 * Answer of the host app to a getAppInfoNeedCallBack request.
 */
public interface WebCallback {
    void willWork(Object data);
}
