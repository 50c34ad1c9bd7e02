// Stands in for the JSON-RPC server of the strange-calls SDK (com.zentezo.strangecallssdk): number marks
// reported by users and queried back (counted per mark), device registration and usage logs, from the store.
// POST {sysUrl}pim/jsonrpc_api.php with {jsonrpc, id, method, params}.
package stubserver.contacts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

public final class StrangeCalls {
    private StrangeCalls() {}

    public static void register(StubServer server) {
        server.route("/pim/jsonrpc_api.php", req -> {
            JSONObject call = JSON.parseObject(req.text());
            JSONObject params = call.getJSONObject("params");
            JSONObject out = new JSONObject(true).fluentPut("jsonrpc", "2.0").fluentPut("id", call.getString("id"));
            Object result = answer(server.store, call.getString("method"), params);
            if (result instanceof String) {
                out.put("error", new JSONObject().fluentPut("code", -1).fluentPut("message", result));
            } else {
                out.put("result", result);
            }
            return out.toJSONString();
        });
    }

    /** The result of a method, or a String: the message of an error. */
    private static Object answer(Store store, String method, JSONObject params) {
        switch (method) {
            case "phonemark/sdk/updateNumberMark":
                if (params.getString("mark") == null || params.getString("mark").isEmpty()) {
                    return "no mark";
                }
                store.add("numberMarks", new JSONObject().fluentPut("phone", params.getString("phone"))
                        .fluentPut("mark", params.getString("mark")).fluentPut("device", params.getString("device_id")));
                return 1;
            case "phonemark/sdk/getNumberMark": {
                String phone = params.getString("phone").replaceAll("(^(\\+)?86)|\\s|-", "");
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject row : store.all("numberMarks", "phone", phone)) {
                    counts.merge(row.getString("mark"), 1, Integer::sum);
                }
                if (counts.isEmpty()) {
                    return "no mark for " + phone;
                }
                Map.Entry<String, Integer> top = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get();
                return new JSONObject(true).fluentPut("phone", phone).fluentPut("mark", top.getKey())
                        .fluentPut("source", "cloud").fluentPut("markNum", top.getValue()).fluentPut("logo", "");
            }
            case "device/general/reg":
                store.add("strangeCallsDevices", new JSONObject(params));
                return 1;
            case "log/sendbilog":
                store.add("strangeCallsLogs", new JSONObject(params));
                return 1;
            default:
                return "unknown method " + method;
        }
    }
}
