// Stands in for the backend's announcements (gateway 2001 list, 2002 one announcement's page, 2003 how many read
// it) from the store's table "announcements" {id, version, corpId, announceTitle, announceContent, announceCover,
// hasAnnex, isTop, sendTime, html, readers "memberId,..."}, and the H5 page the app shows one with
// ({sysUrl}/h5/html/news/index.html?<nonce>&id=..&userid=<memberId>): reading one (the page or 2002) counts its reader.
package stubserver.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.Gateway;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Announcements {
    private Announcements() {}

    static void register(StubServer server) {
        // The announcement's H5 page (the app builds its address from sysUrl, which ends with "/", and "/h5/...")
        StubServer.Route page = req -> {
            JSONObject a = server.store.find("announcements", "id", req.param("id"));
            if (a == null) {
                return "<html><body>announcement not found</body></html>";
            }
            countReader(a, server.store.find("members", "id", req.param("userid")));
            return a.getString("html");
        };
        server.route("/h5/html/news/", page);
        server.route("/html/news/", page);   // "//h5/html/news/..." as the stand-in's HTTP server reads it ("h5" = host)
        // 2001 {userName (memberId), content (search text), pageIndex, pageSize} -> {announcementInfoList}
        server.gateway.on("2001", call -> {
            JSONObject member = call.store.find("members", "id", call.body.getString("userName"));
            String text = call.body.getString("content") == null ? "" : call.body.getString("content");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject a : call.store.rows("announcements")) {
                if (member != null && a.getString("corpId").equals(member.getString("corpId"))
                        && (a.getString("announceTitle").contains(text) || a.getString("announceContent").contains(text))) {
                    found.add(a);
                }
            }
            found.sort((x, y) -> y.getString("sendTime").compareTo(x.getString("sendTime")));
            int size = Math.max(1, call.body.getIntValue("pageSize"));
            int index = Math.max(1, call.body.getIntValue("pageIndex"));
            JSONArray list = new JSONArray();
            for (JSONObject a : found.subList(Math.min(found.size(), (index - 1) * size), Math.min(found.size(), index * size))) {
                JSONObject row = new JSONObject(true);
                for (String field : new String[]{"id", "version", "announceTitle", "announceContent", "announceCover",
                        "hasAnnex", "isTop", "sendTime"}) {
                    row.put(field, a.get(field));
                }
                list.add(row);
            }
            JSONObject body = new JSONObject();
            body.put("announcementInfoList", list);
            return body;
        });
        // 2002 {id} -> {announcementInfo: the page}
        server.gateway.on("2002", call -> {
            JSONObject a = call.store.find("announcements", "id", call.body.getString("id"));
            if (a == null) {
                return new Gateway.Reply("-2001", "announcement not found", null);
            }
            countReader(a, call.store.find("members", "telNum", call.tel));
            JSONObject body = new JSONObject();
            body.put("announcementInfo", a.getString("html"));
            return body;
        });
        // 2003 {id} -> {announcementRecord: how many members read it}
        server.gateway.on("2003", call -> {
            JSONObject a = call.store.find("announcements", "id", call.body.getString("id"));
            if (a == null) {
                return new Gateway.Reply("-2001", "announcement not found", null);
            }
            JSONObject body = new JSONObject();
            body.put("announcementRecord", String.valueOf(Arrays.stream(a.getString("readers").split(","))
                    .filter(s -> !s.isEmpty()).count()));
            return body;
        });
    }

    private static synchronized void countReader(JSONObject announcement, JSONObject member) {
        if (member != null) {
            Set<String> readers = new LinkedHashSet<>(Arrays.asList(announcement.getString("readers").split(",")));
            readers.remove("");
            readers.add(member.getString("id"));
            announcement.put("readers", String.join(",", readers));
        }
    }
}
