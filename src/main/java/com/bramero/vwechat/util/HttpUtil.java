/*
 * Sends the app's requests to its backend and turns the answers back into JSON strings. Most
 * public request methods build a parameter map and encrypt the JSON body with an AES key. That key
 * is either the stored login key (fetched through an RSA-protected 9012 exchange when absent), the
 * member ID, or an MD5 of the account. They then post the map through Volley or OkHttp and decrypt
 * the reply with the same key. The key travels from the map builders to the request methods inside
 * the map under ASE_KEY. Every network call here blocks its calling thread except downloadFile,
 * and failures mostly come back as an empty string with details in the HTTP log.
 */
package com.bramero.vwechat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.util.bean.MyResponse;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * One shared instance per Application object, holding a single OkHttpClient that every OkHttp call
 * here reuses; post instead goes through the application's Volley queue.
 */
@NotProguard
public class HttpUtil {
    /**
     * Despite its name this is the JSON media type in UTF-8; requestNewModule labels its JSON body
     * with it.
     */
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpUtil instance;
    /**
     * Map key under which the manageAesParams variants hand the AES key back to their caller.
     * requestAES, both requestFile overloads, requestAESSSO and requestH5SSO read and remove it
     * before posting, and post, postFile and the SSO posts remove it again.
     */
    private final String ASE_KEY = "AES_KEY_TEMP";
    /**
     * Application context captured at construction; getInstance compares it with the current
     * application object to decide whether to rebuild.
     */
    Context ctx;
    /**
     * Its 60-second connect, write and read timeouts apply to every OkHttp request in this class.
     */
    private final OkHttpClient client;

    /**
     * Hostname checks are delegated to HttpsURLConnection's default verifier, so OkHttp applies
     * the same host check as the platform's URL connections.
     */
    private HttpUtil() {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
        ctx = VWeChatApplication.getApplication();
    }

    /**
     * A String passes through unchanged, so callers can hand in JSON text they built themselves.
     * fastjson objects use toString, which yields their JSON text, and anything else is
     * serialized; for example, a Map holding a=1 becomes {"a":1}.
     */
    private String createJsonString(Object data) {
        String bodyString = data instanceof String ? (String) data :
                (data instanceof com.alibaba.fastjson.JSONObject ||
                        data instanceof com.alibaba.fastjson.JSON) ?
                        data.toString() : JSON.toJSONString(data);
        return bodyString;
    }

