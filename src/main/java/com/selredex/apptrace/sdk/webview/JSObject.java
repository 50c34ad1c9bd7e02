/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call. Resource reports enter
 * through sendResource, which turns a relative href into an absolute URL; recordResource then
 * parses it, applies the include or ignore URL lists from CommonBean and hands the result to
 * DclingCloudAgent.recordUrl. Page timing arrives in viewInfors and is either parsed by
 * reportTiming or saved raw, depending on a CommonBean flag; the remaining methods answer device,
 * app and network queries.
 */
package com.selredex.apptrace.sdk.webview;

import android.webkit.JavascriptInterface;

import com.selredex.apptrace.sdk.DclingCloudAgent;
import com.selredex.apptrace.sdk.NetInfors;
import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.store.DeviceInfo;
import com.selredex.apptrace.sdk.utils.LogUtil;
import com.selredex.apptrace.sdk.utils.Utils;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class JSObject {
    private long lastSendTime = 0;
    private String lastUrl = "";
    /**
     * Any failure, such as a malformed href or a null type, is caught at the end, so the resource
     * is silently dropped.
     */
    void recordResource(String href, String initiatorType, int status, String type, long contentLength, String contentType,long transferSize,String validUntil,long webStart,long responseEnd,boolean co,String domain, String device, String uri, String url){
        try {
            URL uriHref = new URL(href);
            String host = uriHref.getHost();
            String path = uriHref.getPath();
            // A URL without a query gives an empty string rather than null.
            String query = (uriHref.getQuery()==null)?"":uriHref.getQuery();
            // bytesIn adds the content length to the lengths of href and type; contentLength 1000,
            // a 30-character href and type "img" give 1033.
            int bytesIn = (int)contentLength + href.length()+ type.length() ;
            int recvSize = (int)transferSize;
            String netType = "";
            try {
                // A failed network lookup just leaves netType empty.
                NetInfors netInfors = Utils.getNetInfors(DclingCloudAgent.getContext());
                if (netInfors != null) {
                    netType = netInfors.netType;
                }
            }  catch (Exception ignore) {
            }
            // A non-empty include list wins over the ignore list: the path must equal one entry
            // exactly, otherwise the resource is skipped.
            if(CommonBean.getInstance().getIncludeUrls() != null && CommonBean.getInstance().getIncludeUrls().size() >0){
                List<String> listIgnores = CommonBean.getInstance().getIncludeUrls();
                boolean included = false;
                for (int i = 0; i < listIgnores.size(); i++) {
                    if (listIgnores.get(i).equals(path)) {
                        included = true;
                    }
                }
                if (!included) {
                    return;
                }
            }else if(CommonBean.getInstance().getIgnoreUrls() != null && CommonBean.getInstance().getIgnoreUrls().size()>0){
                List<String> listIgnores = CommonBean.getInstance().getIgnoreUrls();
                for (int i = 0; i < listIgnores.size(); i++) {
                    // The path is searched inside each ignore entry, not the reverse: entry
                    // "/api/health/check" ignores path "/api/health" but not
                    // "/api/health/check/1".
                    if (listIgnores.get(i).equals(path) || listIgnores.get(i).indexOf(path) != -1) {
                        return;
                    }
                }
            }
            if(path.indexOf("file:///storage/emulated")!=-1){
                return;
            }
            // Duration is responseEnd minus webStart, and webStart is passed for both of the first
            // two time arguments.
            DclingCloudAgent.getInstance().recordUrl(host, path, href,initiatorType,netType,(int)(responseEnd-webStart),recvSize,webStart,webStart,responseEnd,status,bytesIn,query,contentType,type,validUntil,domain, "", "", device, uri, url);
        } catch (Exception ignore) {
        }
    }
    @JavascriptInterface
    public String getAppVersion(){
        return DeviceInfo.getAppVersion(DclingCloudAgent.getContext());
    }
    @JavascriptInterface
    public String getMobileDevice(){
        return com.selredex.apptrace.sdk.store.DeviceInfo.getDevice();
    }
    @JavascriptInterface
    public String getNetType(){
        String netType = "";
        try {
            NetInfors netInfors = Utils.getNetInfors(DclingCloudAgent.getContext());
            if (netInfors != null) {
                netType = netInfors.netType;
            }
        }  catch (Exception ignore) {
        }
        return netType;
    }
    @JavascriptInterface
    public String getOSVersion(){
        return "Android "+ DeviceInfo.getOSVersion();
    }
    @JavascriptInterface
    public synchronized void javascriptError(String error, final String filename, final String lineno,final String colno,final boolean logged,final boolean resolved,final String stack,final String pageUrl) {
        // Logs the file name and message, then forwards the error to the agent's errorReporter
        // with the agent-wide errorContext.
        LogUtil.info("TraceAgent","javascriptError:" + filename + error);
        DclingCloudAgent.getInstance().errorReporter.reportJsError(error, true,DclingCloudAgent.errorContext,filename, lineno, colno, logged, resolved,stack,pageUrl);
    }
    @JavascriptInterface
    public synchronized void sendResource(String pageUrl, String href, String initiatorType, long duration, int status, String type, long contentLength, String contentType,long transferSize,String validUntil,long webStart,long responseEnd,String domain, String device, String uri, String url) {
        // newHref starts as pageUrl, so a relative href is resolved only when both pageUrl and
        // href are longer than two characters; otherwise the page URL itself is recorded.
        String newHref = pageUrl;
        if (!href.contains("http:") && !href.contains("https:")) {
            //相对路径
            if (pageUrl != null && pageUrl.length() > 2 && href != null && href.length() > 2) {
                char ch = pageUrl.charAt(pageUrl.length() - 1);
                if(ch == '/'){
                  pageUrl = pageUrl.substring(0,pageUrl.length() - 1);
                }else if(ch == '#'){
                    pageUrl = pageUrl.substring(0,pageUrl.length() - 1);
                }
                if(href.charAt(0) != '/'){
                    newHref = "/" + href;
                    newHref = pageUrl + newHref;
                }else{
                    newHref = pageUrl +href;
                }
            }
        } else {
            newHref = href;
        }
        recordResource(newHref, initiatorType, status, type, contentLength,contentType,transferSize,validUntil,webStart,responseEnd,true,domain, device, uri, url);
    }

    @JavascriptInterface
    public synchronized void viewInfors(String viewInfors) {
        // The CommonBean flag decides whether the JSON is parsed and reported now or stored
        // unparsed by the agent.
        if(CommonBean.getInstance().isParseViewInfors()){
            reportTiming(viewInfors);
        }else{
            DclingCloudAgent.getInstance().saveViewInfors(viewInfors);
        }

    }

    /**
     * navigationTiming must be an object and resourceTiming an array, or the exception is
     * swallowed and nothing is reported; the other keys default to an empty string.
     */
    public void reportTiming(String viewInfors) {
        try {
            JSONObject json = new JSONObject(viewInfors);
            JSONObject navTiming =  json.getJSONObject("navigationTiming");
            JSONArray resTiming = json.getJSONArray("resourceTiming");
            String pageUrl = json.optString("url", "");
            String domain = json.optString("domain", "");
            String uri = json.optString("uri", "");
            String device = json.optString("device", "");
            String type = json.optString("_type", "");
            String appVersion = json.optString("_app_version", "");
            String netType = json.optString("_netType", "");
            String resolution = json.optString("_resolution", "");
            String ua = json.optString("_ua", "");
            String os = json.optString("_os", "");
            String browser = json.optString("_browser", "");
            DclingCloudAgent.getInstance().reportWebTiming(navTiming, resTiming, pageUrl, domain, uri, device,type,appVersion,netType,resolution,ua,os,browser);
        } catch (Exception e) {
        }
    }

}
