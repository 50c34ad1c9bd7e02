package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the result callback of a start or join request.
 */
public interface YSXMessageListener {
    void onCallBack(int code, String message);
}