    /**
     * Builds the camelCase body for requestNewModule. msg holds the AES-encrypted JSON and
     * securityKey carries the key itself, which requestNewModule later reads back to decrypt
     * response_data. Any exception, including manageAesKey finding no key, logs, drops the
     * "aesKey" ACache entry and yields an empty map.
     */
    private Map<String, String> createModuleRequest(Object data) {
        String bodyString = "";
        Map<String, String> bodyparams = new HashMap<>();
        try {
            // The key comes first because manageAesKey may make a blocking 9012 round trip and
            // throws when no key results, which sends control straight to the catch.
            String aseKey = manageAesKey();
            bodyString = createJsonString(data);
            bodyString = AESUtil.encode(aseKey, bodyString);
            bodyparams.put("appName", AppUtils.getAppName(ctx));
            bodyparams.put("appVersion", getAppInfo());
            bodyparams.put("securityKey", aseKey);
            bodyparams.put("phoneImei", DeviceUtil.getDeviceUuid(ctx));
            bodyparams.put("phoneModel", getMobileInfo());
            bodyparams.put("phoneOS", "Android");
            bodyparams.put("telNumber", LoginUtil.getLN());
            bodyparams.put("userId", LoginUtil.getMemberID());
            bodyparams.put("msg", bodyString);
            return bodyparams;
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog("createModuleRequest -AES encode bad" + StringUtils.defaultIfEmpty(e.getMessage()));
            ACache.create().remove("aesKey");
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Snake_case envelope for the VGP endpoint used by post and postFile. decodeKey and request_id
     * are fresh random UUIDs on each call. requestRSA replaces decodeKey with its RSA-encrypted
     * form and keeps the plain UUID to decrypt the reply, while the AES path decrypts with the AES
     * key instead.
     */
    private Map<String, String> createRequest(String bodyString, String function_id) {
        Map<String, String> bodyparams = new HashMap<>();
        bodyparams.put("function_id", function_id);
        bodyparams.put("tel_number", LoginUtil.getLN());
        bodyparams.put("user_id", LoginUtil.getMemberID());
        bodyparams.put("phoneModel", getMobileInfo());
        bodyparams.put("client_version", getAppInfo());
        bodyparams.put("client_type", "ANDROID");
        bodyparams.put("client_id", DeviceUtil.getDeviceUuid(ctx));
        bodyparams.put("decodeKey", UUID.randomUUID().toString());
        bodyparams.put("request_id", UUID.randomUUID().toString());
        bodyparams.put("request_body", bodyString);
        return bodyparams;
    }

    /**
     * Reduced envelope for requestAESSSO with no device, version or request-id fields; identity is
     * read through the Context-taking LoginUtil overloads.
     */
    private Map<String, String> createRequest2(String bodyString, String function_id) {
        Map<String, String> bodyparams = new HashMap<>();
        bodyparams.put("function_id", function_id);
        bodyparams.put("tel_number", LoginUtil.getLN(VWeChatApplication.getInstance()));
        bodyparams.put("user_id", LoginUtil.getMemberID(VWeChatApplication.getInstance()));
        bodyparams.put("request_body", bodyString);
        return bodyparams;
    }

    /**
     * The same account string fills both tel_number and user_id.
     */
    private Map<String, String> createRequestH5(String bodyString, String loginname) {
        Map<String, String> bodyparams = new HashMap<>();
        bodyparams.put("tel_number", loginname);
        bodyparams.put("user_id", loginname);
        bodyparams.put("request_body", bodyString);
        return bodyparams;
    }

    /**
     * Returns a socket factory from an "SSL" context set up with default key and trust managers
     * and a fresh SecureRandom, or null if getting or initialising the context throws.
     */
    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Platform default trust managers validate the server certificate chain
            sc.init(null, null,
                    new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    /**
     * Reads this package's versionName from the package manager; any lookup exception gives "".
     */
    private String getAppInfo() {
        try {
            String pkName = ctx.getPackageName();
            String versionName = ctx.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            return versionName;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Rebuilds the singleton when none exists yet or when the application object has changed. The
     * check is repeated inside the lock so two racing threads create only one instance.
     */
    public static HttpUtil getInstance() {
        if (instance == null || instance.ctx != VWeChatApplication.getApplication()) {
            synchronized (HttpUtil.class) {
                if (instance == null || instance.ctx != VWeChatApplication.getApplication()) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns lowercase hex of the MD5 of the string's platform-default-charset bytes. Each byte
     * is masked with 0xFF and zero-padded; for example, 0x0A gives "a", padded to "0a". The 16
     * digest bytes therefore always give 32 characters, and a missing MD5 provider surfaces as a
     * RuntimeException.
     */
    private static String getMD5(String str) {
        byte[] secretBytes;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(str.getBytes());
            StringBuilder md5code = new StringBuilder();
            for (byte secretByte : secretBytes) {
                String temp = Integer.toHexString(0xFF & secretByte);
                if (temp.length() == 1) {
                    md5code.append('0');
                }
                md5code.append(temp);
            }
            return md5code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the static get(String) of android.os.SystemProperties by reflection, so the receiver
     * passed to invoke is ignored. An empty value or any Throwable (class absent, access refused)
     * returns defValue.
     */
    @SuppressLint("PrivateApi")
    private String getProp(String key, String defValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(c, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return defValue;
    }

    /**
     * The yyyyMMddHHmmss local-time stamp gives 14 digits and the UUID 36 characters, so the id is
     * 50 characters long.
     */
    private String getRequestId() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date());
        return date + UUID.randomUUID().toString();
    }

    /**
     * True only when the active network reports connected and pingIpAddress reaches its host. This
     * can block for up to two seconds, and here it is only consulted while logging a failed
     * request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return !(connectivity == null || connectivity.getActiveNetworkInfo() == null || !connectivity
                .getActiveNetworkInfo().isConnected()) && pingIpAddress();
    }

    /**
     * The suffix test is case-insensitive, so "Report.ZIP" counts as an archive. Archives go to
     * ZipActivity with their absolute path in the "path" extra, and if starting it throws, the
     * file falls back to FileUtils.openFile, as every other file does directly.
     */
    final void mailOpenFile(Context ctx, File file) {
        String fileName = file.getAbsolutePath();
        if (ctx != null
                && !"".equals(ctx)
                && (fileName.toLowerCase().endsWith(".zip") || fileName
                .toLowerCase().endsWith(".rar"))) {
            Intent it = new Intent();
            it.setClassName(ctx, "com.bramero.vwechat.ui.im.ZipActivity");
            try {
                it.putExtra("path", fileName);
                ctx.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.openFile(ctx, file);
            }
        } else {
            FileUtils.openFile(ctx, file);
        }
    }

    /**
     * Reads the stored key for the current login name. When it is empty, it asks for one through
     * requestRSA with function 9012, sending telNum, userId and a token built by
     * RSAUtil.getKeyValue from "telNum:userId:currentMillis". Only a response_code of "0000" with
     * a non-empty aesKey in response_body yields a key, which is stored in ACache under "aesKey".
     * If no key results, a bare Exception is thrown.
     */
    private String manageAesKey() throws Exception {
        String aesKey = AESUtil.getAesKey(ctx, LoginUtil.getLN(ctx));
        if (StringUtils.isEmpty(aesKey)) {
            Map<String, String> bodyparams = new HashMap<>();
            String sLN = LoginUtil.getLN();
            String sID = LoginUtil.getMemberID();

            bodyparams.put("telNum", sLN);
            bodyparams.put("userId", sID);
            bodyparams.put("token", RSAUtil.getKeyValue(ctx, sLN + ":" + sID + ":" + System.currentTimeMillis()));

            String sResponse9012 = HttpUtil.getInstance().requestRSA(bodyparams,
                    "9012");
            com.alibaba.fastjson.JSONObject jResponse9012 = com.alibaba.fastjson.JSON.parseObject(sResponse9012);
            if (jResponse9012 != null
                    && "0000".equals(jResponse9012.getString("response_code"))) {
                LogFileUtil.getInstance().writeHttpLog("9012" + "：success");
                com.alibaba.fastjson.JSONObject jsonBody = com.alibaba.fastjson.JSON.parseObject(jResponse9012
                        .getString("response_body"));
                if (jsonBody.containsKey("aesKey") && StringUtils.isNotEmpty(jsonBody.getString("aesKey"))) {
                    aesKey = jsonBody.getString("aesKey");
                    ACache.create().put("aesKey", aesKey);
                }
            }
            if (StringUtils.isEmpty(aesKey)) {
                throw new Exception();
            } else {
                return aesKey;
            }
        } else {
            return aesKey;
        }
    }

    /**
     * Encrypts the JSON body with the login AES key, wraps it in the createRequest envelope and
     * adds the key under ASE_KEY for the caller to take out. An empty map signals failure, and
     * every caller checks for size 0. On an exception, it logs with the functionID and drops the
     * stored "aesKey" entry.
     */
    private Map<String, String> manageAesParams(Object bodymap, String functionID) {
        String bodyString = "";
        Map<String, String> bodyparams = new HashMap<>();
        try {
            String aseKey = manageAesKey();
            bodyString = createJsonString(bodymap);
            Log.e("5001bodyString", bodyString);
            bodyString = AESUtil.encode(aseKey, bodyString);
            Log.e("5001bodyString", bodyString);
            bodyparams = createRequest(bodyString, functionID);
            if (bodyparams.containsKey(ASE_KEY)) {
                return new HashMap<>();
            }
            bodyparams.put(ASE_KEY, aseKey);
            return bodyparams;
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "-AES encode bad" + StringUtils.defaultIfEmpty(e.getMessage()));
            ACache.create().remove("aesKey");
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Uses the member ID itself as the AES key, so no key exchange happens. Failures return an
     * empty map without logging or touching ACache.
     */
    private Map<String, String> manageAesParams2(Object bodymap, String functionID) {
        String bodyString = "";
        Map<String, String> bodyparams = new HashMap<>();
        try {
            String aseKey = LoginUtil.getMemberID();
            bodyString = createJsonString(bodymap);
            Log.e("5001bodyString", bodyString);
            bodyString = AESUtil.encode(aseKey, bodyString);
            Log.e("5001bodyString", bodyString);
            bodyparams = createRequest2(bodyString, functionID);
            if (bodyparams.containsKey(ASE_KEY)) {
                return new HashMap<>();
            }
            bodyparams.put(ASE_KEY, aseKey);
            return bodyparams;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    private Map<String, String> manageAesParamsH5(Object bodymap, String account) {
        String bodyString = "";
        Map<String, String> bodyparams = new HashMap<>();
        String aseKey = getMD5(account + "@JWT");
        try {
            bodyString = createJsonString(bodymap);
            Log.e("5001bodyString", bodyString);
            bodyString = AESUtil.encode(aseKey, bodyString);
            Log.e("5001bodyString", bodyString);
            bodyparams = createRequestH5(bodyString, account);
            if (bodyparams.containsKey(ASE_KEY)) {
                return new HashMap<>();
            }
            bodyparams.put(ASE_KEY, aseKey);
            return bodyparams;
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
    }

    /**
     * Parses the reply into MyResponse; unparseable JSON gives "". Only the responseBody field is
     * decrypted, in place. If decryption fails, the still-encrypted body stays in the
     * re-serialized response that is returned. A NullPointerException is only logged, while other
     * errors also drop the stored "aesKey" entry.
     */
    private String manageResponseBody(String functionID, String aesKey, String result) {
        MyResponse response;
        try {
            response = JSON.parseObject(result, MyResponse.class);
        } catch (com.alibaba.fastjson.JSONException e) {
            return "";
        }
        try {
            if (StringUtils.isNotEmpty(response.getResponseBody())) {
                String responseBody = AESUtil.decode(aesKey, response.getResponseBody());
                response.setResponseBody(responseBody);
            }
        } catch (NullPointerException e) {

            LogFileUtil.getInstance().writeHttpLog(functionID + "-AES decode null" + StringUtils.defaultIfEmpty(e.getMessage
                    ()));
            e.printStackTrace();
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "-AES decode bad" + StringUtils.defaultIfEmpty(e.getMessage()));
            ACache.create().remove("aesKey");
            e.printStackTrace();
        }
        return JSON.toJSONString(response);
    }

    /**
     * Here the whole reply is ciphertext. The result is the decrypted text, or "" for an empty
     * input or any decode failure. Failures other than NullPointerException also drop the stored
     * "aesKey" entry.
     */
    private String manageResponseBodySSO(String functionID, String aesKey, String result) {
        String responseBody = "";
        try {
            if (StringUtils.isNotEmpty(result)) {
                responseBody = AESUtil.decode(aesKey, result);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ACache.create().remove("aesKey");
            e.printStackTrace();
        }
        return responseBody;
    }

    /**
     * Checks reachability with a plain TCP connect to a public host on port 80, capped at 2000 ms.
     * Any IOException means false, and the finally block closes the socket on both paths.
     */
    private boolean pingIpAddress() {
        Socket socket = new Socket();
        try {
            SocketAddress socketAddress = new InetSocketAddress("www.baidu.com", 80);
            socket.connect(socketAddress, 2000);
            return socket.isConnected();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Runs a Volley request synchronously. A latch of one is released by either listener, and only
     * the success listener fills sbResult, so an error response yields "". The wait is capped at
     * 10 seconds, and a timeout or interruption also returns "".
     */
    private String post(final Map<String, String> params, final String functionID) {
        final CountDownLatch mDoneSignal = new CountDownLatch(1);
        final StringBuilder sbResult = new StringBuilder();
        RequestQueue mQueue = ((VWeChatApplication) ctx)
                .getRequestQueue();
        String url = URLConnect.getVGPUrl(ctx);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("响应结果", "Response: " + response);
                        sbResult.append(response);
                        mDoneSignal.countDown();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CrashHandler", "Failed to send report: " + error.getMessage());
                mDoneSignal.countDown();
            }
        }) {
            // Works on a copy, so the caller's map is left as passed. tel_number is AES-encoded
            // with a fixed literal key, the ASE_KEY entry is stripped, and sendUrlTime gets the
            // current epoch milliseconds.
            protected Map<String, String> getParams() {
                Map<String, String> sendParams = new HashMap<>(params);
                if (sendParams.containsKey("tel_number")) {
                    String tel_number = sendParams.get("tel_number");
                    if (StringUtils.isNotEmpty(tel_number)) {
                        String new_tel_number = AESUtil.encode("AES_KEY_PLACEHOLDER", tel_number);
                        sendParams.put("tel_number", new_tel_number);
                    }
                }
                URLConnect.getVGPUrl(ctx);
                sendParams.remove(ASE_KEY);
                sendParams.put("sendUrlTime", System.currentTimeMillis() + "");
                return sendParams;
            }

            // Asks the server for gzip-compressed responses.
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Accept-Encoding", "gzip");
                return headers;
            }
        };
        mQueue.add(stringRequest);
        try {
            boolean await = mDoneSignal.await(10, TimeUnit.SECONDS);
            if (!await) {
                return "";
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "exception...info：" +
                    e.getMessage());
            return "";
        }
        return sbResult.toString();
    }

    /**
     * Unlike post, this edits the caller's params map in place: it encodes tel_number, removes
     * ASE_KEY and adds sendUrlTime. Each entry becomes a multipart form field. The file is
     * attached under imgName with its bare file name only when the path is non-empty and exists;
     * otherwise the request goes out without it. Only a 2xx response returns its body; otherwise
     * the code and body, or the exception message, go to the HTTP log.
     */
    private String postFile(Map<String, String> params, String functionID, String imgName, String imgpath) {
        if (params.containsKey("tel_number")) {
            String tel_number = params.get("tel_number");
            if (StringUtils.isNotEmpty(tel_number)) {
                String new_tel_number = AESUtil.encode("AES_KEY_PLACEHOLDER", tel_number);
                params.put("tel_number", new_tel_number);
            }
        }


        String url = URLConnect.getVGPUrl(ctx);
        params.remove(ASE_KEY);
        params.put("sendUrlTime", System.currentTimeMillis() + "");
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            String value = params.get(key).toString();
            multipartBodyBuilder.addFormDataPart(key, value);
        }

        if (StringUtils.isNotEmpty(imgpath) && new File(imgpath).exists()) {
            multipartBodyBuilder.addFormDataPart(imgName, new File(imgpath).getName(), RequestBody.create
                    (null, new File(imgpath)));
        }

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBodyBuilder.build())
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                LogFileUtil.getInstance().writeHttpLog(functionID + "error...code：" +
                        response.code() + "-" + response.body().string());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "exception...info：" +
                    e.getMessage());
            if (e.getMessage() != null) {
                // The request parameters are logged only when the exception has a message and the
                // network still checks out, which can block up to two seconds.
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(params));
                }
            }
        }
        return "";
    }

    /**
     * context must be an Activity, because both callbacks cast it to post Toasts back on the UI
     * thread, and the first Toast needs a Looper thread. The body is streamed into
     * commonDocumentDirPath/fileName, replacing any file of that name, after which the UI thread
     * shows success and opens the file through mailOpenFile. Only transport failures (onFailure)
     * show a failure Toast; exceptions while writing are just logged.
     */
    public void downloadFile(String url, final Context context, final String fileName) {
        Toast.makeText(context, R.string.start_downloading, Toast.LENGTH_SHORT).show();

        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        android.widget.Toast.makeText(context, R.string.file_download_failed, android.widget.Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    String path = VWeChatApplication.getInstance().commonDocumentDirPath();
                    File fileDir = new File(path);
                    File file = new File(fileDir, fileName);
                    final String absolutePath = file.getAbsolutePath();
                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.widget.Toast.makeText(context, R.string.file_download_success, android.widget.Toast.LENGTH_SHORT).show();
                            mailOpenFile(context, new File(absolutePath));
                        }
                    });
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    /**
     * Joins brand, model and Android release with underscores, appending the vendor OS brand and
     * platform version only when non-empty. For example, brand "acme", model "X1" and release "12"
     * with no extras give "acme_X1_12".
     */
    public String getMobileInfo() {
        String result = Build.BRAND + "_" + Build.MODEL + "_" + Build
                .VERSION.RELEASE;
        String osBandName = osBandName();
        if (StringUtils.isNotEmpty(osBandName)) {
            result = result + "_" + osBandName;
        }
        String osv = harmonyOsv();
        if (StringUtils.isNotEmpty(osv)) {
            result = result + "_" + osv;
        }
        return result;
    }

    /**
     * Returns the "hw_sc.build.platform.version" system property, or "" when it is unset or
     * unreadable.
     */
    public String harmonyOsv() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Calls getOsBrand on a vendor build class found by reflection. Any Throwable, such as the
     * class being absent, leaves "".
     */
    public String osBandName() {
        String osBrand = "";
        try {
            Class<?> cl = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = cl.getMethod("getOsBrand");
            osBrand = (String) getOsBrand.invoke(cl);
        } catch (Throwable throwable) {

        }
        return osBrand;
    }

    /**
     * Form-encoded POST to URLConnect.getUrl plus "SSO/SSO/". It edits params in place by removing
     * ASE_KEY and adding sendUrlTime, and unlike post it does not encode tel_number. A non-2xx
     * response returns "" without logging.
     */
    public String postSSO(final Map<String, String> params, final String functionID) {
        String url = URLConnect.getUrl(ctx) + "SSO/SSO/";

        params.remove(ASE_KEY);
        params.put("sendUrlTime", System.currentTimeMillis() + "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        Response response;
        try {

            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                return "";
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(params));
                }
            }
        }
        return "";
    }

    /**
     * Same as postSSO, except functionID is appended to the base URL as the path; requestH5SSO,
     * for example, passes "/SSO/SSO/getJwtToken".
     */
    public String postSSO2(final Map<String, String> params, final String functionID) {
        String url = URLConnect.getUrl(ctx) + functionID;

        params.remove(ASE_KEY);
        params.put("sendUrlTime", System.currentTimeMillis() + "");
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        Response response;
        try {

            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                return "";
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(params));
                }
            }
        }
        return "";
    }

    /**
     * Decrypts the reply by default.
     */
    public String requestAES(Object bodymap, String functionID) {
        return requestAES(bodymap, functionID, true);
    }

    /**
     * bodymap must contain app_name, since equals is called on its value. The three app names
     * checked map to type "2", "3" and "4", and any other name maps to "5". The caller's map is
     * changed in place: type is added and app_name removed. With isDecryption, the whole reply is
     * decrypted using the member ID as key; otherwise the raw reply is returned.
     */
    public String requestAESSSO(Map<String, String> bodymap, boolean isDecryption, String functionID) {

        String app_name = bodymap.get("app_name");
        bodymap.put("type", app_name.equals("大音平台") ? "2" : app_name.equals("网格报账") ? "3" :
                app_name.equals("发票助手") ? "4" : "5");
        bodymap.remove("app_name");
        Map<String, String> bodyparams = manageAesParams2(bodymap, functionID);
        // Size 0 means key or encryption setup failed, so no request is sent.
        if (bodyparams.size() == 0) {
            return "";
        }
        String aesKey = bodyparams.get(ASE_KEY);
        bodyparams.remove(ASE_KEY);
        String result = postSSO2(bodyparams, functionID);
        if (isDecryption) {
            if (StringUtils.isNotEmpty(result)) {
                return manageResponseBodySSO(functionID, aesKey, result);
            } else {
                return "";
            }
        }
        return result;
    }

    /**
     * Encrypts the body, posts it as multipart with the file under the field imgName, then
     * decrypts the reply's response_body.
     */
    public String requestFile(Object bodymap, String functionID, String imgName, String imgpath) {
        Map<String, String> bodyparams = manageAesParams(bodymap, functionID);
        if (bodyparams.size() == 0) {
            return "";
        }
        String aesKey = bodyparams.get(ASE_KEY);
        bodyparams.remove(ASE_KEY);
        String result = postFile(bodyparams, functionID, imgName, imgpath);

        if (StringUtils.isNotEmpty(result)) {
            return manageResponseBody(functionID, aesKey, result);
        } else {
            return "";
        }
    }

    /**
     * Posts multipart to the base URL plus path and returns the reply undecrypted. For function
     * 110130, the envelope carries an empty request_body, and each bodymap value that names an
     * existing file is attached as a file part under its key. Every other ID sends the encrypted
     * envelope with no files.
     */
    public String requestFromRN(String functionID, Map<String, Object> bodymap, String path) {
        String url = URLConnect.getUrl(ctx) + path;
        Map<String, String> bodyparams;
        if (functionID.equals("110130")) {
            bodyparams = createRequest("", functionID);
        } else {
            bodyparams = manageAesParams(bodymap, functionID);
        }
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        for (String key : bodyparams.keySet()) {
            String value = bodyparams.get(key).toString();
            multipartBodyBuilder.addFormDataPart(key, value);
        }

        if (functionID.equals("110130")) {

            for (String key : bodymap.keySet()) {
                String value = bodymap.get(key).toString();
                if (StringUtils.isNotEmpty(value) && new File(value).exists()) {
                    multipartBodyBuilder.addFormDataPart(key, new File(value).getName(), RequestBody.create(null, new File(value)));
                }
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .post(multipartBodyBuilder.build())
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                LogFileUtil.getInstance().writeHttpLog(functionID + "error...code：" +
                        response.code() + "-" + response.body().string());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "exception...info：" +
                    e.getMessage());
            if (e.getMessage() != null) {
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(bodyparams));
                }
            }
        }
        return "";
    }

    /**
     * Derives the key from the account, posts to "/SSO/SSO/getJwtToken" through postSSO2 and
     * decrypts the whole reply.
     */
    public String requestH5SSO(Map<String, String> map, String account) {
        String function_id = "/SSO/SSO/getJwtToken";
        Map<String, String> bodyparams = manageAesParamsH5(map, account);
        if (bodyparams.size() == 0) {
            return "";
        }
        String aesKey = bodyparams.get(ASE_KEY);
        bodyparams.remove(ASE_KEY);
        String result = postSSO2(bodyparams, function_id);
        if (StringUtils.isNotEmpty(result)) {
            return manageResponseBodySSO(function_id, aesKey, result);
        } else {
            return "";
        }
    }

    /**
     * The URL is getNewVGPUrl plus functionID plus "?requestId=" and the 50-character id, and the
     * createModuleRequest map goes out as a JSON body. With isDecryption, response_data is
     * decrypted with the securityKey sent in this request and written back, leaving other fields
     * untouched. Each branch reads the response body once.
     */
    public String requestNewModule(Object bodymap, String functionID, boolean isDecryption) {
        String url = URLConnect.getNewVGPUrl(ctx) + functionID + "?requestId=" + getRequestId();
        Map<String, String> bodyparams = createModuleRequest(bodymap);
        String toJSONString = createJsonString(bodyparams);
        RequestBody formBody = RequestBody.create(FORM_CONTENT_TYPE, toJSONString);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                if (isDecryption) {
                    com.alibaba.fastjson.JSONObject jsonBody = com.alibaba.fastjson.JSON.parseObject(response.body()
                            .string());
                    String responseBody = AESUtil.decode(bodyparams.get("securityKey"), jsonBody.getString("response_data"));
                    jsonBody.put("response_data", responseBody);
                    return jsonBody.toJSONString();
                } else {
                    return response.body().string();
                }
            } else {
                LogFileUtil.getInstance().writeHttpLog(functionID + "error...code：" +
                        response.code() + "-" + response.body().string());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "exception...info：" +
                    e.getMessage());
            if (e.getMessage() != null) {
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(bodyparams));
                }
            }
        }
        return "";
    }

    /** An AES request whose answer body the caller decrypts itself. */
    public String requestAESHex(Object bodymap, String functionID) {
        return requestAES(bodymap, functionID, false);
    }

    /**
     * Behaves the same as requestAES with decryption on.
     */
    public String requestNormal(Object bodymap, String functionID) {
        return requestAES(bodymap, functionID);
    }

    /**
     * The JSON body is transformed by RSAUtil.getKeyValue, and function 9007 omits tel_number. The
     * plain decodeKey UUID is kept locally and sent encrypted with the app's publickey string
     * resource, and the reply's response_body is later decrypted with that UUID through
     * manageResponseBody. If encryption fails, the error is logged and "" is returned without any
     * network call.
     */
    public String requestRSA(Object bodymap, String functionID) {
        String bodyString = createJsonString(bodymap);
        bodyString = RSAUtil.getKeyValue(ctx, bodyString);
        Map<String, String> bodyparams = createRequest(bodyString, functionID);
        if (functionID.equals("9007")) {
            bodyparams.remove("tel_number");
        }
        String decodeKey = bodyparams.get("decodeKey");
        try {
            bodyparams.put("decodeKey", RSAUtil.encryptPublicKey(decodeKey, ctx.getResources()
                    .getString(R.string.publickey)));
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "RSA encode error" + StringUtils.defaultIfEmpty(e.getMessage
                    ()));
            e.printStackTrace();
            return "";
        }
        String result = post(bodyparams, functionID);
        if (StringUtils.isNotEmpty(result)) {
            return manageResponseBody(functionID, decodeKey, result);
        }
        return "";
    }

    /**
     * An empty parameter map returns "" without touching the network. With isDecryption, a
     * non-empty reply has its response_body decrypted and an empty reply gives "". Without it, the
     * raw reply is returned as received.
     */
    public String requestAES(Object bodymap, String functionID, boolean isDecryption) {
        Map<String, String> bodyparams = manageAesParams(bodymap, functionID);
        if (bodyparams.size() == 0) {
            return "";
        }
        String aesKey = bodyparams.get(ASE_KEY);
        bodyparams.remove(ASE_KEY);
        String result = post(bodyparams, functionID);
        if (isDecryption) {
            if (StringUtils.isNotEmpty(result)) {
                result = manageResponseBody(functionID, aesKey, result);
                Log.i("requestAES接口响应<解密>", functionID + ":\t" + result);
                return result;
            } else {
                return "";
            }
        }
        Log.i("requestAES接口响应<明文>", functionID + ":\t" + result);
        return result;
    }

    /**
     * Same as the other requestFile, but the file part is named after the file itself.
     */
    public String requestFile(Object bodymap, String functionID, String imgpath) {
        Map<String, String> bodyparams = manageAesParams(bodymap, functionID);
        if (bodyparams.size() == 0) {
            return "";
        }
        String aesKey = bodyparams.get(ASE_KEY);
        bodyparams.remove(ASE_KEY);
        String result = postFile(bodyparams, functionID, imgpath);

        if (StringUtils.isNotEmpty(result)) {
            return manageResponseBody(functionID, aesKey, result);
        } else {
            return "";
        }
    }

    /**
     * Same as the four-argument postFile, except both the field name and the file name come from
     * the file. For example, "/sdcard/Pictures/a.jpg" is sent as part "a.jpg" with filename
     * "a.jpg".
     */
    private String postFile(Map<String, String> params, String functionID, String imgpath) {
        if (params.containsKey("tel_number")) {
            String tel_number = params.get("tel_number");
            if (StringUtils.isNotEmpty(tel_number)) {
                String new_tel_number = AESUtil.encode("AES_KEY_PLACEHOLDER", tel_number);
                params.put("tel_number", new_tel_number);
            }
        }
        String url = URLConnect.getVGPUrl(ctx);
        params.remove(ASE_KEY);
        params.put("sendUrlTime", System.currentTimeMillis() + "");
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            String value = params.get(key).toString();
            multipartBodyBuilder.addFormDataPart(key, value);
        }
        if (StringUtils.isNotEmpty(imgpath) && new File(imgpath).exists()) {
            String fileName = new File(imgpath).getName();
            multipartBodyBuilder.addFormDataPart(fileName, fileName, RequestBody.create
                    (null, new File(imgpath)));
        }
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBodyBuilder.build())
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                LogFileUtil.getInstance().writeHttpLog(functionID + "error...code：" +
                        response.code() + "-" + response.body().string());
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeHttpLog(functionID + "exception...info：" +
                    e.getMessage());
            if (e.getMessage() != null) {
                if (isNetworkAvailable()) {
                    LogFileUtil.getInstance().writeHttpLog("info:" + com.alibaba.fastjson.JSON.toJSONString(params));
                }
            }
        }
        return "";
    }
}
