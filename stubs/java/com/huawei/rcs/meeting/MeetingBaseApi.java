package com.huawei.rcs.meeting;

import android.content.Context;

/**
 * Stand-in for the Huawei RCS SDK's data-conference module. Its conference server and native core
 * can't be had here: a login gives a {@link Meeting} for the id asked for, and no login stage,
 * participant or status events ever arrive from a server.
 */
public class MeetingBaseApi {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Meeting login(MeetingLoginParam param) {
        return new Meeting(param.meetingId);
    }
}
