package com.huawei.rcs.meeting;

/**
 * Stand-in for the Huawei RCS SDK's data-conference login parameters.
 */
public class MeetingLoginParam {
    final String meetingId;
    final String password;
    final String pinCode;
    final String serverIp;
    final String nickName;
    final String language;
    final boolean attendAV;
    final boolean attendData;
    final long cookie;

    public MeetingLoginParam(String meetingId, String password, String pinCode, String serverIp,
                             String nickName, String language, boolean attendAV, boolean attendData,
                             long cookie) {
        this.meetingId = meetingId;
        this.password = password;
        this.pinCode = pinCode;
        this.serverIp = serverIp;
        this.nickName = nickName;
        this.language = language;
        this.attendAV = attendAV;
        this.attendData = attendData;
        this.cookie = cookie;
    }
}
