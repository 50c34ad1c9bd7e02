package us.zoom.sdk;

import android.content.Context;

/**
 * Stand-in for the Zoom meeting SDK: its meeting service, which only an initialized SDK has. Its native meeting core can't be had here.
 */
public interface MeetingService {
    void addListener(MeetingServiceListener listener);
    void addDialOutListener(DialOutStatusListener listener);
    void removeDialOutListener(DialOutStatusListener listener);
    boolean cancelDialOut(boolean b);
    boolean dialOutUser(String phoneNumber, String name, boolean dialthat);
    String getCurrentMeetingUrl();
    String getCurrentRtcMeetingID();
    long getCurrentRtcMeetingNumber();
    MeetingStatus getMeetingStatus();
    boolean handZoomWebUrl(String link);
    boolean isCurrentMeetingHost();
    boolean isCurrentMeetingLocked();
    boolean isDialOutInProgress();
    boolean isDialoutSupported();
    boolean isInviteRoomSystemSupported();
    int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options);
    void leaveCurrentMeeting(boolean end);
    void pauseCurrentMeeting();
    void resumeCurrentMeeting();
    void returnToMeeting(Context context);
    int startInstantMeeting(Context context, InstantMeetingOptions options);
    int startMeeting(Context context, String userId, String token, int userType, String meetingNo, String displayName, StartMeetingOptions options);
    int startMeetingWithParams(Context context, StartMeetingParams params, StartMeetingOptions options);
    boolean tryRetrieveMicrophone();
}
