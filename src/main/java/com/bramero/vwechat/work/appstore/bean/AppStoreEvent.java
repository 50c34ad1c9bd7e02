/*
 * Holds an app id and its attend value; WorkAppStoreModelImpl posts one on the default EventBus
 * after each attend reply it can parse, whether or not that reply reported success.
 */
package com.bramero.vwechat.work.appstore.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class AppStoreEvent {
    private String appId;
    private int attend;

    public AppStoreEvent() {
    }

    public String getAppId() {
        return appId;
    }

    public int getAttend() {
        return attend;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAttend(int attend) {
        this.attend = attend;
    }

    public AppStoreEvent(String appId, int attend) {
        this.appId = appId;
        this.attend = attend;
    }
}
