// Stands in for the service accounts' backend (ui/im/serverno): gateway 1906 (1913 for the accounts the work
// bench lists as functions) takes what a member sends an account, a text or a menu tap {menuId, appId, corpId,
// clickType "1" text / "0" menu, userId, sendMessage}, keeps it in the store's table "serviceMessages" and answers
// {sendDate}; the account then answers over the IM socket (ImServer.pushService) with its "autoReply" (table
// "serviceAccounts" {id, name, logo, corpId, serviceType, autoReply, menuReplies {menuId: text}}).
package stubserver.im;

import com.alibaba.fastjson.JSONObject;
import stubserver.Gateway;
import stubserver.StubServer;

import java.util.UUID;

public final class ServiceAccounts {
    private ServiceAccounts() {}

    static void register(StubServer server, ImServer im) {
        Gateway.Function said = call -> {
            JSONObject account = call.store.find("serviceAccounts", "id", call.body.getString("appId"));
            if (account == null) {
                return new Gateway.Reply("-1", "no such service account", null);
            }
            String member = call.body.getString("userId");
            long now = System.currentTimeMillis();
            JSONObject kept = new JSONObject(true);
            kept.put("appId", account.getString("id"));
            kept.put("userId", member);
            kept.put("clickType", call.body.getString("clickType"));
            kept.put("menuId", call.body.getString("menuId"));
            kept.put("sendMessage", call.body.getString("sendMessage"));
            kept.put("time", now);
            call.store.add("serviceMessages", kept);

            String reply = account.getString("autoReply");
            JSONObject menuReplies = account.getJSONObject("menuReplies");
            if ("0".equals(call.body.getString("clickType")) && menuReplies != null
                    && menuReplies.getString(call.body.getString("menuId")) != null) {
                reply = menuReplies.getString(call.body.getString("menuId"));
            }
            if (reply != null && !reply.isEmpty()) {
                im.pushService(member, message(account, "text", reply, ""));
            }
            return new JSONObject().fluentPut("sendDate", String.valueOf(now));
        };
        server.gateway.on("1906", said);
        server.gateway.on("1913", said);
    }

    /** One message of an account as ServicePush carries it (msgType "text", "news", ...). */
    static JSONObject message(JSONObject account, String msgType, String content, String mainTitle) {
        JSONObject push = new JSONObject(true);
        push.put("msgUUID", UUID.randomUUID().toString());
        push.put("serviceId", account.getString("id"));
        push.put("serviceName", account.getString("name"));
        push.put("serviceType", account.getString("serviceType"));
        push.put("msgType", msgType);
        push.put("content", content);
        push.put("mainTitle", mainTitle);
        push.put("logoAddr", account.getString("logo"));
        push.put("createTime", System.currentTimeMillis());
        return push;
    }

    /** A text an account publishes to a member (what its operator does on the backend). */
    public static void publish(StubServer server, String accountId, String member, String text) {
        Im.of(server).pushService(member, message(server.store.find("serviceAccounts", "id", accountId), "text", text, ""));
    }
}
