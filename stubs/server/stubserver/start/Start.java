// Stands in for the backend's account service: the image captcha (6039), login by password, SMS code and
// session (9001/9005/9006/9010), SMS and voice codes (6030/6031/6035) and their check (6032), setting and
// changing the password (6033/6036/6040), the version check (1102), daily sign-in (1302/1308), the avatar
// upload (1601), the module log (9100), company permissions (6011), the meeting package (9014), the H5
// single sign-on addresses ({sysUrl}/SSO/SSO/getJwtToken) and the login video settings. Computed from the
// users, members, companies and the codes, sessions and sign-ins it records.
package stubserver.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.Crypto;
import stubserver.Gateway;
import stubserver.Store;
import stubserver.StubServer;
import stubserver.contacts.Contacts;

public final class Start {
    /** A code or captcha is good for five minutes; five wrong passwords in a row lock the account. */
    static final long CODE_LIFE = 5 * 60 * 1000;
    static final int MAX_FAILURES = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    private Start() {}

    public static void register(StubServer server) {
        Gateway g = server.gateway;
        g.on("6039", call -> captcha(call));
        for (String fid : new String[]{"9001", "9005", "9006", "9010"}) {
            g.on(fid, Start::login);
        }
        g.on("6030", call -> sendCode(call, "短信"));
        g.on("6031", call -> sendCode(call, "语音"));
        g.on("6035", call -> sendCode(call, "短信"));
        g.on("6032", Start::checkCode);
        g.on("6033", Start::setPassword);
        g.on("6036", Start::setPassword);
        g.on("6040", Start::revisePassword);
        g.on("1102", Start::version);
        g.on("1302", Start::signIn);
        g.on("1308", Start::signCount);
        g.on("1601", Start::avatar);
        g.on("9100", call -> {
            call.store.add("moduleLogs", new JSONObject().fluentPut("tel", call.tel)
                    .fluentPut("moduleId", call.body.getString("moduleId")).fluentPut("time", System.currentTimeMillis()));
            return new JSONObject();
        });
        g.on("6011", Start::corpPermissions);
        g.on("9014", Start::meetingPackage);
        server.route("/SSO/SSO/getJwtToken", req -> sso(server, req));
        // HttpUtil asks for {sysUrl} + "/SSO/SSO/getJwtToken": the doubled slash reads as an authority, leaving this path
        server.route("/SSO/getJwtToken", req -> sso(server, req));
        server.route("/group1/", req -> file(server.store, req.path));
        server.route("/api/apm/login/video", req -> loginVideo(server));
    }

    // 6039 {imei} -> base64 PNG of four digits, remembered for that device (9010 checks it)
    private static Object captcha(Gateway.Call call) throws Exception {
        String imei = call.body.getString("imei");
        String code = digits(4);
        call.store.rows("captchas").removeAll(call.store.all("captchas", "imei", imei));
        call.store.add("captchas", new JSONObject().fluentPut("imei", imei).fluentPut("code", code)
                .fluentPut("time", System.currentTimeMillis()));
        call.server.log("captcha for " + imei + ": " + code);
        return Base64.getEncoder().encodeToString(png(code));
    }

