// Stands in for the IMS conference server the calling part (com.bramero.voipapp) talks to: OMP phone
// conferences with their members (/OmpConferenceServlet) and each user's monthly call time (/logonServlet).
// A request is "?method&key=value...". No phone rings here: members are invited (state "1") until they join.
// Gateway 2302 registers the caller for phone conferences and business calls, 2301 says whether it is (0000 when
// it is; -1017, "not an enterprise user", first when the caller is a member of no company); 1608 hands any
// logged-in member (the app asks it before registering) the IMS settings: this server's url, the account postfix
// and the free seconds a month (data/meeting.json).
package stubserver.meeting;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Unlike a real conference server, this one dials no phone. Only the chair starts in state "0";
 * invitees are stored in state "1", and nothing in this class moves them to "0". As a result, the
 * "mutedInMemo" flag in mute and hangup answers can only reflect the chair. Access numbers and
 * chair passwords are not issued by a telephone system but made up from the store's next id: "8"
 * followed by the id, and a six-digit number derived from the id's hash.
 */
public final class Conference {
    /** The most members a conference takes, its chair included ("over limit" is status 0). */
    static final int MAX_MEMBERS = 8;

    private Conference() {}

    public static void register(StubServer server) {
        server.route("/OmpConferenceServlet", req -> omp(server.store, req));
        server.route("/logonServlet", req -> logon(server.store, req));
        server.gateway.on("2302", call -> {
            if (call.store.find("voip_registrations", "tel", call.tel) == null) {
                call.store.add("voip_registrations", new JSONObject().fluentPut("tel", call.tel));
            }
            return null;
        });
        server.gateway.on("2301", call -> call.store.find("members", "telNum", call.tel) == null
                ? new Gateway.Reply("-1017", "not an enterprise user", null)
                : call.store.find("voip_registrations", "tel", call.tel) == null
                ? new Gateway.Reply("-1024", "not registered", null) : null);
        server.gateway.on("1608", call -> {
            JSONObject body = new JSONObject().fluentPutAll(call.store.rows("ims_settings").get(0));
            body.put("serverUrl", call.server.url().replaceAll("/$", ""));   // the servlets above, as URLConstant.HOST1
            return body;
        });
    }

