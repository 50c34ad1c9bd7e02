/*
 * Paged search request bean that adds an app name, a label id, a page index and a page size to the
 * inherited user id and app type.
 */
package com.bramero.vwechat.work.common.bean;

import com.bramero.vwechat.NotProguard;

/**
 * 平台数据搜索数据类
 */

@NotProguard
public class AppSearchByPageBean extends AppSearchBaseBean {

    private String appName;

    private String appLabelId;

    /**
     * Both page fields are plain ints, so they read 0 until set, and neither setter checks the
     * value's range.
     */
    private int pageIndex;

    private int pageSize;

    public String getAppLabelId() {
        return appLabelId;
    }

    public String getAppName() {
        return appName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setAppLabelId(String appLabelId) {
        this.appLabelId = appLabelId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
