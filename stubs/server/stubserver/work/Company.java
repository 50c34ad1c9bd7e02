// Stands in for the backend of company creation and certification: the sensitive-word check 120001, creating a
// company 6034 (a verified sign-up session makes the company, its root department and its creator as the member who
// manages it, in "companies", "departments", "members" and "users"), the certification 2501-2504 (table
// "certifications": the company information, the uploaded letter kept in "files" and served under {sysUrl}group1/, and
// the submission) and leaving the company 2607.
package stubserver.work;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Gateway;
import stubserver.StubServer;
import stubserver.contacts.Contacts;

import java.util.UUID;

final class Company {

    private Company() {}

    static void register(StubServer server) {
        // 120001 {content} -> {response_body: {isSensitive "1" | "0"}}: whether the text holds a word of table
        // "sensitiveWords"
        server.gateway.on("120001", call -> {
            String content = String.valueOf(call.body.getString("content"));
            boolean sensitive = false;
            for (JSONObject word : call.store.rows("sensitiveWords")) {
                sensitive |= content.contains(word.getString("word"));
            }
            return new JSONObject().fluentPut("response_body", new JSONObject().fluentPut("isSensitive", sensitive ? "1" : "0"));
        });
        // 6034 {telNum, corpName, memberName, regionName, sessionId}; -1053 when a company has the name already
        server.gateway.on("6034", call -> {
            String tel = call.body.getString("telNum");
            JSONObject session = call.store.find("sessions", "sessionId", call.body.getString("sessionId"));
            if (tel == null || session == null || !tel.equals(session.getString("tel")) || !session.getBooleanValue("verified")) {
                return new Gateway.Reply("-1", "号码未验证", null);
            }
            String name = call.body.getString("corpName");
            synchronized (Company.class) {
                if (call.store.find("companies", "name", name) != null) {
                    return new Gateway.Reply("-1053", "该团队已存在", null);
                }
                String corpId = call.store.nextId();
                long now = System.currentTimeMillis();
                call.store.add("companies", new JSONObject().fluentPut("corpId", corpId).fluentPut("name", name)
                        .fluentPut("shortName", name).fluentPut("regionName", call.body.getString("regionName")));
                call.store.add("departments", new JSONObject().fluentPut("id", corpId).fluentPut("orgNum", "1")
                        .fluentPut("partName", name).fluentPut("corpId", corpId).fluentPut("sort", 0).fluentPut("actTime", now));
                JSONObject user = call.store.find("users", "telNum", tel);
                if (user == null) {
                    user = call.store.add("users", new JSONObject().fluentPut("userId", call.store.nextId()).fluentPut("telNum", tel)
                            .fluentPut("name", call.body.getString("memberName")).fluentPut("password", "").fluentPut("corpId", corpId));
                }
                call.store.add("members", new JSONObject().fluentPut("id", call.store.nextId()).fluentPut("userId", user.getString("userId"))
                        .fluentPut("orgNum", corpId).fluentPut("telNum", tel).fluentPut("memberName", call.body.getString("memberName"))
                        .fluentPut("corpId", corpId).fluentPut("sort", 1).fluentPut("actTime", now).fluentPut("activateTime", now)
                        .fluentPut("internetManager", true));
            }
            return new JSONObject();
        });

        // 2503 {corpId, memberId, telNum} -> {corpPrefectStatus, corpPrefectInfo, corpOfficeStatus, corpOfficeInfo,
        // regionInfo, memberLevel}; -2507 once submitted (under review)
        server.gateway.on("2503", call -> {
            JSONObject cert = certification(call);
            if (cert.getBooleanValue("submitted")) {
                return new Gateway.Reply("-2507", "企业认证信息已提交并正在审核", null);
            }
            JSONArray regions = new JSONArray();
            for (JSONObject region : call.store.rows("regions")) {
                regions.add(region.getString("name"));
            }
            JSONObject body = new JSONObject();
            body.put("corpPrefectStatus", cert.containsKey("info") ? 1 : 0);
            body.put("corpPrefectInfo", cert.get("info"));
            body.put("corpOfficeStatus", cert.containsKey("officialPath") ? 1 : 0);
            body.put("corpOfficeInfo", cert.getString("officialPath"));
            body.put("regionInfo", regions);
            body.put("memberLevel", call.store.rows("memberLevels"));
            return body;
        });
        // 2501 the company information {corpId, memberId, telNum, corpName, contactPersonName, contactTel,
        // corpAddress, corpMemberNumber, regionName}; -2505 when another company has the name
        server.gateway.on("2501", call -> {
            JSONObject other = call.store.find("companies", "name", call.body.getString("corpName"));
            if (other != null && !other.getString("corpId").equals(call.body.getString("corpId"))) {
                return new Gateway.Reply("-2505", "该企业名称已被注册", null);
            }
            certification(call).put("info", call.body);
            return new JSONObject();
        });
        // 2502 the certification letter (multipart, with {corpId, memberId, telNum}) -> {officialPath}
        server.gateway.on("2502", call -> {
            if (call.request.files.isEmpty()) {
                return new Gateway.Reply("-1", "no file", null);
            }
            String part = call.request.files.keySet().iterator().next();
            String path = "group1/cert/" + UUID.randomUUID().toString().replace("-", "") + "/" + call.request.fileNames.get(part);
            call.store.add("files", new JSONObject().fluentPut("path", path).fluentPut("data", call.request.files.get(part)));
            certification(call).put("officialPath", path);
            return new JSONObject().fluentPut("officialPath", path);
        });
        // 2504 submit {corpId, memberId, telNum}: the information and the letter must be there
        server.gateway.on("2504", call -> {
            JSONObject cert = certification(call);
            if (!cert.containsKey("info") || !cert.containsKey("officialPath")) {
                return new Gateway.Reply("-1", "认证资料不全", null);
            }
            cert.put("submitted", true);
            cert.put("submitTime", System.currentTimeMillis());
            return new JSONObject();
        });

        // 2607 {}: the asking member (user_id) leaves the company
        server.gateway.on("2607", call -> {
            JSONObject member = call.store.find("members", "id", call.userId);
            if (member == null || !member.getString("telNum").equals(call.tel)) {
                return new Gateway.Reply("-1", "no such member", null);
            }
            Contacts.delete(call.store, "members", member.getString("id"));
            return new JSONObject();
        });
    }

    /** The certification row of the asker's company (made on first use). */
    private static JSONObject certification(Gateway.Call call) {
        String corpId = call.body.getString("corpId");
        synchronized (Company.class) {
            JSONObject cert = call.store.find("certifications", "corpId", corpId);
            return cert != null ? cert : call.store.add("certifications", new JSONObject().fluentPut("corpId", corpId));
        }
    }
}
