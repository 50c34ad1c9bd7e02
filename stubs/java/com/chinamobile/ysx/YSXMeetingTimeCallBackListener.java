package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the answer to a trial user's time-left query.
 */
public interface YSXMeetingTimeCallBackListener {
    void countCallBackSuccess(int count);

    void countCallBackFail(int ret, String msg);
}
