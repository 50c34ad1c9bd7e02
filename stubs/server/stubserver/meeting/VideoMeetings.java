// Stands in for the video meeting functions of the gateway (AllUtil.VIDEO_MEETING_*, 13004-13015): each
// member's meeting account (virtual id) and token, scheduled meetings (create, edit, delete by the host),
// instant meetings the app reports, invitations, and each member's list of upcoming, ongoing and ended
// meetings. Also the meeting cloud that the YSX SDK calls (the app's setting "ysxUrl" = {sysUrl}c20/meeting/):
// a trial account's time left, a meeting's member limit, who is in which meeting, instant meetings. The
// stand-in's meeting accounts are trial accounts (only a test's own call marks one "trial": false in table
// video_accounts); the cloud gives a trial account no time left, so it can start or join no meeting.
package stubserver.meeting;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;

public final class VideoMeetings {
    static final int PAGE_SIZE = 10;
    /** The most members a meeting holds (the scheduling screen's "最多100人"). */
    static final int MEMBER_LIMIT = 100;

    private VideoMeetings() {}

    public static void register(StubServer server) {
        server.gateway.on("13004", call -> {
            JSONObject account = account(call.store, call.userId);
            JSONObject reply = new JSONObject();
            reply.put("token", account.getString("token"));
            reply.put("apiTicket", account.getString("apiTicket"));
            reply.put("isTrial", !Boolean.FALSE.equals(account.getBoolean("trial")));
            return reply;
        });
        server.gateway.on("13015", call -> {
            JSONObject ids = new JSONObject(true);
            for (String memberId : split(call.body.getString("memberIds"))) {
                ids.put(memberId, account(call.store, memberId).getString("virtualId"));
            }
            JSONObject reply = new JSONObject();
            reply.put("data", ids);
            return reply;
        });
        server.gateway.on("13010", call -> {
            JSONObject m = new JSONObject();
            m.put("id", call.store.nextId());
            m.put("meetingNo", 100000000 + call.store.rows("video_meetings").size() + 1);
            m.put("realUserId", call.userId);
            m.put("reserved", true);
            if (!fill(call.store, m, call.body)) {
                return new Gateway.Reply("-1", "时间格式不对", null);
            }
            call.store.add("video_meetings", m);
            JSONObject reply = new JSONObject();
            reply.put("id", m.getString("id"));
            reply.put("meetingNo", m.getIntValue("meetingNo"));
            return reply;
        });
        server.gateway.on("13011", call -> {
            JSONObject m = call.store.find("video_meetings", "id", call.body.getString("id"));
            if (m == null || !m.getString("realUserId").equals(call.userId)) {
                return new Gateway.Reply("-1", "主持人可使用此权限", null);
            }
            return fill(call.store, m, call.body) ? new JSONObject() : new Gateway.Reply("-1", "时间格式不对", null);
        });
        server.gateway.on("13012", call -> {
            JSONObject m = call.store.find("video_meetings", "id", call.body.getString("id"));
            if (m == null || !m.getString("realUserId").equals(call.userId)) {
                return new Gateway.Reply("-1", "主持人可使用此权限", null);
            }
            call.store.rows("video_meetings").remove(m);
            return new JSONObject();
        });
        server.gateway.on("13007", call -> {
            JSONObject m = new JSONObject();
            m.put("id", call.body.getString("meetingId"));
            m.put("meetingNo", call.body.getIntValue("meetingNo"));
            m.put("topic", call.body.getString("topic"));
            m.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.put("duration", 0);
            m.put("realUserId", call.userId);
            m.put("reserved", false);
            JSONObject data = new JSONObject(true);
            for (String memberId : split(call.userId + "," + call.body.getString("memberIds"))) {
                data.put(memberId, account(call.store, memberId).getString("virtualId"));
            }
            m.put("data", data);
            call.store.add("video_meetings", m);
            return new JSONObject();
        });
        server.gateway.on("13005", call -> {
            JSONObject m = call.store.find("video_meetings", "id", call.body.getString("meetingId"));
            if (m == null) {
                return new Gateway.Reply("-1", "会议不存在", null);
            }
            for (String memberId : split(call.body.getString("memberIds"))) {
                m.getJSONObject("data").put(memberId, account(call.store, memberId).getString("virtualId"));
            }
            return new JSONObject();
        });
        server.gateway.on("13008", call -> list(call.store, call.userId, call.body.getIntValue("page"), call.body.getIntValue("type")));
        server.route("/c20/meeting/", req -> cloud(server.store, req.path.substring("/c20/meeting/".length()), req.params));
    }

