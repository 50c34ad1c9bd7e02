// Stands in for the backend's key service: 9012, the aesKey util/HttpUtil asks for when it has none.
package stubserver;

import com.alibaba.fastjson.JSONObject;

public final class Foundation {
    private Foundation() {}

    static void register(StubServer server) {
        // 9012 {telNum, userId, token = RSA("telNum:userId:millis")} -> {aesKey}
        server.gateway.on("9012", call -> {
            String tel = call.body.getString("telNum");
            String userId = call.body.getString("userId");
            String[] token = Crypto.rsaDecrypt(call.body.getString("token")).split(":");
            if (token.length != 3 || !token[0].equals(tel) || !token[1].equals(userId)
                    || call.store.find("users", "telNum", tel) == null) {
                return new Gateway.Reply("-1", "token invalid", null);
            }
            JSONObject body = new JSONObject();
            String key = call.server.gateway.aesKey(tel, userId);   // the user's key while it stands (asked for at once by several requests)
            body.put("aesKey", key != null ? key : call.server.gateway.issueAesKey(tel, userId));
            return body;
        });
    }
}
