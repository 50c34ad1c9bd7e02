package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: start parameters of an API user.
 */
public class YSXStartMeetingParams4APIUser extends YSXStartMeetingParams {
    public String displayName;
    public String userId;
    public String zoomToken;
}
