/*
 * OkHttp interceptor that tags each request with trace headers, buffers the response body, returns
 * a response rebuilt around that copy, and reports the call on a new thread. The thread runs
 * reportResponse, which builds a ConnectionInfors record, then reportConnection, which applies
 * CommonBean body switches and URL path filters before calling DclingCloudAgent.reportHttp. URLs
 * containing ".zip" skip all of this.
 */
package com.selredex.apptrace.sdk.aspect;

import com.selredex.apptrace.sdk.DclingCloudAgent;
import com.selredex.apptrace.sdk.NetInfors;
import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.utils.LogUtil;
import com.selredex.apptrace.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class RxAndroidAspectJ implements Interceptor{
    public static RxAndroidAspectJ instance = null;
    private static Throwable initError = null;

    static {
        try {
            initInstance();
        }catch(Throwable e){
            initError=e;
        }
    }

    private static void initInstance(){
        instance = new RxAndroidAspectJ();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Set just before the request goes down the chain; the catch block uses it to choose
        // between rethrowing and resending.
        boolean proceeded = false;
        try {
            LogUtil.info("SelreDex", "okhttp");
            final long startTime = System.currentTimeMillis();

            Request finalNo2 = chain.request();
            // A ".zip" anywhere in the URL, even in the query, sends the request untouched and
            // unreported.
            if (finalNo2.url().toString().contains(".zip")) {
                proceeded = true;
                return chain.proceed(finalNo2);
            }
            // A failure from here until proceed leaves proceeded false, so the catch block sends
            // the original request instead.
            final String traceId = DclingCloudAgent.getInstance().createTraceId(startTime);
            final String pSpanId = newSpanId();
            final String spanId = newSpanId();
            Request.Builder r = finalNo2.newBuilder();
            r.addHeader("Apptrace-SID", DclingCloudAgent.getInstance().getSessionId());
            r.addHeader("Apptrace-UID", Utils.getUid());
            r.addHeader("Apptrace-TraceId", traceId);
            r.addHeader("Apptrace-pspanId", pSpanId);
            r.addHeader("Apptrace-spanId", spanId);
            r.addHeader("pagentId", CommonBean.getInstance().getAppName());
            r.addHeader("Apptrace-pAppName", CommonBean.getInstance().getAppName());
            r.addHeader("Apptrace-pAppType", DclingCloudAgent.getInstance().appType + "");
            final Request finalNo = r.build();
            proceeded = true;
            final Response response = chain.proceed(finalNo);
            byte[] leng = null;
            final MediaType xml = response.body().contentType();
            // For URLs containing staticFile or staticPDF the body is not read, leng stays null
            // and the original response is returned.
            if (!finalNo.url().toString().contains("staticFile") && !finalNo.url().toString().contains("staticPDF")) {
                ResponseBody respes = response.body();
                ByteArrayOutputStream ops = new ByteArrayOutputStream();
                int i;
                // Reads byte by byte to end of stream, holding the whole body in memory and
                // consuming the original body.
                while ((i = respes.byteStream().read()) != -1) {
                    ops.write(i);
                }
                leng = ops.toByteArray();
            }
            if (leng != null) {
            final   byte[] finalLeng = leng;
                final int code = response.code();
                final String content = new String(finalLeng);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reportResponse(startTime, response, code, content, traceId, pSpanId, spanId);
                    }
                }
        ).start();
        // The consumed body is replaced by the buffered bytes with the content type saved above;
        // when nothing was buffered, the report gets an empty body.
        Response newReponse = response.newBuilder().body(ResponseBody.create(xml, finalLeng)).build(); return newReponse; } new Thread(new Runnable() { @Override public void run() { reportResponse(startTime, response, response.code(), "", traceId, pSpanId, spanId);
                }
            }
        ).start();
        return response;
    } catch (Exception e) { LogUtil.info("SelreDex", e.toString());
    // Once the request was sent, failures are rethrown as IOException, wrapping other types,
    // instead of a second send; before that, the original untagged request is sent.
    if (proceeded) {
        if (e instanceof IOException) {
            throw (IOException) e;
        }
        throw new IOException(e);
    }
    return chain.proceed(chain.request());
    }
    }
    /**
     * Builds the record from the request the response carries and reports it with the current time
     * as end time, so duration includes body buffering; any exception is swallowed.
     */
    private void reportResponse(Long startTime, Response response, int code, String body, final String traceId, final String pSpanId, final String spanId) {
        try {
            if (!CommonBean.getInstance().isNetworkEnabled()) {
                return;
            }
            ConnectionInfors infors = new ConnectionInfors();
            infors.startTime = startTime;

            String requestBodyStr = "";
            StringBuilder hearderSb = new StringBuilder();

            String connectionUrl = response.request().url().toString();
            String method = response.request().method();
            int len = response.request().headers().size();
            // Each header adds "name":"value" and a comma, e.g. A: 1 and B: 2 give
            // "A":"1","B":"2",.
            for (int i = 0; i < len; i++) {
                hearderSb.append("\"" + response.request().headers().name(i) + "\"");
                hearderSb.append(":");
                hearderSb.append("\"" + response.request().headers().value(i) + "\"");
                hearderSb.append(",");
            }

            // With no request body the string stays empty; otherwise the body is copied into an
            // okio Buffer and read as UTF-8.
            if (response.request().body() != null) {
                Buffer requestBuffer = new Buffer();
                response.request().body().writeTo(requestBuffer);
                requestBodyStr = requestBuffer.readUtf8();
            }

            infors.connectionUrl = connectionUrl;
            infors.method = method;
            // Drops the trailing comma and adds braces, giving {"A":"1","B":"2"} for the example
            // above.
            infors.requestHeader = "{" + hearderSb.substring(0, hearderSb.length() - 1) + "}";
            infors.requestBody = requestBodyStr;
            // A size estimate in characters, e.g. a 30-char URL, 120-char header string and
            // 50-char body give 200.
            infors.sendLength = connectionUrl.length() + infors.requestHeader.length() + requestBodyStr.length();
            infors.retCode = code;
            infors.responseBody = body;
            // Counts characters of the decoded body and keeps the full count even when the stored
            // body is cut below.
            infors.receiveLength = body.length();
            // response body is cut to 100 KB
            if (infors.receiveLength > 100 * 1024) {
                infors.responseBody = infors.responseBody.substring(0, 100 * 1024);
            }
            infors.traceId = traceId;
            infors.parentSpanId = pSpanId;
            infors.spanId = spanId;
            reportConnection(infors, System.currentTimeMillis(), true);
        } catch (Exception e) {
        }
    }

    /**
     * The four String fields without initializers start null; reportResponse sets them all before
     * reporting.
     */
    static class ConnectionInfors {
        String connectionUrl;
        String method;
        long startTime;
        int retCode;
        String requestHeader;
        String requestBody;
        int sendLength;
        int receiveLength;
        String responseBody = "";
        String event = "";
        String traceId = "";
        String parentSpanId = "";
        String spanId = "";
    }

    /**
     * A URL that fails to parse ends the call unreported; later exceptions are swallowed too.
     */
    void reportConnection(ConnectionInfors infors, long endTime, boolean isSuccess) {
        URL url;
        String hostName = "";
        String urlPath = "";
        String returnDomainString = "";
        try {
            url=new URL(infors.connectionUrl);
            hostName = url.getHost();
            urlPath = url.getPath();
            returnDomainString = url.getQuery();
            // getQuery gives null for a URL without a query.
            if (returnDomainString == null) {
                returnDomainString = "";
            }
        } catch (Exception e) {
            return;
        }
        String netType = "";
        try { // sync get net type
            NetInfors netInfors = Utils.getNetInfors(DclingCloudAgent.getContext());
            if (netInfors != null) {
                netType = netInfors.netType;
            }
        } catch (Exception e) {
        }

        try {
            // disable request body switch
            if (!CommonBean.getInstance().isRequestBodyEnabled()) {
                infors.requestBody = "";
            }
            // The response body is cleared when response bodies are off, or for GET or POST when
            // that method's switch is off.
            if (CommonBean.getInstance().isResponseBodyEnabled()) {
                if (!CommonBean.getInstance().isGetResponseBodyEnabled() && infors.method.equals("GET")) {
                    infors.responseBody = "";
                }
                if (!CommonBean.getInstance().isPostResponseBodyEnabled() && infors.method.equals("POST")) {
                    infors.responseBody = "";
                }
            } else {
                infors.responseBody = "";
            }
            String failedResponseBody = "";
            // Any code but 200, such as 201 or 404, copies the body as left by the switches above,
            // possibly empty.
            if (infors.retCode != HttpURLConnection.HTTP_OK) {
                failedResponseBody = infors.responseBody;
            }
            List<String> intersection = CommonBean.getInstance().getIncludeUrls();
            // intersection not null, only send these urls
            if (intersection != null && CommonBean.getInstance().getIncludeUrls().size() > 0) {
                List<String> includeUrls = CommonBean.getInstance().getIncludeUrls();
                boolean needSend = false;
                for (int i = 0; i < includeUrls.size(); i++) {
                    if (includeUrls.get(i).equals(urlPath)) {
                        needSend = true;
                    }
                }
                if (!needSend) {
                    return;
                }
            } else if (CommonBean.getInstance().getExcludeUrls() != null && CommonBean.getInstance().getExcludeUrls().size() > 0) {
                // intersection is null, don't send these urls(blacklist)
                List<String> skipUrls = CommonBean.getInstance().getExcludeUrls();
                // Any exact path match in the exclude list drops the report.
                boolean needSkip = false;
                for (int i = 0; i < skipUrls.size(); i++) {
                    if (skipUrls.get(i).equals(urlPath)) {
                        needSkip = true;
                    }
                }
                if (needSkip) {
                    return;
                }
            }

            LogUtil.info("SelreDex", "okhttp3:" + infors.connectionUrl);
            // Duration is endTime minus startTime cast to int, e.g. 1000 to 1250 gives 250;
            // startTime fills two argument slots.
            DclingCloudAgent.getInstance().reportHttp(hostName, urlPath, infors.connectionUrl, infors.method, netType,
                    (int) (endTime - infors.startTime), infors.receiveLength, infors.startTime, infors.startTime, endTime,
                    infors.retCode, infors.sendLength, returnDomainString, infors.requestBody, infors.requestHeader,
                    infors.responseBody, failedResponseBody, infors.event, "n",
                    infors.traceId, infors.parentSpanId, infors.spanId);
        } catch (Exception e) {
        }
    }

    /**
     * intercept calls this twice per request, for the parent span id and the span id.
     */
    public String newSpanId() {
        return Utils.createSpanId();
    }
}
