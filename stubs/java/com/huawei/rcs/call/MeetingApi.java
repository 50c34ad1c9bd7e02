package com.huawei.rcs.call;

/**
 * Stand-in for the Huawei RCS SDK's audio conference API: joining a conference is a call to its
 * SIP URI through the stand-in {@link CallApi} (no SIP network here, so no audio flows).
 */
public class MeetingApi {
    public static CallSession quickJoinAudioConf(String confUri, String confId, String accessPwd) {
        return CallApi.start(confUri, 0);
    }
}
