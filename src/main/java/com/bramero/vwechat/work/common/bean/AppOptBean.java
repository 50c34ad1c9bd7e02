/*
 * Request bean carrying an app id and an operation type, on top of the user id and app type it
 * inherits from AppSearchBaseBean.
 */
package com.bramero.vwechat.work.common.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class AppOptBean extends AppSearchBaseBean {
    /**
     * 0 and 1 are the only operation codes defined here; setOptType accepts any int.
     */
    public static final int OPT_TYPE_UNATTEND = 0;

    public static final int OPT_TYPE_ATTEND = 1;

    private int optType;

    private String appId;

    public String getAppId() {
        return appId;
    }

    public int getOptType() {
        return optType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }
}
