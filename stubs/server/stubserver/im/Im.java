// Stands in for the backend's IM part: gateway function 9007 (the IM server's address and a login token) and the
// IM socket server itself (ImServer), started with the stand-in on a free port of 127.0.0.1, its media files served
// by the stand-in's own HTTP server (group1/M00/); the sticker server
// (Stickers), announcements (Announcements) and the service accounts (ServiceAccounts).
package stubserver.im;

import com.alibaba.fastjson.JSONObject;
import stubserver.Crypto;
import stubserver.Gateway;
import stubserver.StubServer;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Im {
    private static final Map<StubServer, ImServer> SERVERS = new ConcurrentHashMap<>();

    private Im() {}

    /** The IM server started with this stand-in. */
    public static ImServer of(StubServer server) {
        return SERVERS.get(server);
    }

    public static void register(StubServer server) throws Exception {
        ImServer im = new ImServer(server.store, Files.createTempDirectory("im-files").toFile(), server.url());
        im.start(0);
        server.route("/group1/M00/", req -> im.file(req.path));   // the IM's media, beside what the gateway keeps
        SERVERS.put(server, im);
        server.onStop(() -> {
            im.stop();
            SERVERS.remove(server);
        });
        server.log("IM socket at 127.0.0.1:" + im.port() + ", its files at " + im.fileUrl()
                + ", its upload socket (the app's \"sysSocket\") at 127.0.0.1:" + im.uploadPort());
        Stickers.register(server);
        Announcements.register(server);
        ServiceAccounts.register(server, im);

        // 9007 {telNum, userId (the member id), token = RSA("telNum:userId:millis")} -> {imServerIp, imServerPort, token}
        server.gateway.on("9007", call -> {
            String tel = call.body.getString("telNum");
            String userId = call.body.getString("userId");
            String[] token = Crypto.rsaDecrypt(call.body.getString("token")).split(":");
            JSONObject member = call.store.find("members", "id", userId);
            if (token.length != 3 || !token[0].equals(tel) || !token[1].equals(userId)
                    || member == null || !tel.equals(member.getString("telNum"))) {
                return new Gateway.Reply("-1028", "token invalid", null);
            }
            JSONObject body = new JSONObject();
            body.put("imServerIp", "127.0.0.1");
            body.put("imServerPort", im.port());
            body.put("token", im.issueToken(tel));
            return body;
        });
    }
}
