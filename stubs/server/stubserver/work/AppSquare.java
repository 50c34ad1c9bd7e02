// Stands in for the legacy app square servlet, {sysUrl}appSquare.do?act=getApplicationList (form pageIndex, pageSize,
// isTop, corpId), which Me -> 我的应用 and the old app square ask: the company's apps are the store's apps (table
// "apps", those with an applyType, as 1901 lists them; the stand-in offers every company the same store), and the
// apps' FTP server is table "ftp" on this machine. isTop (1 from 我的应用, 0 from the square) isn't told apart: the
// stand-in keeps no pinned apps.
package stubserver.work;

import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class AppSquare {

    private AppSquare() {}

    public static void register(StubServer server) {
        // -> {result "200", ip, port, username, password (Base64), appList (page pageIndex of pageSize) [{id, name, logo,
        // type, category ("1" an H5 app, type 2), ftpUrl, description, isFreeLogin, token}], allApk (every app:
        // {id, isFreeLogin, token})}; no token is issued here (the SSO route gives one per member); a company that
        // isn't stored, or another act: result "-1"
        StubServer.Route route = req -> {
            if (!"getApplicationList".equals(req.param("act")) || server.store.find("companies", "corpId", req.param("corpId")) == null) {
                return new JSONObject().fluentPut("result", "-1");
            }
            List<JSONObject> apps = new ArrayList<>();
            for (JSONObject app : server.store.rows("apps")) {
                if (app.containsKey("applyType")) {
                    String page = app.getString("ftpUrl");
                    apps.add(new JSONObject().fluentPut("id", app.getString("id")).fluentPut("name", app.getString("name"))
                            .fluentPut("logo", app.getString("logo")).fluentPut("type", app.getString("type"))
                            .fluentPut("category", "2".equals(app.getString("type")) ? "1" : "0")
                            .fluentPut("ftpUrl", page.startsWith("/") ? server.url() + page.substring(1) : page)
                            .fluentPut("description", app.getString("description"))
                            .fluentPut("isFreeLogin", app.getString("isFreeLogin")).fluentPut("token", ""));
                }
            }
            JSONObject ftp = server.store.rows("ftp").get(0);
            JSONObject body = new JSONObject();
            body.put("result", "200");
            body.put("ip", java.net.URI.create(server.url()).getHost());
            body.put("port", ftp.getString("ftpPort"));
            body.put("username", Base64.getEncoder().encodeToString(ftp.getString("ftpUsername").getBytes(StandardCharsets.UTF_8)));
            body.put("password", Base64.getEncoder().encodeToString(ftp.getString("ftpPassword").getBytes(StandardCharsets.UTF_8)));
            body.put("appList", Work.page(apps, Integer.parseInt(req.param("pageIndex")), Integer.parseInt(req.param("pageSize"))));
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject app : apps) {
                all.add(new JSONObject().fluentPut("id", app.getString("id")).fluentPut("isFreeLogin", app.getString("isFreeLogin"))
                        .fluentPut("token", ""));
            }
            body.put("allApk", all);
            return body;
        };
        server.route("/appSquare.do", route);
        server.route("//appSquare.do", route);
    }
}
