/*
 * Every query here gives a fixed answer except isMeetingHost, which asks ZoomSDK's meeting service
 * whether this client hosts the current meeting. So it can report true while the user list stays
 * empty, the ids stay zero and each action still returns NOT_IN_MEETING. It is false when ZoomSDK
 * has no meeting service.
 */
package us.zoom.sdk;

import android.app.Activity;

import com.belrozo.videobox.util.E2EMeetingExternalSessionKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import us.zoom.androidlib.util.ListenerList;

/**
 * Stand-in for the Zoom meeting SDK: its in-meeting service. The meeting service's meetings have no media and no
 * users: it keeps its listeners, tells whether this client hosts the current meeting, and else answers as a client
 * in no meeting (no users, no ids, NOT_IN_MEETING). Its native meeting core can't be had here.
 */
public class InMeetingService {
    private final ListenerList listeners = new ListenerList();

    public void addListener(InMeetingServiceListener listener) { listeners.add(listener); }
    public void removeListener(InMeetingServiceListener listener) { listeners.remove(listener); }
    public long activeShareUserID() { return 0; }
    public MobileRTCSDKError assignCohost(long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public boolean canbeCohost(long userId) { return false; }
    public MobileRTCSDKError changeName(String userName, long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public boolean claimHostWithHostKey(String hostKey) { return false; }
    public String getCurrentMeetingID() { return null; }
    public String getCurrentMeetingInviteEmailContent() { return null; }
    public String getCurrentMeetingInviteEmailSubject() { return null; }
    public long getCurrentMeetingNumber() { return 0; }
    public String getCurrentMeetingTopic() { return null; }
    public String getCurrentMeetingUrl() { return null; }
    public byte[] getE2EMeetingSecureKey() { return null; }
    public int getInMeetingUserCount() { return 0; }
    public List<Long> getInMeetingUserList() { return new ArrayList<Long>(); }
    public String getMeetingPassword() { return null; }
    public long getMyUserID() { return 0; }
    public InMeetingUserInfo getMyUserInfo() { return null; }
    public InMeetingUserInfo getUserInfoById(long userId) { return null; }
    public boolean handleE2EMeetingExternalSessionKeyReady(Map<EnumComponentType, E2EMeetingExternalSessionKey> keys, boolean reset) { return false; }
    public boolean isExternalMeeting() { return false; }
    public boolean isFailoverMeeting() { return false; }
    public boolean isHostUser(long userId) { return false; }
    public boolean isInternalMeeting() { return false; }
    public boolean isMeetingConnected() { return false; }
    public boolean isMeetingHost() {
        MeetingService meetings = ZoomSDK.getInstance().getMeetingService();
        return meetings != null && meetings.isCurrentMeetingHost();
    }
    public boolean isMeetingLocked() { return false; }
    public boolean isMyself(long userId) { return false; }
    public boolean isPlayChimeOn() { return false; }
    public boolean isWebinarMeeting() { return false; }
    public void leaveCurrentMeeting(boolean end) { }
    public MobileRTCSDKError lockMeeting(boolean on) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError lowerHand(long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError makeHost(long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError raiseMyHand() { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError removeUser(long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError revokeCohost(long userId) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public MobileRTCSDKError setPlayChimeOnOff(boolean on) { return MobileRTCSDKError.NOT_IN_MEETING; }
    public void showZoomParticipantsUI(Activity activity, int requestCode) { }
    public void showZoomQAUI(Activity activity, int requestCode) { }
}
