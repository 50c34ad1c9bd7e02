// Stands in for the backend's CAG gateway, {sysUrl}ncag/, as util/HttpUtil speaks to it: a form POST
// (url-encoded, or multipart with a file) with function_id, tel_number (AES with the app's fixed key),
// user_id, decodeKey, request_body...; the reply {response_code, response_desc, response_body}.
// RSA requests (HttpUtil.requestRSA): request_body and decodeKey are RSA with R.string.publickey, and the
// answer is AES with the decrypted decodeKey. AES requests (requestAES/requestNormal/requestFile): the body
// and the answer are AES with the user's aesKey (issued at login or by 9012); an unknown key answers -9999.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class Gateway {
    /** The key the app encrypts tel_number with (HttpUtil). */
    static final String TEL_KEY = "AES_KEY_PLACEHOLDER";

    /** One function: returns the response body (any object, sent as JSON, or a String sent as is) or a Reply. */
    public interface Function {
        Object apply(Call call) throws Exception;
    }

    /** An answer with another code than "0000", e.g. new Reply("-1024", "not registered", null). */
    public static class Reply {
        public final String code;
        public final String desc;
        public final Object body;

        public Reply(String code, String desc, Object body) {
            this.code = code;
            this.desc = desc;
            this.body = body;
        }
    }

    /** One gateway request, decrypted. */
    public static class Call {
        public String functionId;
        /** The decrypted request body, and its JSON (null when it isn't a JSON object). */
        public String text;
        public JSONObject body;
        /** tel_number (decrypted) and user_id of the form. */
        public String tel;
        public String userId;
        /** The AES key the answer is encrypted with. */
        public String key;
        public StubServer.Request request;
        public StubServer server;
        public Store store;
    }

    private final StubServer server;
    private final Map<String, Function> functions = new ConcurrentHashMap<>();
    private final Map<String, String> aesKeys = new ConcurrentHashMap<>();

    Gateway(StubServer server) {
        this.server = server;
    }

    public void on(String functionId, Function function) {
        functions.put(functionId, function);
    }

    /** Makes a new aesKey for the user (by telephone number and by user id) and returns it. */
    public String issueAesKey(String tel, String userId) {
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        if (tel != null) {
            aesKeys.put(tel, key);
        }
        if (userId != null) {
            aesKeys.put(userId, key);
        }
        return key;
    }

    /** The user's current aesKey, or null. */
    public String aesKey(String tel, String userId) {
        String key = tel == null ? null : aesKeys.get(tel);
        return key != null || userId == null ? key : aesKeys.get(userId);
    }

    Object serve(StubServer.Request req) throws Exception {
        Call call = new Call();
        call.request = req;
        call.server = server;
        call.store = server.store;
        call.functionId = req.param("function_id");
        call.userId = req.param("user_id");
        call.tel = req.param("tel_number");
        try {
            call.tel = Crypto.aesDecrypt(TEL_KEY, call.tel);
        } catch (Exception notEncrypted) {
            // sent as it is
        }
        String decodeKey = req.param("decodeKey");
        String requestBody = req.param("request_body");
        boolean rsa = decodeKey != null && decodeKey.length() > 64;  // an RSA block, not a plain UUID
        call.key = rsa ? Crypto.rsaDecrypt(decodeKey) : aesKey(call.tel, call.userId);
        if (call.key == null) {
            return answer(call, new Reply("-9999", "aesKey expired", null));
        }
        if (requestBody != null && !requestBody.isEmpty()) {
            call.text = rsa ? Crypto.rsaDecrypt(requestBody) : text(Crypto.aesDecryptBytes(call.key, requestBody));
            call.body = call.text.trim().startsWith("{") ? JSON.parseObject(call.text) : null;
        }
        Function function = functions.get(call.functionId);
        if (function == null) {
            return answer(call, new Reply("-1", "unknown function " + call.functionId, null));
        }
        Object out = function.apply(call);
        return answer(call, out instanceof Reply ? (Reply) out : new Reply("0000", "success", out));
    }

    private Object answer(Call call, Reply reply) throws Exception {
        server.log(call.functionId + " from " + call.tel + ": " + reply.code + " " + reply.desc);
        JSONObject out = new JSONObject(true);
        out.put("response_code", reply.code);
        out.put("response_desc", reply.desc);
        if (reply.body != null) {
            String body = reply.body instanceof String ? (String) reply.body : JSON.toJSONString(reply.body);
            out.put("response_body", reply.body instanceof byte[] ? Crypto.aesEncrypt(call.key, (byte[]) reply.body)
                    : Crypto.aesEncrypt(call.key, body));
        }
        return out.toJSONString();
    }

    /** A body the app gzipped before encrypting (AESUtil.getMapAesZip) is unzipped. */
    private static String text(byte[] data) throws Exception {
        if (data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new GZIPInputStream(new ByteArrayInputStream(data)).transferTo(out);
            data = out.toByteArray();
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