    /** The cloud's calls, each with the account's token; the answer's Code is 200 when done. */
    private static JSONObject cloud(Store store, String call, Map<String, String> p) {
        JSONObject account = store.find("video_accounts", "token", p.containsKey("Token") ? p.get("Token") : p.get("token"));
        JSONObject reply = new JSONObject();
        if (account == null) {
            return reply.fluentPut("Code", 401).fluentPut("Message", "token 无效");
        }
        reply.put("Code", 200);
        synchronized (store) {
            switch (call) {
                case "queryTimeLeft":   // seconds: a trial account has none (a full one isn't asked)
                    return reply.fluentPut("Data", 0);
                case "checkIsLimit":    // whether the meeting is full
                    return reply.fluentPut("Data", store.all("video_presence", "meetingId", p.get("Id")).size() >= MEMBER_LIMIT);
                case "meetingStatusChange": {   // 3 in the meeting; 6 failed and 7 left: out of it
                    JSONObject in = null;
                    for (JSONObject row : store.all("video_presence", "meetingId", p.get("MeetingId"))) {
                        in = row.getString("memberId").equals(account.getString("memberId")) ? row : in;
                    }
                    if ("3".equals(p.get("Status")) && in == null) {
                        store.add("video_presence", new JSONObject().fluentPut("meetingId", p.get("MeetingId"))
                                .fluentPut("memberId", account.getString("memberId")));
                    } else if (!"3".equals(p.get("Status")) && in != null) {
                        store.rows("video_presence").remove(in);
                    }
                    return reply;
                }
                case "createInstantMeeting":    // the app records the meeting and its members with its server (13007)
                    return p.get("MeetingId") == null || !p.getOrDefault("MeetingNo", "").matches("\\d+")
                            ? reply.fluentPut("Code", 400).fluentPut("Message", "会议号无效") : reply.fluentPut("Data", p.get("MeetingId"));
                default:
                    return reply.fluentPut("Code", 404).fluentPut("Message", "not served: " + call);
            }
        }
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (!id.trim().isEmpty() && !list.contains(id.trim())) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /** The member's meeting account, made on first use. */
    public static JSONObject account(Store store, String memberId) {
        synchronized (store) {
            JSONObject account = store.find("video_accounts", "memberId", memberId);
            if (account == null) {
                account = new JSONObject();
                account.put("memberId", memberId);
                account.put("virtualId", "v" + store.nextId());
                account.put("token", UUID.randomUUID().toString());
                account.put("apiTicket", UUID.randomUUID().toString());
                store.add("video_accounts", account);
            }
            return account;
        }
    }

    /** Topic, time, duration and members (by meeting account; the host always takes part). */
    private static boolean fill(Store store, JSONObject m, JSONObject body) {
        try {
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(body.getString("startTime"));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
        m.put("topic", body.getString("topic"));
        m.put("startTime", body.getString("startTime"));
        m.put("duration", body.getIntValue("duration"));
        JSONObject data = new JSONObject(true);
        String host = m.getString("realUserId");
        data.put(host, account(store, host).getString("virtualId"));
        for (String virtualId : split(body.getString("virtualIds"))) {
            JSONObject account = store.find("video_accounts", "virtualId", virtualId);
            if (account != null) {
                data.put(account.getString("memberId"), virtualId);
            }
        }
        m.put("data", data);
        return true;
    }

    /** 0 upcoming, 1 ongoing, 2 ended. */
    private static int state(JSONObject m) throws ParseException {
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(m.getString("startTime")).getTime();
        long now = System.currentTimeMillis();
        if (start > now) {
            return 0;
        }
        return !m.getBooleanValue("reserved") || now < start + m.getIntValue("duration") * 60000L ? 1 : 2;
    }

    private static JSONObject list(Store store, String memberId, int page, int type) throws ParseException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : store.rows("video_meetings")) {
            if (m.getJSONObject("data").containsKey(memberId) && state(m) == type) {
                JSONObject bean = new JSONObject();
                for (String key : new String[]{"id", "meetingNo", "topic", "startTime", "duration", "realUserId", "data"}) {
                    bean.put(key, m.get(key));
                }
                bean.put("realUserIds", new JSONArray(new ArrayList<>(m.getJSONObject("data").keySet())));
                found.add(bean);
            }
        }
        found.sort((a, b) -> a.getString("startTime").compareTo(b.getString("startTime")));
        int from = Math.max(0, page - 1) * PAGE_SIZE;
        JSONObject reply = new JSONObject();
        reply.put("data", found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size())));
        reply.put("nums", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return reply;
    }
}
