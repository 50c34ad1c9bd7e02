package com.chinamobile.ysx.bean;

/**
 * Stand-in for the YSX video meeting SDK: the YSX cloud's answer whether a meeting is full.
 */
public class InmeetingLimit extends Result {
    private boolean Data;

    public boolean isData() { return Data; }
    public void setData(boolean data) { this.Data = data; }
}
