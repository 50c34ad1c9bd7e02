package com.chinamobile.ysx;

/**
 * Stand-in for the YSX video meeting SDK: start parameters of a logged-in user.
 */
public class YSXStartMeetingParams4NormalUser extends YSXStartMeetingParams {
}
