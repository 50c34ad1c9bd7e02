package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: start parameters without a login.
 */
public class YSXStartMeetingParamsWithoutLogin extends YSXStartMeetingParams {
    public String displayName;
    public String userId;
    public int userType;
    public String zoomAccessToken;
    public String zoomToken;
}