    // 9001/9010 {username, password = MD5, code (9010: the captcha), imei}, 9005 {username, verifyCode},
    // 9006 {username, sessionId}
    private static Object login(Gateway.Call call) throws Exception {
        Store store = call.store;
        String tel = call.body.getString("username");
        JSONObject user = store.find("users", "telNum", tel);
        if (user == null) {
            return new Gateway.Reply("-1024", "号码未注册", new JSONObject()
                    .fluentPut("sessionId", session(store, tel, false)).fluentPut("regionInfo", regions(store)));
        }
        switch (call.functionId) {
            case "9010": {
                JSONObject captcha = store.find("captchas", "imei", call.body.getString("imei"));
                if (captcha == null || expired(captcha)) {
                    return new Gateway.Reply("-1104", "图形验证码已失效", new JSONObject());
                }
                store.rows("captchas").remove(captcha);
                if (!captcha.getString("code").equalsIgnoreCase(String.valueOf(call.body.getString("code")))) {
                    return new Gateway.Reply("-1103", "图形验证码错误", new JSONObject());
                }
            }
            // fall through: the password
            case "9001": {
                int failures = user.getIntValue("loginFailures");
                if (failures >= MAX_FAILURES) {
                    return new Gateway.Reply("-1098", "账号已锁定",
                            new JSONObject().fluentPut("tipInfo", "密码错误次数过多，账号已锁定，请使用验证码登录"));
                }
                if (!passwordMd5(user).equalsIgnoreCase(String.valueOf(call.body.getString("password")))) {
                    user.put("loginFailures", ++failures);
                    String tip = failures >= MAX_FAILURES ? "密码错误次数过多，账号已锁定，请使用验证码登录"
                            : "账号或密码错误，您还可以尝试" + (MAX_FAILURES - failures) + "次";
                    return new Gateway.Reply("-1099", "密码错误", new JSONObject().fluentPut("tipInfo", tip));
                }
                break;
            }
            case "9005": {
                Gateway.Reply wrong = useCode(store, tel, call.body.getString("verifyCode"));
                if (wrong != null) {
                    return wrong;
                }
                break;
            }
            default: {
                JSONObject session = store.find("sessions", "sessionId", call.body.getString("sessionId"));
                if (session == null || !tel.equals(session.getString("tel")) || !session.getBooleanValue("verified")) {
                    return new Gateway.Reply("-1099", "会话无效",
                            new JSONObject().fluentPut("tipInfo", "验证已失效，请重新获取验证码"));
                }
                break;
            }
        }
        user.put("loginFailures", 0);
        String base = call.server.url();
        JSONObject body = new JSONObject(true);
        body.put("newFileUrl", base);
        body.put("VFCurl", base);
        body.put("SSOURL", base);
        body.put("shareUrl", base);
        body.put("aesKey", call.server.gateway.issueAesKey(tel, user.getString("userId")));
        body.put("PwdIsNull", passwordMd5(user).isEmpty());
        body.put("addressThreshold", 500);
        body.put("numberLimit", "500");
        body.put("companyList", Contacts.companyList(store, tel));
        return body;
    }

    // 6030/6031/6035 {telNum}: a six-digit code, "sent" by the SMS stand-in
    private static Object sendCode(Gateway.Call call, String channel) {
        String tel = call.body.getString("telNum");
        String code = digits(6);
        call.store.rows("codes").removeAll(call.store.all("codes", "tel", tel));
        call.store.add("codes", new JSONObject().fluentPut("tel", tel).fluentPut("code", code)
                .fluentPut("time", System.currentTimeMillis()));
        call.server.sms(tel, "【" + channel + "验证码】您的验证码是" + code + "，5分钟内有效。");
        return new JSONObject();
    }

