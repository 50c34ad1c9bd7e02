package com.chinamobile.ysx;

import us.zoom.sdk.JoinMeetingParams;

/**
 * Stand-in for the YSX video meeting SDK: what joining a meeting needs.
 */
public class YSXJoinMeetingParams extends JoinMeetingParams {
}
