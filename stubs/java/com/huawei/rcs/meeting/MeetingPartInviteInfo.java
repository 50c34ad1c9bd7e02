package com.huawei.rcs.meeting;

/**
 * Stand-in for the Huawei RCS SDK's data-conference invitation entry (a name and a number).
 */
public class MeetingPartInviteInfo {
}
