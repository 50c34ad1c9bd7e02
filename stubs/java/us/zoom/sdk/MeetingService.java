package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;

/**
 * Stand-in for the Zoom meeting SDK: its meeting service, which only an initialized SDK has. A join or start
 * reaches its meeting at once, with no media: it reports CONNECTING, then INMEETING, to the listeners on the main
 * thread, and the meeting (its number; its id, made from the number) is the current one until it is left. An
 * instant meeting gets a new number. No dial-out, room systems or microphone. Its native meeting core can't be
 * had here.
 */
public class MeetingService {
    private final ListenerList listeners = new ListenerList();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MeetingStatus status = MeetingStatus.MEETING_STATUS_IDLE;
    private long number;
    private boolean host;

    public void addListener(MeetingServiceListener listener) { listeners.add(listener); }
    public void addDialOutListener(DialOutStatusListener listener) { }
    public void removeDialOutListener(DialOutStatusListener listener) { }
    public boolean cancelDialOut(boolean b) { return false; }
    public boolean dialOutUser(String phoneNumber, String name, boolean dialthat) { return false; }
    public String getCurrentMeetingUrl() { return null; }
    public synchronized String getCurrentRtcMeetingID() {
        return number == 0 ? null : UUID.nameUUIDFromBytes(String.valueOf(number).getBytes()).toString();
    }
    public synchronized long getCurrentRtcMeetingNumber() { return number; }
    public synchronized MeetingStatus getMeetingStatus() { return status; }
    public boolean handZoomWebUrl(String link) { return false; }
    public synchronized boolean isCurrentMeetingHost() { return host; }
    public boolean isCurrentMeetingLocked() { return false; }
    public boolean isDialOutInProgress() { return false; }
    public boolean isDialoutSupported() { return false; }
    public boolean isInviteRoomSystemSupported() { return false; }

    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        return enter(params.meetingNo, false);
    }

    public void leaveCurrentMeeting(boolean end) {
        synchronized (this) {
            if (number == 0) {
                return;
            }
            number = 0;
            host = false;
        }
        report(MeetingStatus.MEETING_STATUS_DISCONNECTING);
        report(MeetingStatus.MEETING_STATUS_IDLE);
    }

    public void pauseCurrentMeeting() { }
    public void resumeCurrentMeeting() { }
    public void returnToMeeting(Context context) { }

    public int startInstantMeeting(Context context, InstantMeetingOptions options) {
        return enter(String.valueOf(1000000000L + new Random().nextInt(900000000)), true);
    }

    public int startMeeting(Context context, String userId, String token, int userType, String meetingNo, String displayName, StartMeetingOptions options) {
        return enter(meetingNo, true);
    }

    public int startMeetingWithParams(Context context, StartMeetingParams params, StartMeetingOptions options) {
        return enter(params.meetingNo, true);
    }

    public boolean tryRetrieveMicrophone() { return false; }

    /** 0, or 1 (the SDK's "incorrect meeting number") when the number isn't one. */
    private int enter(String meetingNo, boolean asHost) {
        synchronized (this) {
            try {
                number = Long.parseLong(meetingNo);
            } catch (NumberFormatException e) {
                return 1;
            }
            host = asHost;
        }
        report(MeetingStatus.MEETING_STATUS_CONNECTING);
        report(MeetingStatus.MEETING_STATUS_INMEETING);
        return 0;
    }

    private void report(final MeetingStatus next) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MeetingService.this) {
                    status = next;
                }
                for (IListener listener : listeners.getAll()) {
                    ((MeetingServiceListener) listener).onMeetingStatusChanged(next, 0, 0);
                }
            }
        });
    }
}
