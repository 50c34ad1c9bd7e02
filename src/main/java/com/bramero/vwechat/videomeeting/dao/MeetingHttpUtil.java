/*
 * Each method builds a request body that starts with the logged-in member id, then passes it to
 * request. request sends the body through HttpUtil.requestAES on a new thread. A missing or
 * unparsable reply, or one whose code is not "0000", goes to onFailure. Otherwise the reply's body
 * string is parsed as JSON and passed to onSuccess. Listeners run off the main thread, so callers
 * must switch threads before touching views, as VideoMeetingUtil does.
 */
package com.bramero.vwechat.videomeeting.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.bean.MyResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The video meeting functions of the server (AllUtil.VIDEO_MEETING_*). Each request runs on its
 * own thread and answers the listener there: onSuccess with the reply's body (a JSONObject),
 * onFailure with the reply's description.
 */
public class MeetingHttpUtil {
    private static final MeetingHttpUtil instance = new MeetingHttpUtil();

    /**
     * Exactly one of the two is called per request, on that request's worker thread.
     */
    public interface httpListener {
        void onFailure(String data);

        void onSuccess(Object data);
    }

    public static MeetingHttpUtil getInstance() {
        return instance;
    }

    /** The meeting token of the user: {token, apiTicket, isTrial}. */
    public void GetToken(httpListener listener) {
        request(AllUtil.VIDEO_MEETING_GetToken, body(), listener);
    }

    /** memberIds "a,b" -> {data: {memberId: virtualId}}. */
    public void GetVirtualID(String memberIds, httpListener listener) {
        Map<String, Object> body = body();
        body.put("memberIds", memberIds);
        request(AllUtil.VIDEO_MEETING_GET_VIRTUAL_ID, body, listener);
    }

    /** Records an instant meeting the user started with the members (member ids "a,b"). */
    public void CreateInstantMeeting(String memberIds, String meetingId, String meetingNo, String topic, int type,
                                     httpListener listener) {
        Map<String, Object> body = body();
        body.put("memberIds", memberIds);
        body.put("meetingId", meetingId);
        body.put("meetingNo", meetingNo);
        body.put("topic", topic);
        body.put("type", type);
        request(AllUtil.VIDEO_MEETING_CreateInstantMeeting, body, listener);
    }

    /** Invites members (member ids "a,b") to a running meeting. */
    public void InviteContacts(String meetingId, String memberIds, int type, httpListener listener) {
        Map<String, Object> body = body();
        body.put("meetingId", meetingId);
        body.put("memberIds", memberIds);
        body.put("type", type);
        request(AllUtil.VIDEO_MEETING_InviteContacts, body, listener);
    }

    /** A page of the user's meetings, type 0 upcoming, 1 ongoing, 2 ended: {data: [meetings], nums: pages}. */
    public void GetMeetingList(Context context, int page, int type, httpListener listener) {
        // For page 2 of ended meetings the body is {memberId, page: 2, type: 2}.
        Map<String, Object> body = body();
        body.put("page", page);
        body.put("type", type);
        request(AllUtil.VIDEO_MEETING_GetMeetingList, body, listener);
    }

    /** Schedules a meeting at startTime ("yyyy-MM-dd HH:mm:ss") with members' virtual ids "v1,v2". */
    public void CreateReserveMeeting(String topic, String startTime, int duration, String virtualIds,
                                     httpListener listener) {
        Map<String, Object> body = body();
        body.put("topic", topic);
        body.put("startTime", startTime);
        body.put("duration", duration);
        body.put("virtualIds", virtualIds);
        request(AllUtil.VIDEO_MEETING_CreateReserveMeeting, body, listener);
    }

    /**
     * Same fields as CreateReserveMeeting, plus the id of the meeting to change.
     */
    public void EditReserveMeeting(String topic, String id, String startTime, int duration, String virtualIds,
                                   httpListener listener) {
        Map<String, Object> body = body();
        body.put("topic", topic);
        body.put("id", id);
        body.put("startTime", startTime);
        body.put("duration", duration);
        body.put("virtualIds", virtualIds);
        request(AllUtil.VIDEO_MEETING_EditReserveMeeting, body, listener);
    }

    public void DeleteReserveMeeting(String id, httpListener listener) {
        Map<String, Object> body = body();
        body.put("id", id);
        request(AllUtil.VIDEO_MEETING_DeleteReserveMeeting, body, listener);
    }

    /**
     * A new map per call, so requests running at the same time never share a body. memberId is
     * read when the request is made, not when it is sent.
     */
    private static Map<String, Object> body() {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("memberId", LoginUtil.getMemberID());
        return body;
    }

    private static void request(final String functionId, final Map<String, Object> body, final httpListener listener) {
        // One new thread per call, with no pool and no cancel. The listener is called even if the
        // screen that asked has closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker until the call returns. A null or empty result is treated as
                // no reply.
                String result = HttpUtil.getInstance().requestAES(body, functionId, true);
                MyResponse response;
                try {
                    // A malformed reply makes fastjson throw. The exception is caught here, so the
                    // reply reaches onFailure like a network error instead of ending the thread.
                    response = result == null || result.isEmpty() ? null : JSON.parseObject(result, MyResponse.class);
                } catch (RuntimeException e) {
                    response = null;
                }
                // A reply that parses but carries any other code reports the server's own
                // description. A missing reply reports the fixed network message.
                if (response == null || !"0000".equals(response.getResponseCode())) {
                    listener.onFailure(response == null ? "连接异常，请检查网络！" : response.getResponseDesc());
                    return;
                }
                JSONObject data;
                try {
                    // The body is a JSON string inside the reply, so it is parsed a second time. A
                    // body that parses to null becomes an empty JSONObject below, so onSuccess
                    // never receives null.
                    data = JSON.parseObject(response.getResponseBody());
                } catch (RuntimeException e) {
                    listener.onFailure("连接异常，请检查网络！");
                    return;
                }
                listener.onSuccess(data == null ? new JSONObject() : data);
            }
        }).start();
    }
}
