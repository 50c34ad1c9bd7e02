package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * Stand-in for a Huawei RCS SDK data-conference: the meeting a login was made to, logged in until
 * logout.
 */
public class Meeting implements Serializable {
    private final String meetingId;
    private boolean loggedIn = true;

    Meeting(String meetingId) {
        this.meetingId = meetingId;
    }

    public void logout() {
        loggedIn = false;
    }
}
