package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: the result of an in-meeting command.
 */
public enum YSXMobileRTCSDKError {
    SUCCESS, NOT_IN_MEETING
}
