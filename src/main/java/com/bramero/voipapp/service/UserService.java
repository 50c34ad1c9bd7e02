/*
 * Sends conference commands to the /OmpConferenceServlet endpoint and turns each JSON reply into a
 * flat map. Every public method builds a parameter string and passes it to request, which calls
 * UrlConnection.getUrl and copies each top-level key of the reply as text. Only meetingOmpConf
 * writes back into the MeetingInfo. The close, mute, unmute and hangup calls read its confToken
 * and meeting ids, so they depend on a successful create first.
 */
package com.bramero.voipapp.service;

import android.content.Context;

import com.bramero.voipapp.model.meeting.MeetingInfo;
import com.bramero.voipapp.util.RestStatus;
import com.bramero.voipapp.util.UrlConnection;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * OMP conference requests. Each returns the fields of the server's reply as text, the reply's
 * status under RestStatus.STATUS_CODE.
 */
public class UserService {
    private final Context context;

    public UserService(Context context) {
        this.context = context;
    }

    /**
     * Creates the conference with m's members. On success (100) the reply's room fields go into m and
     * the map also holds "meetingId" and "confToken".
     */
    public Map meetingOmpConf(MeetingInfo m) throws Exception {
        Map res = request("createMeeting&userName=" + m.getUserName() + "&title=" + m.getMeetingTitle()
                + "&startTime=" + m.getMeetingStartDate() + "&attendees=" + m.getMeetingPersons());
        // Any other status, or a reply without one, leaves m unchanged and returns the raw map for
        // the caller to inspect.
        if ("100".equals(res.get(RestStatus.STATUS_CODE))) {
            m.setMeetingIds((String) res.get("nums"));
            m.setAccessNum((String) res.get("accessNum"));
            m.setChairPwd((String) res.get("chairPwd"));
            m.setConfToken((String) res.get("conferenceToken"));
            // Copies the values just set under the keys callers read, because the reply itself
            // named them nums and conferenceToken.
            res.put("meetingId", m.getMeetingIds());
            res.put("confToken", m.getConfToken());
        }
        return res;
    }

    public Map closeMeetingOmp(MeetingInfo m) throws Exception {
        return request("closeMeeting&confToken=" + m.getConfToken() + "&confId=" + m.getMeetingIds());
    }

    public Map meetingOmpMutefun(MeetingInfo m, String partId) throws Exception {
        return request("muteMeeting&confToken=" + m.getConfToken() + "&confId=" + m.getMeetingIds() + "&partId=" + partId);
    }

    public Map meetingOmpUnMutefun(MeetingInfo m, String partId) throws Exception {
        return request("cancelMuteMeeting&confToken=" + m.getConfToken() + "&confId=" + m.getMeetingIds() + "&partId=" + partId);
    }

    public Map meetingOmpHangupfun(MeetingInfo m, String partId) throws Exception {
        return request("hangupMeeting&confToken=" + m.getConfToken() + "&confId=" + m.getMeetingIds() + "&partId=" + partId);
    }

    private Map request(String params) throws Exception {
        // A reply that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which reaches the caller through throws Exception.
        JSONObject json = new JSONObject(UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params));
        Map<Object, String> res = new HashMap<Object, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getString stores every value as text, so a numeric status of 100 in the reply still
            // equals the string "100" in meetingOmpConf.
            res.put(key, json.getString(key));
        }
        return res;
    }
}
