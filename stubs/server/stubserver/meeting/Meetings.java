// Stands in for the enterprise meeting servlet, {sysUrl}meeting.do?act=... (form posts; the file acts come
// multipart to the file server, which is this same server in the stand-in): meetings with their members,
// sign-in, attendance, talk status, attachments (zips unpacked) and the meeting chat, all kept in the store.
// Users are the login numbers the app sends as userId.
package stubserver.meeting;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Store;
import stubserver.StubServer;

public final class Meetings {
    private static final String FILES = "/meetingfile/";

    private Meetings() {}

    public static void register(StubServer server) {
        server.route("/meeting.do", req -> serve(server.store, req));
        server.route(FILES, req -> {
            JSONObject file = server.store.find("meeting_files", "path", req.path);
            return file == null ? "" : (byte[]) file.get("bytes");
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject reply(String result, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("resultMsg", msg);
        return reply;
    }

    /** 0 in progress, 1 not started yet, 2 ended. */
    private static String status(JSONObject m) {
        if (m.getBooleanValue("finished")) {
            return "2";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(m.getString("startTime")).after(new Date()) ? "1" : "0";
        } catch (ParseException e) {
            return "0";
        }
    }

    private static JSONObject member(Store store, String meetingId, String userId) {
        for (JSONObject p : store.all("meeting_members", "meetingId", meetingId)) {
            if (p.getString("userId").equals(userId)) {
                return p;
            }
        }
        return null;
    }

    private static Object serve(Store store, StubServer.Request req) throws Exception {
        String act = req.param("act");
        if ("appendMeeting".equals(act) || "editMeeting".equals(act)) {
            return save(store, req, act.equals("editMeeting"));
        }
        if ("getMeetingList".equals(act)) {
            return list(store, req);
        }
        String meetingId = req.param("meetingId") != null ? req.param("meetingId") : req.param("meet_Id");
        JSONObject m = store.find("meetings", "pk_meeting", meetingId);
        if (m == null || m.getBooleanValue("deleted")) {
            return reply("400", "会议不存在");
        }
        String userId = req.param("userId");
        JSONObject me = userId == null ? null : member(store, meetingId, userId);
        switch (act) {
            case "getMeetingDetail": {
                JSONObject reply = reply("200", "");
                JSONObject data = meetingJson(m);
                data.put("status", Integer.parseInt(status(m)));
                reply.put("resultData", data);
                return reply;
            }
            case "meetingMorePersonal": {
                JSONObject reply = reply("200", "");
                JSONArray people = new JSONArray();
                for (JSONObject p : store.all("meeting_members", "meetingId", meetingId)) {
                    JSONObject person = new JSONObject();
                    for (String key : new String[]{"userId", "realName", "ifAttend", "isSignin"}) {
                        person.put(key, p.getString(key));
                    }
                    people.add(person);
                }
                reply.put("resultData", people);
                return reply;
            }
            case "signInMeeting":
            case "attendAndSignIn":
            case "doNotAttendMeeting":
                if (me == null) {
                    return reply("400", "不是会议成员");
                }
                if (status(m).equals("2")) {
                    return reply("400", "会议已结束");
                }
                me.put("ifAttend", act.equals("doNotAttendMeeting") ? "0" : "1");
                if (!act.equals("doNotAttendMeeting")) {
                    me.put("isSignin", "1");
                }
                return reply("200", "操作成功");
            case "deleteMeeting":
                if (!m.getString("fromUserId").equals(userId)) {
                    return reply("400", "只有发起人可以删除会议");
                }
                m.put("deleted", true);
                return reply("200", "删除成功");
            case "setTalkStatus":
                m.put("talkStatus", req.param("talkStatus"));
                return reply("200", "");
            case "finishMeeting":
            case "uploadMeetingSummary":
                if (!m.getString("fromUserId").equals(userId)) {
                    return reply("400", "只有发起人可以操作");
                }
                if (act.equals("finishMeeting")) {
                    m.put("finished", true);
                }
                if (req.files.containsKey("meetingImport")) {
                    m.put("summary", storeFile(store, meetingId, req.fileNames.get("meetingImport"), req.files.get("meetingImport")));
                }
                return reply("200", "");
            case "uploadAttach": {
                String attach = addAttachments(store, meetingId, req.files.get("meetingFile"), req.fileNames.get("meetingFile"));
                m.put("attach", join(m.getString("attach"), attach));
                JSONObject reply = reply("200", "");
                reply.put("path", attach);
                return reply;
            }
            case "removeAttach": {
                List<String> kept = new ArrayList<>();
                for (String entry : m.getString("attach").split(";")) {
                    if (!entry.isEmpty() && !entry.split(",")[0].equals(req.param("attachPath"))) {
                        kept.add(entry);
                    }
                }
                m.put("attach", String.join(";", kept));
                return reply("200", "删除成功");
            }
            case "sendImMeet":
                return send(store, m, me, req.param("type"), req.param("content"), req.param("sendTime"));
            default:
                return reply("400", "unknown act " + act);
        }
    }

    private static JSONObject meetingJson(JSONObject m) {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"pk_meeting", "subject", "content", "attach", "startTime", "talkStatus",
                "fromUserId", "fromUserName", "toUserId", "toUserName", "summary", "reserve3"}) {
            data.put(key, m.get(key));
        }
        data.put("status", status(m));
        return data;
    }

    /** The user's meetings (made or invited to), newest first; ifAttend 1 those not declined, 0 the declined. */
    private static JSONObject list(Store store, StubServer.Request req) {
        String userId = req.param("userId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : store.rows("meetings")) {
            JSONObject me = member(store, m.getString("pk_meeting"), userId);
            if (m.getBooleanValue("deleted") || me == null
                    || (req.param("ifAttend") != null && !req.param("ifAttend").equals(me.getString("ifAttend")))
                    || (req.param("status") != null && !req.param("status").equals(status(m)))) {
                continue;
            }
            found.add(0, meetingJson(m));
        }
        int size = Integer.parseInt(req.param("pageSize") == null ? "10" : req.param("pageSize"));
        int from = (Integer.parseInt(req.param("pageIndex") == null ? "1" : req.param("pageIndex")) - 1) * size;
        JSONObject reply = reply("200", "");
        reply.put("serverTime", now());
        reply.put("resultData", found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
        return reply;
    }

    private static JSONObject save(Store store, StubServer.Request req, boolean edit) throws Exception {
        String userId = req.param("userId");
        String subject = req.param("meetingTheme");
        if (subject == null || subject.trim().isEmpty() || req.param("meetingTime") == null) {
            return reply("400", "请填写会议主题和时间");
        }
        JSONObject m;
        if (edit) {
            m = store.find("meetings", "pk_meeting", req.param("pk_meeting"));
            if (m == null || !m.getString("fromUserId").equals(userId)) {
                return reply("400", "只有发起人可以修改会议");
            }
            m.put("attach", req.param("remainFile") == null ? "" : req.param("remainFile"));
        } else {
            m = new JSONObject();
            m.put("pk_meeting", store.nextId());
            m.put("fromUserId", userId);
            m.put("fromUserName", req.param("username"));
            m.put("attach", "");
            m.put("summary", "");
            m.put("talkStatus", "0");
            m.put("reserve3", "");
            store.add("meetings", m);
        }
        m.put("subject", subject);
        m.put("content", req.param("meetingContent"));
        m.put("startTime", req.param("meetingTime"));
        m.put("toUserId", req.param("aboutId"));
        m.put("toUserName", req.param("aboutUsername"));
        String meetingId = m.getString("pk_meeting");
        if (req.files.containsKey("meetingFile")) {
            m.put("attach", join(m.getString("attach"), addAttachments(store, meetingId, req.files.get("meetingFile"), null)));
        }
        String[] ids = (userId + "," + req.param("aboutId")).split(",");
        String[] names = ((req.param("username") == null ? "" : req.param("username")) + "," + req.param("aboutUsername")).split(",", -1);
        List<JSONObject> members = store.rows("meeting_members");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].isEmpty() || member(store, meetingId, ids[i]) != null) {
                continue;
            }
            JSONObject p = new JSONObject();
            p.put("meetingId", meetingId);
            p.put("userId", ids[i]);
            p.put("realName", i < names.length ? names[i] : "");
            p.put("ifAttend", "1");
            p.put("isSignin", "0");
            members.add(p);
        }
        return reply("200", edit ? "修改成功" : "创建成功");
    }

    /** A picture, voice, video or file of the meeting chat, which comes over the IM server's upload socket (sourceid 1). */
    public static JSONObject sendFile(Store store, String meetingId, String userId, String type, String sendTime, String path) {
        JSONObject m = store.find("meetings", "pk_meeting", meetingId);
        if (m == null || m.getBooleanValue("deleted")) {
            return reply("400", "会议不存在");
        }
        return send(store, m, member(store, meetingId, userId), type, path, sendTime);
    }

    private static JSONObject send(Store store, JSONObject m, JSONObject me, String type, String content, String sendTime) {
        if (me == null) {
            return reply("400", "不是会议成员");
        }
        if ("1".equals(m.getString("talkStatus")) || status(m).equals("2")) {
            return reply("500", "讨论已结束");
        }
        JSONObject msg = new JSONObject();
        msg.put("meetingId", m.getString("pk_meeting"));
        msg.put("userId", me.getString("userId"));
        msg.put("type", type);
        msg.put("content", content);
        msg.put("sendTime", sendTime);
        long created = System.currentTimeMillis();
        msg.put("createTime", created);
        store.add("meeting_msgs", msg);
        JSONObject reply = reply("200", "");
        reply.put("createTime", "1".equals(type) || "4".equals(type)
                ? String.valueOf(created) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(created)));
        return reply;
    }

    private static String join(String a, String b) {
        return a == null || a.isEmpty() ? b : (b.isEmpty() ? a : a + ";" + b);
    }

    private static String storeFile(Store store, String meetingId, String name, byte[] bytes) {
        JSONObject file = new JSONObject();
        file.put("path", FILES + meetingId + "/" + store.nextId() + "/" + name);
        file.put("bytes", bytes);
        store.add("meeting_files", file);
        return file.getString("path");
    }

    /** Stores an uploaded attachment (a zip is unpacked into its files); answers "path,name;..." of them. */
    private static String addAttachments(Store store, String meetingId, byte[] upload, String fileName) throws Exception {
        List<String> entries = new ArrayList<>();
        if (upload == null) {
            return "";
        }
        if (fileName != null && !fileName.toLowerCase().endsWith(".zip")) {
            return storeFile(store, meetingId, fileName, upload) + "," + fileName;
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                zip.transferTo(out);
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                entries.add(storeFile(store, meetingId, name, out.toByteArray()) + "," + name);
            }
        }
        return String.join(";", entries);
    }
}
