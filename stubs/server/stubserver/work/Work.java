// Stands in for the backend of the work part: the app store and work bench (1901-1911, banners 3101/3102), tasks
// (1501-1508), the company's departments and members (2601-2606, on the address book's tables), the work circle
// (WorkCircle) and company creation and certification (Company). Apps (the built-in functions among them, ids 1-7),
// banners and the apps' FTP server are seeded from data/work.json (tables "apps", "banners", "ftp"); follows
// ("appFollows"), tasks ("tasks", "taskReceipts") are stored as the requests come.
package stubserver.work;

import com.alibaba.fastjson.JSONObject;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.contacts.Contacts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class Work {

    private Work() {}

    public static void register(StubServer server) {
        // 1901 list / search {userId, pageIndex, pageSize, applyType? (1 personal, 2 team), appName?, appLabelId?} ->
        // {squareInfoList, ftpIp, ftpPort, ftpUsername, ftpPassword}: the store's apps (those with an applyType; the
        // built-in functions have none), and the apps' FTP server (table "ftp") on this machine
        server.gateway.on("1901", call -> {
            String applyType = call.body.getString("applyType");
            String name = call.body.getString("appName");
            String label = call.body.getString("appLabelId");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject app : call.store.rows("apps")) {
                if (app.containsKey("applyType") && (applyType == null || applyType.equals(app.getString("applyType")))
                        && (name == null || app.getString("name").contains(name))
                        && (label == null || label.isEmpty() || label.equals(app.getString("appLabelId")))) {
                    list.add(withAttend(call, app));
                }
            }
            JSONObject body = squareList(page(list, call.body.getIntValue("pageIndex"), call.body.getIntValue("pageSize")));
            body.putAll(call.store.rows("ftp").get(0));
            body.put("ftpIp", java.net.URI.create(call.server.url()).getHost());
            return body;
        });
        // 1902 / 1903 follow (optType 1) or unfollow (0) {userId, optType, appId}
        Gateway.Function follow = call -> {
            String appId = call.body.getString("appId");
            if (call.store.find("apps", "id", appId) == null) {
                return new Gateway.Reply("-1", "no such app", null);
            }
            String user = userId(call);
            synchronized (Work.class) {
                call.store.rows("appFollows").removeIf(f -> user.equals(f.getString("userId")) && appId.equals(f.getString("appId")));
                if (call.body.getIntValue("optType") == 1) {
                    JSONObject f = new JSONObject();
                    f.put("userId", user);
                    f.put("appId", appId);
                    call.store.add("appFollows", f);
                }
            }
            return new JSONObject();
        };
        server.gateway.on("1902", follow);
        server.gateway.on("1903", follow);
        // 1904 desk apps {userId} -> the followed apps
        server.gateway.on("1904", call -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : call.store.all("appFollows", "userId", userId(call))) {
                JSONObject app = call.store.find("apps", "id", f.getString("appId"));
                if (app != null) {
                    list.add(withAttend(call, app));
                }
            }
            return squareList(list);
        });
        // 1911 pre-installed apps -> {functionList}: the apps marked preset
        server.gateway.on("1911", call -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject app : call.store.all("apps", "preset", 1)) {
                list.add(withAttend(call, app));
            }
            return new JSONObject().fluentPut("functionList", list);
        });
        // 1905 detail {userId, appId} -> {appDetailInfo} (status 2 = on the shelf, unless the row says otherwise);
        // an app that isn't there is -1056 (taken off)
        server.gateway.on("1905", call -> {
            JSONObject app = call.store.find("apps", "id", call.body.getString("appId"));
            if (app == null) {
                return new Gateway.Reply("-1056", "no such app", null);
            }
            JSONObject info = withAttend(call, app);
            info.putIfAbsent("status", 2);
            return new JSONObject().fluentPut("appDetailInfo", info);
        });
        // 3101 banners -> {advertisingList}; 3102 a banner was opened: counted on the banner
        server.gateway.on("3101", call -> {
            JSONObject body = new JSONObject();
            body.put("advertisingList", call.store.rows("banners"));
            return body;
        });
        server.gateway.on("3102", call -> {
            JSONObject banner = call.store.find("banners", "bannerId", call.body.getString("bannerId"));
            if (banner != null) {
                banner.put("clicks", banner.getIntValue("clicks") + 1);
            }
            return new JSONObject();
        });

        // 1501 create / 1503 edit {id?, fromUserId, fromUsername, title, content, userGroup "id,id", usernameGroup, type,
        // attachementUrl?}; the uploaded file (if any) names the attachment
        Gateway.Function saveTask = call -> {
            JSONObject task = "1503".equals(call.functionId) ? call.store.find("tasks", "id", call.body.getString("id")) : null;
            if (task == null) {
                task = new JSONObject();
                task.put("id", call.store.nextId());
                task.put("status", "0");
                task.put("createTime1", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                call.store.add("tasks", task);
            }
            for (String k : new String[]{"fromUserId", "fromUsername", "title", "content", "userGroup", "usernameGroup", "type", "attachementUrl"}) {
                if (call.body.containsKey(k)) {
                    task.put(k, call.body.getString(k));
                }
            }
            JSONObject body = new JSONObject();
            body.put("id", task.getString("id"));
            return body;
        };
        server.gateway.on("1501", saveTask);
        server.gateway.on("1503", saveTask);
        // 1502 list {toUserId (received) | fromUserId (sent) | username (either), status, hasRead? (0 unread, 1 read,
        // 2 replied), pageIndex, pageSize} -> {sendTaskList}, newest first; a receiver's rows carry his own state
        // (hasRead's value) as their status
        server.gateway.on("1502", call -> {
            String to = call.body.getString("toUserId");
            String from = call.body.getString("fromUserId");
            String either = call.body.getString("username");
            String status = call.body.getString("status");
            String hasRead = call.body.getString("hasRead");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : call.store.rows("tasks")) {
                boolean received = Arrays.asList(String.valueOf(t.getString("userGroup")).split(","))
                        .contains(to != null ? to : either);
                boolean sent = String.valueOf(from != null ? from : either).equals(t.getString("fromUserId"));
                boolean mine = to != null ? received : from != null ? sent : either != null && (received || sent);
                String read = readState(call, t.getString("id"), to);
                if (mine && (status == null || status.equals(t.getString("status")))
                        && (hasRead == null || hasRead.equals(read))) {
                    list.add(0, to == null ? t : ((JSONObject) t.clone()).fluentPut("status", read));
                }
            }
            JSONObject body = new JSONObject();
            body.put("sendTaskList", page(list, call.body.getIntValue("pageIndex"), call.body.getIntValue("pageSize")));
            return body;
        });
        // 1504 finish / 1505 cancel {fromUserId, id}: a receiver finishes, the sender cancels
        server.gateway.on("1504", call -> setStatus(call, "1"));
        server.gateway.on("1505", call -> setStatus(call, "2"));
        // 1506 reply {fromUserId, sendTaskId, content}; 1507 read {fromUserId, sendTaskId}
        server.gateway.on("1506", call -> receipt(call).fluentPut("content", call.body.getString("content")).fluentPut("status", "2"));
        server.gateway.on("1507", call -> receipt(call));
        // 1508 receipts {sendTaskId, pageIndex, pageSize} -> {sendTaskReceiptList}
        server.gateway.on("1508", call -> {
            JSONObject body = new JSONObject();
            body.put("sendTaskReceiptList", page(call.store.all("taskReceipts", "sendTaskId", call.body.getString("sendTaskId")),
                    call.body.getIntValue("pageIndex"), call.body.getIntValue("pageSize")));
            return body;
        });

        // 2601 add a department {corpId, parentPartId, partName}; 2602 rename {partId, partName}; 2603 delete {partId}.
        // Departments and members are the address book's tables ("departments", "members"), so a change reaches the
        // members' next sync (actTime).
        server.gateway.on("2601", call -> {
            JSONObject dept = new JSONObject();
            dept.put("id", call.store.nextId());
            dept.put("partName", call.body.getString("partName"));
            dept.put("orgNum", call.body.getString("parentPartId"));
            dept.put("corpId", call.body.getString("corpId"));
            dept.put("sort", call.store.all("departments", "orgNum", call.body.getString("parentPartId")).size() + 1);
            dept.put("actTime", System.currentTimeMillis());
            call.store.add("departments", dept);
            return dept;
        });
        server.gateway.on("2602", call -> {
            JSONObject dept = call.store.find("departments", "id", call.body.getString("partId"));
            if (dept == null) {
                return new Gateway.Reply("-1", "no such department", null);
            }
            dept.put("partName", call.body.getString("partName"));
            dept.put("actTime", System.currentTimeMillis());
            return dept;
        });
        server.gateway.on("2603", call -> {
            String id = call.body.getString("partId");
            if (!call.store.all("members", "orgNum", id).isEmpty() || !call.store.all("departments", "orgNum", id).isEmpty()) {
                return new Gateway.Reply("-1", "the department is not empty", null);
            }
            Contacts.delete(call.store, "departments", id);
            return new JSONObject();
        });
        // 2604 add a member {corpId, partId, memberName, memberTel, memberDuty}; 2605 edit {editMemberId, editMemberName,
        // editMemberDuty, editPartId}; 2606 delete {deleteMemberId}
        server.gateway.on("2604", call -> {
            String corpId = call.body.getString("corpId");
            for (JSONObject m : call.store.all("members", "telNum", call.body.getString("memberTel"))) {
                if (corpId.equals(m.getString("corpId"))) {
                    return new Gateway.Reply("-1", "member exists", null);
                }
            }
            if (call.store.find("departments", "id", call.body.getString("partId")) == null) {
                return new Gateway.Reply("-1", "no such department", null);
            }
            JSONObject m = new JSONObject();
            m.put("id", call.store.nextId());
            m.put("memberName", call.body.getString("memberName"));
            m.put("telNum", call.body.getString("memberTel"));
            m.put("duty", call.body.getString("memberDuty"));
            m.put("orgNum", call.body.getString("partId"));
            m.put("corpId", corpId);
            JSONObject user = call.store.find("users", "telNum", call.body.getString("memberTel"));
            if (user != null) {
                m.put("userId", user.getString("userId"));
            }
            m.put("sort", call.store.all("members", "orgNum", call.body.getString("partId")).size() + 1);
            m.put("activateTime", 0);
            m.put("actTime", System.currentTimeMillis());
            call.store.add("members", m);
            return m;
        });
        server.gateway.on("2605", call -> {
            JSONObject m = call.store.find("members", "id", call.body.getString("editMemberId"));
            if (m == null) {
                return new Gateway.Reply("-1", "no such member", null);
            }
            m.put("memberName", call.body.getString("editMemberName"));
            m.put("duty", call.body.getString("editMemberDuty"));
            m.put("orgNum", call.body.getString("editPartId"));
            m.put("actTime", System.currentTimeMillis());
            return m;
        });
        server.gateway.on("2606", call -> {
            Contacts.delete(call.store, "members", call.body.getString("deleteMemberId"));
            return new JSONObject();
        });
        WorkCircle.register(server);
        Company.register(server);
        Favourites.register(server);
        Cards.register(server);
        AppSquare.register(server);

        // The apps' H5 pages ({sysUrl}h5/...): a page named after the app whose address it is, with the token it
        // was opened with.
        server.route("/h5/", req -> {
            for (JSONObject app : server.store.rows("apps")) {
                if (req.path.equals(app.getString("ftpUrl"))) {
                    String token = req.param("token");
                    return "<html><head><title>" + app.getString("name") + "</title></head><body><h1>"
                            + app.getString("name") + "</h1><p>" + app.getString("description") + "</p>"
                            + (token == null ? "" : "<p id=\"token\">" + token + "</p>") + "</body></html>";
                }
            }
            return "<html><body>no such page</body></html>";
        });
        // Single sign-on for the apps that open with a token ({SSOURL}/SSO/SSO/getToken, form squareId, telNum,
        // userId) -> {result, token, url}
        StubServer.Route sso = req -> {
            JSONObject app = server.store.find("apps", "id", req.param("squareId"));
            JSONObject member = server.store.find("members", "id", req.param("userId"));
            if (app == null || member == null || !member.getString("telNum").equals(req.param("telNum"))) {
                return new JSONObject().fluentPut("result", "-1");
            }
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            server.store.add("appTokens", new JSONObject().fluentPut("token", token).fluentPut("appId", app.getString("id"))
                    .fluentPut("memberId", member.getString("id")));
            String page = app.getString("ftpUrl");
            String url = (page.startsWith("/") ? server.url() + page.substring(1) : page) + "?token=" + token;
            return new JSONObject().fluentPut("result", "200").fluentPut("token", token).fluentPut("url", url);
        };
        server.route("/SSO/SSO/getToken", sso);
        server.route("//SSO/SSO/getToken", sso);
    }

    private static String userId(Gateway.Call call) {
        String id = call.body.getString("userId");
        return id != null ? id : call.userId;
    }

    /** The app as the user sees it: followed or not (isAttend), its page address made whole on this server. */
    private static JSONObject withAttend(Gateway.Call call, JSONObject app) {
        JSONObject copy = new JSONObject(app);
        boolean followed = false;
        for (JSONObject f : call.store.all("appFollows", "userId", userId(call))) {
            followed |= app.getString("id").equals(f.getString("appId"));
        }
        copy.put("isAttend", followed ? 1 : 0);
        String page = app.getString("ftpUrl");
        if (page != null && page.startsWith("/")) {
            copy.put("ftpUrl", call.server.url() + page.substring(1));
        }
        return copy;
    }

    private static JSONObject squareList(List<JSONObject> apps) {
        JSONObject body = new JSONObject();
        body.put("squareInfoList", apps);
        return body;
    }

    /** Page pageIndex (from 1) of pageSize rows; everything when no page size is asked. */
    static List<JSONObject> page(List<JSONObject> rows, int pageIndex, int pageSize) {
        if (pageSize <= 0) {
            return rows;
        }
        int from = Math.max(0, pageIndex - 1) * pageSize;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    private static Object setStatus(Gateway.Call call, String status) {
        JSONObject task = call.store.find("tasks", "id", call.body.getString("id"));
        if (task == null) {
            return new Gateway.Reply("-1", "no such task", null);
        }
        task.put("status", status);
        return new JSONObject();
    }

    /** How far the member is with the task: "0" not read (no receipt), "1" read, "2" replied (the receipt's status 2). */
    private static String readState(Gateway.Call call, String taskId, String memberId) {
        for (JSONObject r : call.store.all("taskReceipts", "sendTaskId", taskId)) {
            if (String.valueOf(memberId).equals(r.getString("fromUserId"))) {
                return "2".equals(r.getString("status")) ? "2" : "1";
            }
        }
        return "0";
    }

    /** The receipt row of the task and the member asking (made on first touch). */
    private static JSONObject receipt(Gateway.Call call) {
        String taskId = call.body.getString("sendTaskId");
        String user = call.body.getString("fromUserId");
        synchronized (Work.class) {
            for (JSONObject r : call.store.all("taskReceipts", "sendTaskId", taskId)) {
                if (user.equals(r.getString("fromUserId"))) {
                    return r;
                }
            }
            JSONObject r = new JSONObject();
            r.put("sendTaskId", taskId);
            r.put("fromUserId", user);
            JSONObject member = call.store.find("members", "id", user);
            r.put("receiverName", member == null ? "" : member.getString("memberName"));
            r.put("fromUserMobile", member == null ? "" : member.getString("telNum"));
            r.put("receiveTime1", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            r.put("status", "0");
            return call.store.add("taskReceipts", r);
        }
    }
}
