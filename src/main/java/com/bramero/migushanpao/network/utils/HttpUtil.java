/*
 * Sends form-encoded POST requests to one server URL, encrypting the payload with AES or RSA, and
 * returns the response text. requestAES uses manageAesParams, which gets a key from manageAesKey,
 * encrypts the JSON text of the value and wraps it in the envelope from createRequest. When no AES
 * key is stored, manageAesKey calls requestRSA with function id "9012" to fetch one; requestRSA
 * never calls manageAesKey, so this does not loop. Both paths send through post and decrypt the
 * response_body field in manageResponseBody. Failures are logged and returned as an empty string
 * rather than thrown.
 */
package com.bramero.migushanpao.network.utils;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.vwechat.util.bean.MyResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.migushanpao.utils.DeviceUtil;
import com.bramero.migushanpao.utils.LogFileUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.migushanpao.utils.URLConnect;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 注释：http请求的工具类
 */

public class HttpUtil {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread never
     * sees a half-built instance.
     */
    private static volatile HttpUtil Instance = null;
    private OkHttpClient client;
    /**
     * A fetched AES key is stored here under "aesKey", and that entry is removed when decrypting a
     * response fails.
     */
    ACache aCache = ACache.create();
    Context ctx;
    /**
     * Map key that carries the AES key from manageAesParams to requestAES; requestAES and post
     * both remove it, so it is not sent as a form field.
     */
    private final String ASE_KEY = "AES_KEY_TEMP";

    private HttpUtil() {
        // Connect, write and read timeouts are all 60 seconds, and execute() blocks, so callers
        // must not run requests on the main thread.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // Taken from Constant.application, which must be set before the first getInstance call.
        this.ctx = Constant.application;
    }


