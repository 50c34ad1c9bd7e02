// Stands in for the backend's step-ranking service (functions 3151-3158): steps are stored per user and
// day (table "steps"), profiles per user ("stepProfiles"), likes per sender, liked user and day
// ("stepLikes"); the ranking of a company is computed from the users of that company and their steps.
package stubserver.sport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Store;
import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Binds handlers to function ids on the server's gateway; each reads the request body and the
 * caller's number, and reads or updates rows in the shared store. Days are matched by "yyyy-MM-dd"
 * text, so find, day and likes pick rows by number and that exact text. Uploads add to the day's
 * row under a lock on Sport.class, creating the row on first use. The ranking sorts the company's
 * users with steps above zero by steps, numbers them from 1 and returns the 1-based page of "row"
 * entries. Saving likes skips any sender, liked number and date that already has a row.
 */
public final class Sport {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private Sport() {}

    public static void register(StubServer server) {
        // 3151 upload {steps, telnum, carol, mileage}: added to today's totals -> {steps: today's total}
        server.gateway.on("3151", call -> {
            JSONObject body = new JSONObject();
            synchronized (Sport.class) {
                JSONObject day = day(call.store, call.tel, today());
                day.put("steps", day.getLongValue("steps") + call.body.getLongValue("steps"));
                day.put("carol", day.getDoubleValue("carol") + call.body.getDoubleValue("carol"));
                day.put("mileage", day.getDoubleValue("mileage") + call.body.getDoubleValue("mileage"));
                body.put("steps", day.getLongValue("steps"));
            }
            return body;
        });
        // 3152 ranking {page, row, corpId}: today's steps of the company's users, most first
        server.gateway.on("3152", call -> {
            String date = today();
            List<JSONObject> ranked = new ArrayList<>();
            for (JSONObject user : call.store.all("users", "corpId", call.body.getString("corpId"))) {
                JSONObject day = find(call.store, user.getString("telNum"), date);
                if (day != null && day.getLongValue("steps") > 0) {
                    JSONObject row = new JSONObject();
                    row.put("userName", user.getString("name"));
                    row.put("telNum", user.getString("telNum"));
                    // the address book's member id (what the app opens a person by), else the user id
                    JSONObject member = call.store.find("members", "telNum", user.getString("telNum"));
                    row.put("userId", member != null ? member.getString("id") : user.getString("userId"));
                    row.put("avatar", user.getString("avatar"));
                    row.put("stepgauge", day.getString("steps"));
                    row.put("totalLikes", likes(call.store, null, user.getString("telNum"), date).size());
                    row.put("isLiked", likes(call.store, call.tel, user.getString("telNum"), date).isEmpty() ? 0 : 1);
                    ranked.add(row);
                }
            }
            ranked.sort((a, b) -> Long.compare(b.getLongValue("stepgauge"), a.getLongValue("stepgauge")));
            JSONObject body = new JSONObject();
            body.put("rangking", "");
            body.put("stepgauge", "0");
            for (int i = 0; i < ranked.size(); i++) {
                ranked.get(i).put("rangking", String.valueOf(i + 1));
                if (ranked.get(i).getString("telNum").equals(call.tel)) {
                    body.put("rangking", String.valueOf(i + 1));
                    body.put("stepgauge", ranked.get(i).getString("stepgauge"));
                }
            }
            body.put("personLikeNum", String.valueOf(likes(call.store, null, call.tel, date).size()));
            int row = call.body.getIntValue("row");
            int from = Math.min((call.body.getIntValue("page") - 1) * row, ranked.size());
            body.put("list", ranked.subList(from, Math.min(from + row, ranked.size())));
            return body;
        });
        // 3153 week {telNum, corpId}: the last seven days, today last, and the target
        server.gateway.on("3153", call -> {
            String tel = call.body.getString("telNum");
            JSONArray list = new JSONArray();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -6);
            for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                JSONObject day = find(call.store, tel, date(c.getTime()));
                JSONObject info = new JSONObject();
                info.put("stepgauge", day == null ? 0 : day.getLongValue("steps"));
                info.put("mileage", day == null ? 0 : day.getDoubleValue("mileage"));
                info.put("carol", day == null ? 0 : day.getDoubleValue("carol"));
                info.put("monthDay", new SimpleDateFormat("M月d日").format(c.getTime()));
                info.put("week", "周" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
                list.add(info);
            }
            JSONObject profile = call.store.find("stepProfiles", "telNum", tel);
            JSONObject body = new JSONObject();
            body.put("targetSteps", profile == null ? 0 : profile.getLongValue("targetSteps"));
            body.put("list", list);
            return body;
        });
        // 3154 profile {telNum} -> the profile saved with 3155 (only telNum while none is saved)
        server.gateway.on("3154", call -> {
            JSONObject profile = call.store.find("stepProfiles", "telNum", call.body.getString("telNum"));
            if (profile != null) {
                return profile;
            }
            JSONObject body = new JSONObject();
            body.put("telNum", call.body.getString("telNum"));
            return body;
        });
        // 3155 save profile {sex, height, weight, targetSteps, telNum}
        server.gateway.on("3155", call -> {
            JSONObject profile = call.store.find("stepProfiles", "telNum", call.body.getString("telNum"));
            if (profile == null) {
                call.store.add("stepProfiles", call.body);
            } else {
                profile.putAll(call.body);
            }
            return null;
        });
        // 3156 likes {likeList: JSON text of [{likeTelNum, likeTime, userId}], stepDate, corpId}
        server.gateway.on("3156", call -> {
            String date = call.body.getString("stepDate");
            for (JSONObject like : JSON.parseArray(call.body.getString("likeList"), JSONObject.class)) {
                String liked = like.getString("likeTelNum");
                if (likes(call.store, call.tel, liked, date).isEmpty()) {
                    JSONObject row = new JSONObject();
                    row.put("likeId", call.store.nextId());
                    row.put("telNum", call.tel);
                    row.put("likeTelnum", liked);
                    row.put("userId", like.getString("userId"));
                    row.put("likeTime", like.getString("likeTime"));
                    row.put("stepDate", date);
                    row.put("corpId", call.body.getString("corpId"));
                    call.store.add("stepLikes", row);
                }
            }
            return null;
        });
        // 3158 likes received {stepDate, corpId} -> {likeList: the likes the caller got that day}
        server.gateway.on("3158", call -> {
            List<JSONObject> received = new ArrayList<>();
            for (JSONObject like : likes(call.store, null, call.tel, call.body.getString("stepDate"))) {
                if (like.getString("corpId").equals(call.body.getString("corpId"))) {
                    received.add(like);
                }
            }
            JSONObject body = new JSONObject();
            body.put("likeList", received);
            return body;
        });
    }

    private static String today() {
        return date(new Date());
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private static JSONObject find(Store store, String tel, String date) {
        for (JSONObject day : store.all("steps", "telNum", tel)) {
            if (date.equals(day.getString("stepDate"))) {
                return day;
            }
        }
        return null;
    }

    /** The user's row of the day, made on first use. */
    private static JSONObject day(Store store, String tel, String date) {
        JSONObject day = find(store, tel, date);
        if (day == null) {
            day = new JSONObject();
            day.put("telNum", tel);
            day.put("stepDate", date);
            day = store.add("steps", day);
        }
        return day;
    }

    /** The likes of the day given to liked, by sender (any sender when null). */
    private static List<JSONObject> likes(Store store, String sender, String liked, String date) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject like : store.all("stepLikes", "likeTelnum", liked)) {
            if (date.equals(like.getString("stepDate")) && (sender == null || sender.equals(like.getString("telNum")))) {
                found.add(like);
            }
        }
        return found;
    }
}
