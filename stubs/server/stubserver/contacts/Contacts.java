// Stands in for the backend's address book service: the enterprise address book sync (5001 check, 5002
// departments, 5003 members, computed from the "departments" and "members" tables and the "deleted" history),
// general contacts (5006 list, 5007 add, 5008 remove), the new-member count (5009), the error report (6013), asking the admin to remove
// a member (130501) and whether a member's number is a Jiangsu number (1607, from the "numberSegments" table).
package stubserver.contacts;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;

public final class Contacts {
    private Contacts() {}

    public static void register(StubServer server) {
        StrangeCalls.register(server);
        server.gateway.on("5001", Contacts::check);
        server.gateway.on("5002", call -> page(call, "departments", "orgLastTime", "enterpriseVOList",
                dept -> deptValues(call.store, dept)));
        server.gateway.on("5003", call -> page(call, "members", "memberLastTime", "memberInfoVOList",
                member -> memberValues(call.store, member)));
        server.gateway.on("5006", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : call.store.all("generalContacts", "telNum", call.tel)) {
                list.add(new JSONObject().fluentPut("memId", row.getString("memId")));
            }
            return new JSONObject().fluentPut("contactList", list);
        });
        server.gateway.on("5007", call -> {
            for (String id : call.body.getString("toUserId").split(";")) {
                if (!id.isEmpty() && findContact(call, id) == null) {
                    call.store.add("generalContacts", new JSONObject().fluentPut("telNum", call.tel).fluentPut("memId", id));
                }
            }
            return new JSONObject();
        });
        server.gateway.on("5008", call -> {
            JSONObject row = findContact(call, call.body.getString("toUserId"));
            if (row == null) {
                return new Gateway.Reply("-1", "not a general contact", null);
            }
            call.store.rows("generalContacts").remove(row);
            return new JSONObject();
        });
        // 5009 {corpId} -> {count}: the corp's members activated in the last 7 days (the address book's new-member badge)
        server.gateway.on("5009", call -> {
            long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            int count = 0;
            for (JSONObject member : call.store.all("members", "corpId", call.body.getString("corpId"))) {
                if (member.getLongValue("activateTime") > since) {
                    count++;
                }
            }
            return new JSONObject().fluentPut("count", count);
        });
        server.gateway.on("6013", call -> {
            call.store.add("errorReports", new JSONObject(call.body).fluentPut("time", System.currentTimeMillis()));
            return new JSONObject();
        });
        // 1607 {userId} -> "0000" when the member's number lies in a segment of Jiangsu (the longest prefix matching
        // it in "numberSegments"), "-1" otherwise
        server.gateway.on("1607", call -> {
            JSONObject member = call.store.find("members", "id", call.body.getString("userId"));
            String tel = member == null ? call.tel : member.getString("telNum");
            JSONObject segment = null;
            for (JSONObject row : call.store.rows("numberSegments")) {
                String prefix = row.getString("prefix");
                if (tel.startsWith(prefix) && (segment == null || prefix.length() > segment.getString("prefix").length())) {
                    segment = row;
                }
            }
            return segment != null && "Jiangsu".equals(segment.getString("province")) ? new JSONObject()
                    : new Gateway.Reply("-1", "not a Jiangsu number", null);
        });
        server.gateway.on("130501", call -> {
            String memberId = call.body.getString("user_id");
            if (call.store.find("members", "id", memberId) == null) {
                return new Gateway.Reply("-1", "no such member", null);
            }
            call.store.add("removeRequests", new JSONObject().fluentPut("memberId", memberId).fluentPut("from", call.tel));
            return new JSONObject();
        });
    }

    /** The user's companies as the app keeps them (LoginUtil.parseEnterpriseInfo): one entry per membership. */
    public static JSONArray companyList(Store store, String tel) {
        JSONArray list = new JSONArray();
        for (JSONObject member : store.all("members", "telNum", tel)) {
            JSONObject company = store.find("companies", "corpId", member.getString("corpId"));
            JSONObject dept = store.find("departments", "id", member.getString("orgNum"));
            list.add(new JSONObject(true)
                    .fluentPut("corpId", member.getString("corpId"))
                    .fluentPut("companyName", company == null ? "" : company.getString("name"))
                    .fluentPut("shortName", company == null ? "" : company.getString("shortName"))
                    .fluentPut("memberID", member.getString("id"))
                    .fluentPut("userName", member.getString("memberName"))
                    .fluentPut("departmentName", dept == null ? "" : dept.getString("partName"))
                    .fluentPut("headPhotoUrl", member.getString("avatar") == null ? "" : member.getString("avatar"))
                    .fluentPut("internetManager", member.getBooleanValue("internetManager")));
        }
        return list;
    }

    /** Removes a department or member and records it for the next check's history lists. */
    public static void delete(Store store, String table, String id) {
        JSONObject row = store.find(table, "id", id);
        if (row != null) {
            store.rows(table).remove(row);
            store.add("deleted", new JSONObject().fluentPut("table", table).fluentPut("id", id)
                    .fluentPut("corpId", row.getString("corpId")).fluentPut("delTime", System.currentTimeMillis()));
        }
    }

    private static JSONObject findContact(Gateway.Call call, String memId) {
        for (JSONObject row : call.store.all("generalContacts", "telNum", call.tel)) {
            if (memId.equals(row.getString("memId"))) {
                return row;
            }
        }
        return null;
    }

    // 5001 {telNum, corpIds[], corpAddressInfo[{corpId, orgLastTime, memberLastTime, activateTime, orgDeleteTime,
    // memberDeleteTime...}]} -> {checkFlag, companyList, corpUpdateInfo[one per company of the user]}
    private static Object check(Gateway.Call call) throws Exception {
        String tel = call.body.getString("telNum");
        Set<String> corpIds = new LinkedHashSet<>();
        for (JSONObject member : call.store.all("members", "telNum", tel)) {
            corpIds.add(member.getString("corpId"));
        }
        JSONArray local = call.body.getJSONArray("corpIds");
        Map<String, JSONObject> infos = new HashMap<>();
        JSONArray sent = call.body.getJSONArray("corpAddressInfo");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            infos.put(sent.getJSONObject(i).getString("corpId"), sent.getJSONObject(i));
        }
        JSONArray updates = new JSONArray();
        for (String corpId : corpIds) {
            JSONObject info = infos.getOrDefault(corpId, new JSONObject());
            long orgLast = info.getLongValue("orgLastTime");
            long memberLast = info.getLongValue("memberLastTime");
            long activateTime = info.getLongValue("activateTime");
            JSONObject update = new JSONObject(true).fluentPut("corpId", corpId);
            update.put("orgCount", changed(call.store, "departments", corpId, orgLast).size());
            update.put("memberCount", changed(call.store, "members", corpId, memberLast).size());
            history(call.store, update, "departments", corpId, info.getLongValue("orgDeleteTime"), "partHistoryList", "orgMaxDelTime");
            history(call.store, update, "members", corpId, info.getLongValue("memberDeleteTime"), "memberHistoryList", "memberMaxDelTime");
            JSONArray activated = new JSONArray();
            long activateMax = activateTime;
            for (JSONObject member : call.store.all("members", "corpId", corpId)) {
                long t = member.getLongValue("activateTime");
                if (t > activateTime) {
                    activated.add(member.getString("id"));
                    activateMax = Math.max(activateMax, t);
                }
            }
            update.put("activateTimeList", activated);
            update.put("activateTimeMax", activateMax);
            updates.add(update);
        }
        JSONObject out = new JSONObject(true);
        out.put("checkFlag", local != null && new HashSet<>(local.toJavaList(String.class)).equals(corpIds));
        out.put("companyList", companyList(call.store, tel));
        out.put("corpUpdateInfo", updates);
        return zip(out);
    }

    private static void history(Store store, JSONObject update, String table, String corpId, long since,
                                String listKey, String maxKey) {
        JSONArray ids = new JSONArray();
        long max = since;
        for (JSONObject row : store.all("deleted", "table", table)) {
            if (corpId.equals(row.getString("corpId")) && row.getLongValue("delTime") > since) {
                ids.add(row.getString("id"));
                max = Math.max(max, row.getLongValue("delTime"));
            }
        }
        update.put(listKey, ids);
        update.put(maxKey, max);
    }

    /** The corp's rows changed after the time, oldest first. */
    private static List<JSONObject> changed(Store store, String table, String corpId, long since) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.all(table, "corpId", corpId)) {
            if (row.getLongValue("actTime") > since) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("actTime")).thenComparing(r -> r.getString("id")));
        return rows;
    }

    // 5002/5003 {telNum, corpId, orgLastTime|memberLastTime, pageIndex (from 1), pageSize} -> one page of SQL value rows
    private static Object page(Gateway.Call call, String table, String sinceKey, String listKey,
                               Function<JSONObject, String> values) throws Exception {
        List<JSONObject> rows = changed(call.store, table, call.body.getString("corpId"), call.body.getLongValue(sinceKey));
        int size = call.body.getIntValue("pageSize");
        int from = Math.min(rows.size(), (call.body.getIntValue("pageIndex") - 1) * size);
        List<String> list = new ArrayList<>();
        for (JSONObject row : rows.subList(from, Math.min(rows.size(), from + size))) {
            list.add(values.apply(row));
        }
        return zip(new JSONObject().fluentPut(listKey, list));
    }

    // enterprise_info: id,orgNum,partName,partFullName,actTime,corpId,sort,personNum
    private static String deptValues(Store store, JSONObject dept) {
        int persons = store.all("members", "orgNum", dept.getString("id")).size();
        return q(dept.getString("id")) + "," + q(dept.getString("orgNum")) + "," + q(dept.getString("partName")) + ","
                + q(fullName(store, dept)) + "," + q(dept.getString("actTime")) + "," + q(dept.getString("corpId")) + ","
                + dept.getIntValue("sort") + "," + persons;
    }

    private static String fullName(Store store, JSONObject dept) {
        JSONObject parent = store.find("departments", "id", dept.getString("orgNum"));
        return parent == null ? dept.getString("partName") : fullName(store, parent) + "/" + dept.getString("partName");
    }

    // member_info: id,orgNum,partName,telNum,memberName,shortNum,spell,firstSpell,activation,duty,sex,email,jobNum,
    // avatar,clique,sort,reserveField1..10,roleAuth,visitAuth,corpId,actTime
    private static String memberValues(Store store, JSONObject m) {
        JSONObject dept = store.find("departments", "id", m.getString("orgNum"));
        String[] spell = spell(m.getString("memberName"));
        StringBuilder sb = new StringBuilder();
        for (String v : new String[]{m.getString("id"), m.getString("orgNum"), dept == null ? "" : dept.getString("partName"),
                m.getString("telNum"), m.getString("memberName"), m.getString("shortNum"), spell[0], spell[1],
                m.getLongValue("activateTime") > 0 ? "1" : "0", m.getString("duty"), m.getString("sex"), m.getString("email"),
                m.getString("jobNum"), m.getString("avatar"), m.getString("clique")}) {
            sb.append(q(v)).append(",");
        }
        sb.append(m.getIntValue("sort")).append(",");
        for (int i = 0; i < 10; i++) {
            sb.append("'',");
        }
        sb.append(m.getIntValue("roleAuth")).append(",").append(m.getIntValue("visitAuth")).append(",")
                .append(q(m.getString("corpId"))).append(",").append(q(m.getString("actTime")));
        return sb.toString();
    }

    /** Full and initial-letter spelling of a name (Chinese characters by their pinyin), e.g. "Li Ming" -> liming, lm. */
    static String[] spell(String name) {
        StringBuilder full = new StringBuilder();
        StringBuilder first = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        boolean wordStart = true;
        for (char c : (name == null ? "" : name).toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                full.append(py[0]);
                first.append(py[0].charAt(0));
                wordStart = true;
            } else if (Character.isLetterOrDigit(c)) {
                full.append(Character.toLowerCase(c));
                if (wordStart) {
                    first.append(Character.toLowerCase(c));
                }
                wordStart = false;
            } else {
                wordStart = true;
            }
        }
        return new String[]{full.toString(), first.toString()};
    }

    private static String q(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }

    /** 5001-5003 answer gzip'd JSON (the app unzips it in AllUtil.getJson). */
    private static byte[] zip(JSONObject json) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(json.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
