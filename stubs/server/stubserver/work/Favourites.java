// Stands in for the favourites sync service the app's collection/network/ApiService talks to ({sysUrl}collection/api/):
// accounts (auth/register, auth/login, auth/refresh; bearer tokens) and each account's favourites (sync/full,
// sync/incremental, sync/status). Tables favUsers, favTokens, favItems, favDeleted. Replies are {code, message, data}.
package stubserver.work;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.Store;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Favourites {

    private Favourites() {}

    public static void register(StubServer server) {
        Store store = server.store;
        server.route("/collection/api/", req -> {
            JSONObject in = req.body.length == 0 ? new JSONObject() : JSON.parseObject(req.text());
            String op = req.path.substring("/collection/api/".length());
            synchronized (Favourites.class) {
                switch (op) {
                    case "auth/register": {
                        if (store.find("favUsers", "username", in.getString("username")) != null) {
                            return reply(409, "the account exists", null);
                        }
                        JSONObject user = new JSONObject().fluentPut("id", store.nextId()).fluentPut("username", in.getString("username"))
                                .fluentPut("email", in.getString("email")).fluentPut("password", in.getString("password"));
                        store.add("favUsers", user);
                        return reply(200, "ok", tokens(store, user));
                    }
                    case "auth/login": {
                        JSONObject user = store.find("favUsers", "username", in.getString("username"));
                        if (user == null || !user.getString("password").equals(in.getString("password"))) {
                            return reply(401, "wrong account or password", null);
                        }
                        return reply(200, "ok", tokens(store, user));
                    }
                    case "auth/refresh": {
                        JSONObject t = store.find("favTokens", "refreshToken", in.getString("refreshToken"));
                        if (t == null) {
                            return reply(401, "unknown refresh token", null);
                        }
                        store.rows("favTokens").remove(t);
                        return reply(200, "ok", tokens(store, store.find("favUsers", "id", t.getString("userId"))));
                    }
                    default:
                        break;
                }
                String auth = req.exchange.getRequestHeaders().getFirst("Authorization");
                JSONObject t = auth == null ? null : store.find("favTokens", "token", auth.replaceFirst("^Bearer ", ""));
                if (t == null) {
                    return reply(401, "not signed in", null);
                }
                String userId = t.getString("userId");
                long now = System.currentTimeMillis();
                List<JSONObject> items = store.all("favItems", "userId", userId);
                JSONObject data = new JSONObject();
                switch (op) {
                    case "sync/full":
                        data.put("collections", items);
                        break;
                    case "sync/incremental": {
                        long since = in.getLongValue("lastSyncTime");
                        List<String> uploaded = new ArrayList<>();
                        JSONArray upload = in.getJSONArray("collections");
                        for (int i = 0; upload != null && i < upload.size(); i++) {
                            JSONObject item = upload.getJSONObject(i);
                            item.remove("id");
                            item.put("userId", userId);
                            item.put("serverTime", now);
                            items.stream().filter(r -> r.getString("clientId").equals(item.getString("clientId")))
                                    .forEach(r -> store.rows("favItems").remove(r));
                            store.add("favItems", item);
                            uploaded.add(item.getString("clientId"));
                        }
                        List<JSONObject> changed = new ArrayList<>();
                        for (JSONObject r : items) {
                            if (r.getLongValue("serverTime") > since && !uploaded.contains(r.getString("clientId"))) {
                                changed.add(r);
                            }
                        }
                        List<String> deleted = new ArrayList<>();
                        for (JSONObject d : store.all("favDeleted", "userId", userId)) {
                            if (d.getLongValue("deleteTime") > since) {
                                deleted.add(d.getString("clientId"));
                            }
                        }
                        JSONArray gone = in.getJSONArray("deletedIds");
                        for (int i = 0; gone != null && i < gone.size(); i++) {
                            String clientId = gone.getString(i);
                            store.rows("favItems").removeIf(r -> userId.equals(r.getString("userId")) && clientId.equals(r.getString("clientId")));
                            store.add("favDeleted", new JSONObject().fluentPut("userId", userId).fluentPut("clientId", clientId).fluentPut("deleteTime", now));
                        }
                        data.put("collections", changed);
                        data.put("deletedIds", deleted);
                        break;
                    }
                    case "sync/status": {
                        long last = 0;
                        for (JSONObject r : items) {
                            last = Math.max(last, r.getLongValue("serverTime"));
                        }
                        return reply(200, "ok", new JSONObject().fluentPut("totalCount", items.size()).fluentPut("lastUpdated", last));
                    }
                    default:
                        return reply(404, "no such operation", null);
                }
                data.put("currentTime", now);
                data.put("currentVersion", store.rows("favItems").size() + store.rows("favDeleted").size());
                return reply(200, "ok", data);
            }
        });
    }

    private static JSONObject tokens(Store store, JSONObject user) {
        JSONObject t = new JSONObject().fluentPut("userId", user.getString("id"))
                .fluentPut("token", UUID.randomUUID().toString()).fluentPut("refreshToken", UUID.randomUUID().toString());
        store.add("favTokens", t);
        JSONObject account = new JSONObject().fluentPut("id", user.getLongValue("id")).fluentPut("username", user.getString("username"))
                .fluentPut("email", user.getString("email"));
        return new JSONObject().fluentPut("token", t.getString("token")).fluentPut("refreshToken", t.getString("refreshToken"))
                .fluentPut("user", account);
    }

    private static JSONObject reply(int code, String message, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
    }
}
