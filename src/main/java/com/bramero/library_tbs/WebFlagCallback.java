package com.bramero.library_tbs;

/**
 * Answer of the host app to a getAppInfoNeedFlagCallBack request: a status flag and its data.
 */
public interface WebFlagCallback {
    void willWork(int flag, Object data);
}