    private String createJsonString(Object value) {
        // A String is passed through unchanged, so JSON text is not quoted a second time; fastjson
        // objects use toString and anything else is serialized by fastjson.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof JSONObject || value instanceof JSON) {
            return value.toString();
        } else {
            return JSON.toJSONString(value);
        }
    }

    /**
     * 封装Request内容
     *
     * @return 请求参数
     */
    private Map<String, String> createRequest(String params, String functionId) {
        // The params argument is already encrypted text and goes into request_body; every other
        // field describes the login, the app and the device.
        Map<String, String> map = new HashMap<>();
        map.put("function_id", functionId);
        map.put("tel_number", Constant.loginName);
        map.put("user_id", Constant.loginNumber);
        // Constant.packageName must be non-null; one specific package name gets "OL" and every
        // other gets "VWT".
        if (Constant.packageName.equals("com.bramero.ochat")) {
            map.put("platform", "OL");
        } else {
            map.put("platform", "VWT");
        }
        map.put("client_version", getAppInfo());
        map.put("client_type", "ANDROID");
        map.put("client_id", DeviceUtil.getDeviceId(ctx));  //设备ID
        // A fresh random UUID on each call; requestRSA replaces it with its RSA-encrypted form and
        // keeps the plain value to decrypt the response.
        map.put("decodeKey", UUID.randomUUID().toString());   //随机ID
        map.put("request_id", UUID.randomUUID().toString());   //requestId 通过UUID产生
        map.put("terminalType", Build.MODEL);   //手机型号
        map.put("mobileNetwork", NetworkUtil.getNetGenerationInfo(ctx));  //网络类型
        map.put("request_body", params);
        return map;
    }

    private String getAppInfo() {
        return Constant.versionName;
    }

    public static HttpUtil getInstance() {
        if (null == Instance) {
            synchronized (HttpUtil.class) {
                if (null == Instance) {
                    Instance = new HttpUtil();
                }
            }
        }
        return Instance;
    }

    /*获取Aes的key*/
    private String manageAesKey() throws Exception {
        // A key already stored for the current login name is returned as is; only when it is empty
        // is one fetched from the server.
        String aesKey = AESUtil.getAesKey(ctx, Constant.loginName);
        if (StringUtil.isEmpty(aesKey)) {
            Map<String, String> params = new HashMap<>();
            String telNum = Constant.loginName;
            String userId = Constant.loginNumber;
            params.put("telNum", telNum);
            params.put("userId", userId);
            // The token is derived by RSAUtil from "telNum:userId:currentMillis", so each fetch
            // sends a different token.
            String key = telNum + ":" + userId + ":" + System.currentTimeMillis();
            String token = RSAUtil.getKeyValue(ctx, key);
            params.put("token", token);
            String result = getInstance().requestRSA(params, "9012");
            com.alibaba.fastjson.JSONObject resultJson = JSON.parseObject(result);
            // The key is accepted only when response_code is "0000" and the parsed response_body
            // holds a non-empty aesKey.
            if (resultJson != null && "0000".equals(resultJson.getString("response_code"))) {
                com.alibaba.fastjson.JSONObject response_body = JSON.parseObject(resultJson.getString("response_body"));
                if (response_body.containsKey("aesKey") && StringUtil.isNotEmpty(response_body.getString("aesKey"))) {
                    aesKey = response_body.getString("aesKey");
                    aCache.put("aesKey", aesKey);
                }
            }
            // The bare exception is caught in manageAesParams, which then returns an empty map, so
            // requestAES returns "" without sending anything.
            if (StringUtil.isEmpty(aesKey)) {
                throw new Exception();
            }
            return aesKey;
        } else {
            return aesKey;
        }
    }


    /*获取请求的参数*/
    private Map<String, String> manageAesParams(Object value, String functionId) {
        String result, key;
        Map<String, String> map = new HashMap<>();
        try {
            key = manageAesKey();
            result = createJsonString(value);
            //请求参数AES加密
            String publicKey = AESUtil.encode(key, result);
            map.putAll(createRequest(publicKey, functionId));
            if (map.containsKey(ASE_KEY)) {
                return new HashMap<>();
            }
            // The key travels inside the map so requestAES can decrypt the response with the same
            // key that encrypted the request.
            map.put(ASE_KEY, key);
            return map;
        } catch (Exception e) {
            LogFileUtil.getInstance().writeMyLogMore(functionId + "-AES encode bad" + StringUtil.doEmpty(e.getMessage()));
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    /*处理响应参数*/
    private String manageResponseBody(String functionId, String key, String result) {
        MyResponse bean = JSON.parseObject(result, MyResponse.class);
        try {
            // An empty response_body is left as it is; only a non-empty one is decrypted with the
            // given key.
            if (StringUtil.isNotEmpty(bean.getResponseBody())) {
                //返回参数AES解密
                String responseBody = AESUtil.decode(key, bean.getResponseBody());
                bean.setResponseBody(responseBody);
            }
        } catch (NullPointerException e) {
            LogFileUtil.getInstance().writeMyLogMore(functionId + "-AES decode null" + StringUtil.doEmpty(e.getMessage()));
            e.printStackTrace();
        } catch (Exception e) {
            // On any decryption failure other than a null pointer, the cached "aesKey" is removed
            // and the body stays encrypted; the whole response is reserialized in either case.
            LogFileUtil.getInstance().writeMyLogMore(functionId + "-AES decode bad" + StringUtil.doEmpty(e.getMessage()));
            aCache.remove("aesKey");
            e.printStackTrace();
        }
        return JSON.toJSONString(bean);
    }

    /* 发送网络请求 */
    private String post(Map<String, String> map, String functionId) {
        String url = URLConnect.getVGPUrl(ctx);
        map.remove(ASE_KEY);
        // Stamped at send time with the current milliseconds, so it differs on every call.
        map.put("sendUrlTime", System.currentTimeMillis() + "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();//创建/Request
        try {
            Response response = client.newCall(request).execute();//执行Call
            // A non-2xx status logs the code and body, and an IOException logs its message; both
            // cases fall through to return "".
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                LogFileUtil.getInstance().writeMyLogMore(functionId + "接口请求失败...返回状态码：" + response.code() + "-" + response.body().string());
            }
        } catch (IOException e) {
            LogFileUtil.getInstance().writeMyLogMore(functionId + "接口请求异常...返回异常信息：" + e.getMessage());
        }
        return "";
    }

    /**
     * 发送普通的https请求
     *
     * @param value 请求的参数
     * @return 响应的数据
     */
    public String requestNormal(Object value, String functionId) {
        // Same as requestAES with decoding switched on.
        return requestAES(value, functionId);
    }

    /**
     * 请求的过程中是否需要AES加密
     *
     * @param value      输入的参数
     * @param functionId 请求的方法
     * @return 响应的结果
     */
    public String requestAES(Object value, String functionId) {
        return requestAES(value, functionId, true);
    }

    /**
     * 请求需要RSA加密的数据
     *
     * @param object     请求参数
     * @param functionId 方法Id
     * @return 结果
     */
    public String requestRSA(Object object, String functionId) {
        Map<String, String> map;
        String result, value;
        value = createJsonString(object);
        // The JSON text goes through RSAUtil.getKeyValue into request_body instead of AES
        // encryption.
        map = createRequest(RSAUtil.getKeyValue(ctx, value), functionId);
        value = map.get("decodeKey");
        try {
            // Only the encrypted decodeKey is sent; the plain value stays in value and becomes the
            // AES key for manageResponseBody.
            map.put("decodeKey", RSAUtil.encryptPublicKey(value, ctx.getResources().getString(R.string.publickey)));
        } catch (Exception e) {
            LogFileUtil.getInstance().writeMyLogMore(functionId + "RSA encode error" + StringUtil.doEmpty(e.getMessage()));
            e.printStackTrace();
            return "";
        }
        result = post(map, functionId);
        if (StringUtil.isNotEmpty(result)) {
            return manageResponseBody(functionId, value, result);
        }
        return "";
    }

    /**
     * 请求需要AES加密的数据
     *
     * @param value      输入的参数
     * @param functionId 请求的方法
     * @param isDecode   是否需要解密
     * @return 响应的结果
     */
    public String requestAES(Object value, String functionId, boolean isDecode) {
        Map<String, String> map = manageAesParams(value, functionId);
        // An empty map means that fetching the key or encrypting failed; no request is sent.
        if (map.size() == 0) {
            return "";
        }
        String key = map.get(ASE_KEY);
        map.remove(ASE_KEY);
        String result = post(map, functionId);
        // With isDecode false the raw response text is returned, which is "" when the request
        // failed.
        if (isDecode) {
            if (StringUtil.isNotEmpty(result)) {
                return manageResponseBody(functionId, key, result);
            }
            return "";
        } else {
            return result;
        }
    }

}