    private static String method(StubServer.Request req) {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            return e.getKey();
        }
        return "";
    }

    private static JSONObject status(int status) {
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        return reply;
    }

    private static Object omp(Store store, StubServer.Request req) {
        String method = method(req);
        if (method.equals("createMeeting")) {
            return create(store, req);
        }
        JSONObject conf = store.find("omp_conferences", "confId", req.param("confId"));
        if (conf == null) {
            return status(404);
        }
        if (!conf.getString("conferenceToken").equals(req.param("confToken"))) {
            return status(method.equals("closeMeeting") ? 201 : 403);
        }
        boolean open = conf.getBooleanValue("open");
        switch (method) {
            case "closeMeeting":
                if (!open) {
                    return status(101);
                }
                conf.put("open", false);
                return status(100);
            case "queryMeeting": {
                JSONObject reply = status(200);
                JSONArray parts = new JSONArray();
                for (JSONObject p : store.all("omp_participants", "confId", conf.getString("confId"))) {
                    JSONObject part = new JSONObject();
                    for (String key : new String[]{"participantId", "name", "phone", "role", "state", "isMute"}) {
                        part.put(key, p.getString(key));
                    }
                    parts.add(part);
                }
                reply.put("paticipants", parts);
                return reply;
            }
            case "inviteParticipants":
                if (!open) {
                    return status(601);
                }
                return status(invite(store, conf, req.param("participants")) ? 0 : 403);
            case "muteMeeting":
            case "cancelMuteMeeting":
            case "hangupMeeting": {
                if (!open) {
                    return status(601);
                }
                JSONObject part = null;
                for (JSONObject p : store.all("omp_participants", "confId", conf.getString("confId"))) {
                    if (p.getString("participantId").equals(req.param("partId"))) {
                        part = p;
                    }
                }
                if (part == null) {
                    return status(404);
                }
                JSONObject reply = status(100);
                if (method.equals("hangupMeeting")) {
                    part.put("state", "2");
                    reply.put("Kick", part.getString("phone"));
                } else {
                    part.put("isMute", method.equals("muteMeeting") ? "true" : "false");
                    reply.put("SetMute", part.getString("isMute"));
                }
                boolean talking = false;
                for (JSONObject p : store.all("omp_participants", "confId", conf.getString("confId"))) {
                    talking |= "0".equals(p.getString("state")) && !"true".equals(p.getString("isMute"));
                }
                reply.put("mutedInMemo", String.valueOf(talking));
                return reply;
            }
            default:
                return status(901);
        }
    }

    private static JSONObject create(Store store, StubServer.Request req) {
        String userName = req.param("userName");
        String attendees = req.param("attendees");
        if (userName == null || userName.isEmpty() || attendees == null) {
            return status(201);
        }
        String[] entries = attendees.replaceAll("^,+|,+$", "").split(",");
        if (entries.length + 1 > MAX_MEMBERS) {
            return status(0);
        }
        String confId = store.nextId();
        JSONObject conf = new JSONObject();
        conf.put("confId", confId);
        conf.put("conferenceToken", UUID.randomUUID().toString());
        conf.put("accessNum", "8" + confId);
        conf.put("chairPwd", String.valueOf(100000 + Math.abs(confId.hashCode() % 900000)));
        conf.put("userName", userName);
        conf.put("title", req.param("title"));
        conf.put("startTime", req.param("startTime"));
        conf.put("open", true);
        store.add("omp_conferences", conf);
        addParticipant(store, confId, "", userName, "chair", "0");
        invite(store, conf, attendees);
        JSONObject reply = status(100);
        reply.put("count", store.all("omp_participants", "confId", confId).size());
        reply.put("nums", confId);
        reply.put("accessNum", conf.getString("accessNum"));
        reply.put("chairPwd", conf.getString("chairPwd"));
        reply.put("conferenceToken", conf.getString("conferenceToken"));
        return reply;
    }

    /** Calls each "name#phone" (again, if a member already); false when the conference would be over its limit. */
    private static boolean invite(Store store, JSONObject conf, String participants) {
        String confId = conf.getString("confId");
        for (String entry : participants == null ? new String[0] : participants.split(",")) {
            String[] nameNum = entry.split("#");
            if (nameNum.length < 2) {
                continue;
            }
            JSONObject existing = null;
            for (JSONObject p : store.all("omp_participants", "confId", confId)) {
                if (p.getString("phone").equals(nameNum[1])) {
                    existing = p;
                }
            }
            if (existing != null) {
                existing.put("state", "1");
            } else if (store.all("omp_participants", "confId", confId).size() >= MAX_MEMBERS) {
                return false;
            } else {
                addParticipant(store, confId, nameNum[0], nameNum[1], "attendee", "1");
            }
        }
        return true;
    }

    private static void addParticipant(Store store, String confId, String name, String phone, String role, String state) {
        JSONObject p = new JSONObject();
        p.put("confId", confId);
        p.put("participantId", store.nextId());
        p.put("name", name);
        p.put("phone", phone);
        p.put("role", role);
        p.put("state", state);
        p.put("isMute", "false");
        store.add("omp_participants", p);
    }

    /** "duration&userName&duration": adds the seconds to the user's time this month, answers the month's total. */
    private static Object logon(Store store, StubServer.Request req) {
        if (!method(req).equals("duration") || req.param("userName") == null) {
            return status(901);
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        String key = req.param("userName") + "@" + month;
        JSONObject row = store.find("ims_durations", "key", key);
        if (row == null) {
            row = new JSONObject();
            row.put("key", key);
            row.put("duration", 0);
            store.add("ims_durations", row);
        }
        synchronized (row) {
            row.put("duration", row.getIntValue("duration") + Integer.parseInt(req.param("duration")));
        }
        JSONObject reply = status(200);
        reply.put("duration", row.getIntValue("duration"));
        return reply;
    }
}
