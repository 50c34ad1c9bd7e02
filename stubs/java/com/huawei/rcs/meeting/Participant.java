/*
 * No constructor or setter fills any field, so every getter here gives its field's default (null,
 * 0 or false), whereas an SDK participant carries the values its conference events report.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

/**
 * Stand-in for a Huawei RCS SDK data-conference participant, as its events carry it.
 */
public class Participant implements Serializable {
    private String meetingId;
    private String partId;
    private String cookie;
    private String name;
    private String number;
    private int role;
    private int state;
    private int screenType;
    private int mediaType;
    private int inviteFailedCode;
    private String mainId;
    private boolean mute;
    private boolean hold;
    private boolean hand;
    private boolean roleCall;
    private boolean shareToken;
    private boolean sharing;
    private boolean broadcast;
    private boolean attendee;
    private String callId;
    private String viewCallId;

    public String getMeetingId() { return meetingId; }
    public String getPartId() { return partId; }
    public String getCookie() { return cookie; }
    public String getName() { return name; }
    public String getNumber() { return number; }
    public int getRole() { return role; }
    public int getState() { return state; }
    public int getScreenType() { return screenType; }
    public int getMediaType() { return mediaType; }
    public int getInviteFailedCode() { return inviteFailedCode; }
    public String getMainId() { return mainId; }
    public boolean isMute() { return mute; }
    public boolean isHold() { return hold; }
    public boolean isHand() { return hand; }
    public boolean isRoleCall() { return roleCall; }
    public boolean hasShareToken() { return shareToken; }
    public boolean isSharing() { return sharing; }
    public boolean isBroadcast() { return broadcast; }
    public boolean isAttendee() { return attendee; }
    public String getCallId() { return callId; }
    public String getViewCallId() { return viewCallId; }
}
