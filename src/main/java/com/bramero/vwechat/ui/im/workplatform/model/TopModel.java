package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * A service number's pinning state from the server's list: whether it is pinned (isTop) or switched on (isOpen),
 * ordered by sort.
 */
@NotProguard
public class TopModel implements Comparable<TopModel> {
    private String serviceNo;
    private int isTop;
    private int isOpen;
    private int sort;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int compareTo(TopModel another) {
        return Integer.compare(sort, another.sort);
    }
}
