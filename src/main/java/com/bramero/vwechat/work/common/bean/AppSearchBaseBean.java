/*
 * Base request bean holding a user id and an app type, which stays "Android" unless setAppType
 * replaces it; subclasses add their own query fields.
 */
package com.bramero.vwechat.work.common.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class AppSearchBaseBean {
    private String userId;

    private String appType = "Android";

    public String getAppType() {
        return appType;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