    // 6032 {telNum, verifyCode, imei}: -2701 not registered (with the regions a company can be in),
    // -2702 registered; both with a session the number is verified in
    private static Object checkCode(Gateway.Call call) {
        String tel = call.body.getString("telNum");
        Gateway.Reply wrong = useCode(call.store, tel, call.body.getString("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        JSONObject body = new JSONObject().fluentPut("sessionId", session(call.store, tel, true));
        if (call.store.find("users", "telNum", tel) != null) {
            return new Gateway.Reply("-2702", "号码已注册", body);
        }
        return new Gateway.Reply("-2701", "号码未注册", body.fluentPut("regionInfo", regions(call.store)));
    }

    // 6033 {telNum, verifyCode, password = MD5, imei, sessionId} registers the number (or sets its password),
    // 6036 {telNum, verifyCode, password} resets the password of a registered number
    private static Object setPassword(Gateway.Call call) {
        String tel = call.body.getString("telNum");
        JSONObject user = call.store.find("users", "telNum", tel);
        if (user == null && "6036".equals(call.functionId)) {
            return new Gateway.Reply("-1024", "号码未注册", new JSONObject().fluentPut("tipInfo", "该号码尚未注册"));
        }
        Gateway.Reply wrong = useCode(call.store, tel, call.body.getString("verifyCode"));
        if (wrong != null) {
            return wrong;
        }
        if (user == null) {
            user = register(call.store, tel);
        }
        user.put("passwordMd5", call.body.getString("password"));
        user.put("loginFailures", 0);
        return new JSONObject();
    }

    // 6040 {telNum, newPwd = MD5, userId, token = RSA("telNum:memberId:millis"), code}
    private static Object revisePassword(Gateway.Call call) throws Exception {
        String tel = call.body.getString("telNum");
        String[] token = Crypto.rsaDecrypt(call.body.getString("token")).split(":");
        JSONObject user = call.store.find("users", "telNum", tel);
        if (user == null || token.length != 3 || !token[0].equals(tel) || !token[1].equals(call.body.getString("userId"))) {
            return new Gateway.Reply("-1", "token invalid", new JSONObject().fluentPut("tipInfo", "身份校验失败"));
        }
        Gateway.Reply wrong = useCode(call.store, tel, call.body.getString("code"));
        if (wrong != null) {
            return wrong;
        }
        user.put("passwordMd5", call.body.getString("newPwd"));
        return new JSONObject();
    }

    // 1102 {type, telNum, versionName} -> the newest release (table "appVersions", highest versionCode)
    private static Object version(Gateway.Call call) {
        JSONObject newest = null;
        for (JSONObject row : call.store.rows("appVersions")) {
            if (newest == null || row.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                newest = row;
            }
        }
        if (newest == null) {
            return new Gateway.Reply("-1", "no release", null);
        }
        JSONObject body = new JSONObject(newest);
        body.put("url", call.server.url() + newest.getString("apkName"));
        return body;
    }

    // 1302 {telNum}: signs the user in for today; haveSigned tells whether that had happened already
    private static Object signIn(Gateway.Call call) {
        String tel = call.body.getString("telNum");
        if (call.store.find("users", "telNum", tel) == null) {
            return new Gateway.Reply("-1099", "签到不可用", new JSONObject().fluentPut("tipInfo", "签到不可用"));
        }
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JSONObject todays = null;
        for (JSONObject row : call.store.all("signIns", "tel", tel)) {
            if (today.equals(row.getString("day"))) {
                todays = row;
            }
        }
        boolean already = todays != null;
        if (!already) {
            // the points grow with the days signed in a row, up to 7
            int streak = 1;
            String day = today;
            while (streak < 7 && signedOn(call.store, tel, day = previousDay(day))) {
                streak++;
            }
            todays = call.store.add("signIns", new JSONObject().fluentPut("tel", tel).fluentPut("day", today)
                    .fluentPut("integral", streak));
        }
        JSONObject body = total(call.store, tel);
        body.put("haveSigned", already ? "1" : "0");
        body.put("integral", todays.getIntValue("integral"));
        return body;
    }

    // 1308 {telNum} -> {totalIntegral, signDays}
    private static Object signCount(Gateway.Call call) {
        return total(call.store, call.body.getString("telNum"));
    }

    // 1601 multipart {userId = memberID} + file "avatar" -> {avatar: its path on the file server}
    private static Object avatar(Gateway.Call call) {
        byte[] data = call.request.files.get("avatar");
        if (data == null) {
            return new Gateway.Reply("-1", "no file", null);
        }
        String path = "group1/avatar/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        call.store.add("files", new JSONObject().fluentPut("path", path).fluentPut("data", data));
        JSONObject member = call.store.find("members", "id", call.body.getString("userId"));
        if (member != null) {
            member.put("avatar", path);
        }
        return new JSONObject().fluentPut("avatar", path);
    }

    // 6011 {corpId: one id or several, comma separated} -> {resultPosition: [{key, authType, authFlag, imsFlag}]}
    private static Object corpPermissions(Gateway.Call call) {
        JSONArray rows = new JSONArray();
        for (String corpId : String.valueOf(call.body.getString("corpId")).split(",")) {
            for (JSONObject row : call.store.all("corpPermissions", "key", corpId.trim())) {
                rows.add(row);
            }
        }
        return new JSONObject().fluentPut("resultPosition", rows);
    }

    // 9014 {qryType, productId} -> {meetingStatute}: the people a meeting of the user's company may hold
    private static Object meetingPackage(Gateway.Call call) {
        JSONObject member = call.store.find("members", "telNum", call.tel);
        String product = call.body.getString("productId");
        for (JSONObject row : call.store.all("voipPackages", "productId", product)) {
            if (member != null && member.getString("corpId").equals(row.getString("corpId"))) {
                return new JSONObject().fluentPut("meetingStatute", row.getString("meetingStatute"));
            }
        }
        return new Gateway.Reply("-1", "no package", null);
    }

    // {sysUrl}/SSO/SSO/getJwtToken: tel_number, request_body = AES(MD5(account + "@JWT"), {operationType,
    // telNum, memberId, sessionId}) -> AES(the same key, {url, appName}). Operation 2 (joining one's company)
    // registers a verified number that a company has among its members.
    private static Object sso(StubServer server, StubServer.Request req) throws Exception {
        String account = req.param("tel_number");
        String key = md5(account + "@JWT");
        JSONObject body = JSON.parseObject(Crypto.aesDecrypt(key, req.param("request_body")));
        Store store = server.store;
        int operation = body.getIntValue("operationType");
        server.log("SSO token for " + account + ", operation " + operation);
        String token = UUID.randomUUID().toString().replace("-", "");
        store.add("jwtTokens", new JSONObject().fluentPut("token", token).fluentPut("tel", account)
                .fluentPut("operationType", operation).fluentPut("time", System.currentTimeMillis()));
        String base = server.url() + "h5/";
        JSONObject out = new JSONObject(true);
        switch (operation) {
            case 1:
                out.fluentPut("url", base + "login/index.html?jwt=" + token).fluentPut("appName", "登录");
                break;
            case 2: {
                JSONObject session = store.find("sessions", "sessionId", body.getString("sessionId"));
                if (session == null || !account.equals(session.getString("tel")) || !session.getBooleanValue("verified")) {
                    server.log("SSO join " + account + ": not verified");
                    return Crypto.aesEncrypt(key, new JSONObject().toJSONString());
                }
                List<JSONObject> memberships = store.all("members", "telNum", account);
                if (memberships.isEmpty()) {
                    server.log("SSO join " + account + ": no company has this number");
                    return Crypto.aesEncrypt(key, new JSONObject().toJSONString());
                }
                JSONObject user = store.find("users", "telNum", account);
                if (user == null) {
                    user = register(store, account);
                }
                for (JSONObject member : memberships) {
                    member.put("userId", user.getString("userId"));
                    member.put("activateTime", System.currentTimeMillis());
                }
                out.fluentPut("url", base + "join/index.html?jwt=" + token).fluentPut("appName", "加入团队");
                break;
            }
            case 4:
                // the invitation the QR code carries expires in seven days: "t=" comes once and last, as the app reads
                // everything after it as the time
                out.fluentPut("url", base + "invite/share.html?token=" + token + "&t="
                        + (System.currentTimeMillis() + 7L * 24 * 3600 * 1000)).fluentPut("appName", "邀请同事");
                break;
            default:
                out.fluentPut("url", base + "manage/index.html?jwt=" + token + "&type=" + operation)
                        .fluentPut("appName", "团队管理");
                break;
        }
        return Crypto.aesEncrypt(key, out.toJSONString());
    }

    // the login screen's video: the clip the file server keeps (group1/media/login.mp4, with its cover beside it), or
    // none
    private static Object loginVideo(StubServer server) {
        if (server.store.find("files", "path", "group1/media/login.mp4") == null) {
            return new JSONObject(true).fluentPut("code", 404).fluentPut("message", "没有登录视频");
        }
        return new JSONObject(true).fluentPut("code", 200).fluentPut("data", new JSONObject(true)
                .fluentPut("videoUrl", server.url() + "group1/media/login.mp4")
                .fluentPut("coverUrl", server.store.find("files", "path", "group1/media/login.png") == null ? ""
                        : server.url() + "group1/media/login.png")
                .fluentPut("linkUrl", server.url() + "h5/aboutv/index.html"));
    }

    private static Object file(Store store, String path) {
        JSONObject row = store.find("files", "path", path.replaceFirst("^/+", ""));
        return row == null ? "" : row.getBytes("data");
    }

    private static JSONObject register(Store store, String tel) {
        JSONObject member = store.find("members", "telNum", tel);
        JSONObject user = new JSONObject(true);
        user.put("userId", store.nextId());
        user.put("telNum", tel);
        user.put("name", member == null ? tel : member.getString("memberName"));
        user.put("password", "");
        user.put("corpId", member == null ? "" : member.getString("corpId"));
        return store.add("users", user);
    }

    /** The stored password as the app sends it: MD5 of the text, lowercase hex ("" when none is set). */
    private static String passwordMd5(JSONObject user) throws Exception {
        String md5 = user.getString("passwordMd5");
        if (md5 != null) {
            return md5;
        }
        String plain = user.getString("password");
        return plain == null || plain.isEmpty() ? "" : md5(plain);
    }

    /** Checks and uses up the code last sent to the number; null when it is right. */
    private static Gateway.Reply useCode(Store store, String tel, String code) {
        JSONObject sent = store.find("codes", "tel", tel);
        if (sent == null || expired(sent)) {
            return new Gateway.Reply("-1020", "验证码已失效", new JSONObject().fluentPut("tipInfo", "验证码已失效，请重新获取"));
        }
        if (!sent.getString("code").equals(code)) {
            return new Gateway.Reply("-1016", "验证码错误", new JSONObject().fluentPut("tipInfo", "验证码错误"));
        }
        store.rows("codes").remove(sent);
        return null;
    }

    private static String session(Store store, String tel, boolean verified) {
        String id = UUID.randomUUID().toString().replace("-", "");
        store.add("sessions", new JSONObject().fluentPut("sessionId", id).fluentPut("tel", tel).fluentPut("verified", verified));
        return id;
    }

    private static JSONArray regions(Store store) {
        JSONArray names = new JSONArray();
        for (JSONObject row : store.rows("regions")) {
            names.add(row.getString("name"));
        }
        return names;
    }

    private static JSONObject total(Store store, String tel) {
        int total = 0;
        List<JSONObject> rows = store.all("signIns", "tel", tel);
        for (JSONObject row : rows) {
            total += row.getIntValue("integral");
        }
        return new JSONObject().fluentPut("totalIntegral", total).fluentPut("signDays", rows.size());
    }

    private static boolean signedOn(Store store, String tel, String day) {
        for (JSONObject row : store.all("signIns", "tel", tel)) {
            if (day.equals(row.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    private static String previousDay(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            return f.format(new Date(f.parse(day).getTime() - 24L * 3600 * 1000));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean expired(JSONObject row) {
        return System.currentTimeMillis() - row.getLongValue("time") > CODE_LIFE;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Digits 0-9 as 3x5 dot patterns, one row of three bits a line. */
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 2, 2, 2}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The code drawn dark on light, each dot a 6x6 square. */
    private static byte[] png(String code) throws Exception {
        int dot = 6;
        BufferedImage image = new BufferedImage(code.length() * 4 * dot + dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF0F0F0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] rows = FONT[code.charAt(i) - '0'];
            for (int r = 0; r < 5; r++) {
                for (int c = 0; c < 3; c++) {
                    if ((rows[r] >> (2 - c) & 1) != 0) {
                        for (int x = 0; x < dot; x++) {
                            for (int y = 0; y < dot; y++) {
                                image.setRGB(dot + (i * 4 + c) * dot + x, dot + r * dot + y, 0x203060);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
