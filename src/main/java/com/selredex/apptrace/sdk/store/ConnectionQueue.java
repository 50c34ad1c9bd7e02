/*
 * Turns analytics records (session begin, end and duration, custom events, crashes, user details
 * and HTTP timings) into queued requests and starts background uploads for them. There are two
 * parallel paths. The string path builds an "&"-joined query string, stores it with
 * store.addConnection and calls processRequests, which submits a ConnectionProcessor. The protobuf
 * path fills a Msg.Message with a type code and its matching payload, stores it with
 * store.addMessage and calls processRequestsPb, which submits a ConnectionProcessorPB. Both paths
 * share one lazily created single-thread executor and one pendingFuture, and every send method
 * runs checkState before building anything.
 */
package com.selredex.apptrace.sdk.store;

import android.content.Context;

import com.selredex.apptrace.sdk.DclingCloudAgent;
import com.selredex.apptrace.sdk.NetInfors;
import com.selredex.apptrace.sdk.common.CommonBean;
import com.selredex.apptrace.sdk.nano.Msg;
import com.selredex.apptrace.sdk.utils.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each send method follows the same order: validate, build the record, append it to the store,
 * then ask for an upload if none is running.
 */
public class ConnectionQueue {
    /**
     * Passed unchanged to every ConnectionProcessor and ConnectionProcessorPB job this class
     * submits.
     */
    private SSLContext sslContext;
    /**
     * Created on first use by ensureExecutor. Because it has a single thread, submitted upload
     * jobs run one after another and never in parallel.
     */
    private ExecutorService executor;
    /**
     * The most recently submitted upload job, shared by both paths. A new job is submitted only
     * while this is null or already done.
     */
    private Future<?> pendingFuture;

    private String appKey;
    private String serverUrl;
    private lingAgentStore store;
     /**
      * Used by checkState and by the string builders that need device or crash data. The protobuf
      * builders take their Context from DclingCloudAgent.getContext() instead.
      */
     private Context context;

    /**
     * Stores the references without checking them; validation is deferred to checkState, which
     * each send method runs.
     */
    public ConnectionQueue(Context context, String appKey, String serverUrl, lingAgentStore store) {
        this.context = context;
        this.appKey = appKey;
        this.serverUrl = serverUrl;
        this.store = store;
    }

    /**
     * Throws IllegalStateException at the first failed check, in this order: context, app key,
     * store, server URL, https rule. A null or empty app key fails before the URL is looked at.
     */
    void checkState() {
        if (context == null) {
            throw new IllegalStateException("context has not been set");
       }

       if (appKey == null || appKey.length()==0) {
            throw new IllegalStateException("app key has not been set");
        }

        if (store == null) {
            throw new IllegalStateException("countly store has not been set");
        }

        if (serverUrl == null || !DclingCloudAgent.isValidServerUrl(serverUrl)) {
            throw new IllegalStateException("server URL is not valid");
        }

        if (DclingCloudAgent.publicKeys != null && !serverUrl.startsWith("https")) {
            throw new IllegalStateException("server must start with https once you specified public keys");
        }
    }
    /**
     * Creates the executor lazily, so a queue that never uploads starts no thread. Later calls
     * reuse the same executor.
     */
    void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /***发送开启session事件**/
    public void sendBeginSession() {
          checkState();
        // The values are concatenated as they are, with no encoding, so the metrics text becomes
        // part of the query string exactly as DeviceInfo returns it.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&sdk_version=2.7.6" +
                        "&begin_session=1"  +
                        "&metrics=" + DeviceInfo.getMetrics(context);

        // The request is appended before processRequests runs, so the upload check sees a
        // non-empty store and the new entry is available to the job it may submit.
        store.addConnection(data);
        processRequests();
    }

    /***发送开启session事件PB**/
    public void sendBeginSessionPb() {
            checkState();
        // Any exception thrown while building or queuing is caught and dropped, so the caller gets
        // no error and the begin-session message may not be queued.
        try {
            // Device and app properties are attached only to the begin-session message. The other
            // protobuf messages in this class carry only the common header fields.
            Msg.Metrics metrics=new Msg.Metrics();
               metrics.deviceId=DeviceInfo.getDeviceId();//androidId
               metrics.appVersion=DeviceInfo.getAppVersion(DclingCloudAgent.getContext());//app版本号
               metrics.deviceType= DeviceInfo.getDeviceType();//1-4
               metrics.resolution=DeviceInfo.getResolution();
               metrics.network= DeviceInfo.getNetworkType(DclingCloudAgent.getContext());//net
               metrics.platform=DeviceInfo.getPlatform(DclingCloudAgent.getContext());//平台
               metrics.platformName= DeviceInfo.getPlatformName(DclingCloudAgent.getContext());//平台名
               metrics.osVersion=DeviceInfo.getOsVersion();//系统版本号
               metrics.androidId=DeviceInfo.getAndroidId(DclingCloudAgent.getContext());//androidID

            Msg.BeginSession beginSession = new Msg.BeginSession(); //开启session 事件详细信息
            beginSession.timestamp=Utils.getTimestamp();//timestamp
            beginSession.appKey=appKey;//app_key
            beginSession.requestId=Utils.getRequestId();//请求ID
            beginSession.dow=Utils.getDayOfWeek();//dow
            beginSession.hour=Utils.getHour();//hour
            beginSession.sdkVersion="2.7.6";
            beginSession.beginSession=1;
            beginSession.metrics=metrics;//应用属性
            beginSession.tag1=CommonBean.getInstance().getTag1();//tag1
            // uniqueId comes from its own Utils.getRequestId call, separate from the one that
            // fills requestId.
            beginSession.uniqueId=Utils.getRequestId();//请求ID
            beginSession.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
            beginSession.tag2=CommonBean.getInstance().getTag2();//tag2

            Msg.Message message=new Msg.Message();//用户请求公共事件
            // The type code is paired with the one payload field that is filled in: 0 goes with
            // beginSession here, and the other send methods use 1, 2, 3, 5, 6, 7 and 8 for their
            // payloads.
            message.type=0;
            message.beginSession=beginSession;
            store.addMessage(message);
            processRequestsPb();
        }catch (Exception e){
        }

    }
    /***发送结束session事件**/
    public void sendEndSession(int sessionDuration) {
          checkState();
        String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&end_session=1";
        // A positive duration adds its parameter; for example, 45 appends "&session_duration=45".
        // Zero or a negative value sends end_session with no duration.
        if (sessionDuration > 0) {
            data += "&session_duration=" + sessionDuration;
        }

        store.addConnection(data);
        processRequests();
    }

    /***发送结束session事件PB**/
    public void sendEndSessionPb(int sessionDuration) {
        checkState();
        try {
            Msg.EndSession endSession = new Msg.EndSession();
            endSession.timestamp=Utils.getTimestamp();//timestamp
            endSession.appKey=appKey;//app_key
            endSession.requestId=Utils.getRequestId();//请求ID
            endSession.dow=Utils.getDayOfWeek();//dow
            endSession.hour=Utils.getHour();//hour
            endSession.sdkVersion="2.7.6";
            endSession.endSession=1;//end_session
            endSession.tag1=CommonBean.getInstance().getTag1();//tag1
            endSession.uniqueId=Utils.getRequestId();//请求ID
            endSession.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
            endSession.tag2=CommonBean.getInstance().getTag2();//tag2

            // When the duration is zero or negative, sessionDuration is left at whatever default
            // Msg.EndSession gives it.
            if (sessionDuration > 0) {
                endSession.sessionDuration=sessionDuration;
            }

            Msg.Message message=new Msg.Message();//用户请求公共事件
            // Type 2 is paired with the endSession payload.
            message.type=2;
            message.endSession=endSession;
            store.addMessage(message);
            processRequestsPb();
        }catch (Exception e){
        }

    }

    public void sendSessionDurationPb(int sessionDuration) {
        checkState();
        // Only a positive duration produces a message. checkState has already run, though, so an
        // invalid configuration still throws even when nothing would be sent.
        if (sessionDuration > 0) {
          try {
                Msg.SessionDuration duration = new Msg.SessionDuration();
              duration.timestamp=Utils.getTimestamp();//timestamp
              duration.appKey=appKey;//app_key
              duration.requestId=Utils.getRequestId();//请求ID
              duration.dow=Utils.getDayOfWeek();//dow
              duration.hour=Utils.getHour();//hour
              duration.sdkVersion="2.7.6";
              duration.sessionDuration=sessionDuration;//session_duration
              // getStore() returns the same store field, so the location comes from the store this
              // queue writes to.
              duration.location=getStore().getLocation();//location
              duration.tag1=CommonBean.getInstance().getTag1();//tag1
              duration.uniqueId=Utils.getRequestId();//请求ID
              duration.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
              duration.tag2=CommonBean.getInstance().getTag2();//tag2

              Msg.Message message=new Msg.Message();//用户请求公共事件
              // Type 1 is paired with the sessionDuration payload.
              message.type=1;
              message.sessionDuration=duration;
              store.addMessage(message);
              processRequestsPb();
          }catch (Exception e){
          }

        }
    }

    /***发送session location**/
    public void sendSessionLocation(int sessionDuration) {
        checkState();
        // As in sendSessionDurationPb, zero or negative durations queue nothing. This string
        // version also carries the stored location.
        if (sessionDuration > 0) {
            final String data =
                    "app_key=" + appKey +
                            "&timestamp=" + Utils.getTimestamp() +
                            "&hour=" + Utils.getHour() +
                            "&dow=" + Utils.getDayOfWeek()+
                            "&session_duration=" + sessionDuration +
                            "&location=" + getStore().getLocation();

            store.addConnection(data);
            processRequests();
        }
    }

    /***发送自定义事件**/
    public void sendEvents(final String events) {
        checkState();
        // The events text is appended without encoding, so the caller must pass it already in the
        // form the query string needs.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek() +
                        "&events=" + events;
        store.addConnection(data);
        processRequests();
    }

    /***发送自定义事件**/
    public void sendEventsPb(final Msg.BaseEventCommon[] events) {

        checkState();
        try {
            Msg.Events eventsCommon = new Msg.Events();
            eventsCommon.appKey=appKey;//app_key
            eventsCommon.requestId=Utils.getRequestId();//请求ID
            eventsCommon.dow=Utils.getDayOfWeek();//dow
            eventsCommon.hour=Utils.getHour();//hour
            eventsCommon.sdkVersion="2.7.6";
            eventsCommon.timestamp=Utils.getTimestamp();//timestamp
            eventsCommon.tag1=CommonBean.getInstance().getTag1();//tag1
            eventsCommon.uniqueId=Utils.getRequestId();//请求ID
            eventsCommon.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
            eventsCommon.tag2=CommonBean.getInstance().getTag2();//tag2
            // The caller's array is placed in the message as it is.
            eventsCommon.events=events;//自定义事件详细信息

            Msg.Message message=new Msg.Message();//用户请求公共事件
            // Type 6 is paired with the events payload.
            message.type=6;
            message.events=eventsCommon;
            store.addMessage(message);
            processRequestsPb();
        }catch (Exception e){
        }
    }

    /***发送崩溃**/
    public void sendCrash(String error, boolean nonfatal, int nonfatalsessiontime) {
        checkState();
        // The crash parameter is whatever CrashDetails.getCrashData builds from the context and
        // arguments. This method adds only the header fields around it.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&sdk_version=2.7.6" +
                        "&crash=" + CrashDetails.getCrashData(context,error, nonfatal, nonfatalsessiontime);

        store.addConnection(data);
        processRequests();
    }

    /***发送崩溃PB**/
    public void sendCrashPb(String error, boolean nonfatal, int nonfatalsessiontime) {
        checkState();
        // The report type is "crash" unless the error text contains "Application Not Responding",
        // in which case it is "anr". error must be non-null, because contains is called on it
        // before any guard.
        String type="crash";
        if(error.contains("Application Not Responding")){
            type="anr";
        }
        String network="";
        // A failed network lookup is swallowed and network stays "", so a crash report is still
        // built without network information.
        try{
            NetInfors infors=Utils.getNetInfo(DclingCloudAgent.getContext());
            if(infors!=null){
                network=infors.networkName;
            }
        }catch (Exception e){

        }


        // Unlike the other protobuf senders, this method has no try around the build, so an
        // exception from a CrashDetails or DeviceInfo getter reaches the caller and nothing is
        // queued.
        Msg.CrashDetails crashBaseCommon=new Msg.CrashDetails();//事件发生时的公共参数
        crashBaseCommon.error=error;
        crashBaseCommon.type=type;
        // nonfatal is stored as the text "true" or "false".
        crashBaseCommon.nonfatal=Boolean.toString(nonfatal);
        crashBaseCommon.logs= CrashDetails.getLogs();
        crashBaseCommon.deviceId=DeviceInfo.getDeviceId();//androidId
        crashBaseCommon.deviceType=DeviceInfo.getDeviceType();//1-4
        crashBaseCommon.resolution=DeviceInfo.getResolution();//re
        crashBaseCommon.platform=DeviceInfo.getPlatform(DclingCloudAgent.getContext());//平台
        crashBaseCommon.appVersion=DeviceInfo.getAppVersion(DclingCloudAgent.getContext());//app版本号
        crashBaseCommon.manufacturer= CrashDetails.getManufacturer();
        crashBaseCommon.cpu=CrashDetails.getCpu();
        crashBaseCommon.openGl= CrashDetails.getOpenGl(DclingCloudAgent.getContext());
        crashBaseCommon.currentMemory= CrashDetails.getCurrentMemory(DclingCloudAgent.getContext());
        crashBaseCommon.totalMemory= CrashDetails.getTotalMemory(DclingCloudAgent.getContext());
        crashBaseCommon.diskTotal=CrashDetails.getDiskTotal();//磁盘全部内存
        crashBaseCommon.diskFree=CrashDetails.getDiskFree();//磁盘可用内存
        crashBaseCommon.battery=CrashDetails.getBattery(DclingCloudAgent.getContext());
        crashBaseCommon.runTime= CrashDetails.getRunTime();
        crashBaseCommon.orientation=CrashDetails.getOrientation(DclingCloudAgent.getContext());
        crashBaseCommon.root=CrashDetails.getRoot();//root
        crashBaseCommon.ram= CrashDetails.getRam(DclingCloudAgent.getContext());//ram
        crashBaseCommon.soundState= CrashDetails.getSoundState(DclingCloudAgent.getContext());
        crashBaseCommon.rawStacktrace=CrashDetails.getRawStacktrace();//raw_stacktrace
        // The CPU reading gets a percent sign appended; for example, 12 becomes "12%".
        crashBaseCommon.cpuUsage= CrashDetails.getCpuUsage()+"%";
        crashBaseCommon.network=network;//net
        // The session time gets the same "%" suffix; for example, nonfatalsessiontime 30 becomes
        // "30%".
        crashBaseCommon.sessionTime= nonfatalsessiontime+"%";
        crashBaseCommon.stackTrace=CrashDetails.getStackTrace();//异常堆栈的另一种表示,没有处理前的源代码:

        Msg.CrashData crashData = new Msg.CrashData();
        crashData.timestamp=Utils.getTimestamp();//timestamp
        crashData.appKey=appKey;//app_key
        crashData.requestId=Utils.getRequestId();//请求ID
        crashData.hour=Utils.getHour();//hour
        crashData.dow=Utils.getDayOfWeek();//dow
        crashData.sdkVersion="2.7.6";

        crashData.tag1=CommonBean.getInstance().getTag1();//tag1
        crashData.uniqueId=Utils.getRequestId();//请求ID
        crashData.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
        crashData.tag2=CommonBean.getInstance().getTag2();//tag2

        crashData.crashDetails=crashBaseCommon;//异常crash，anr或自定义。

        Msg.Message message=new Msg.Message();//用户请求公共事件
        // Type 5 is paired with crashData. sendBrowserCrashPb uses the same code and sets
        // crashDetails.type and source to "browser".
        message.type=5;
        message.crashData=crashData;

        store.addMessage(message);
        processRequestsPb();

    }

    /***发送崩溃**/
    public void sendCrashDetails(String error, boolean nonfatal, int nonfatalsessiontime,String name, String reason,String frameux,
                                 boolean background, boolean live, String metrics, String run) {
        checkState();
        // Builds the same header as sendCrash but takes the crash text from getCrashDetailData,
        // which also receives the name, reason, frame, background/live flags, metrics and run
        // arguments.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&sdk_version=2.7.6" +
                        "&crash=" + CrashDetails.getCrashDetailData(context,error, nonfatal, nonfatalsessiontime,
                        name, reason, frameux, background, live, metrics, run);

        store.addConnection(data);
        processRequests();
    }
    /***发送http请求统计*****/
    public void sendHttpWebRequestsParam(String params){
        checkState();
        // The HTTP statistics arrive pre-formatted in params and are appended unencoded under the
        // httpWebRequests key.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&httpWebRequests=" + params ;

        store.addConnection(data);
        processRequests();
    }

    /***发送http请求统计$****/
    public void sendHttpRequests(String params){
        checkState();
        // This matches sendHttpWebRequestsParam except that it uses the httpRequests key.
        final String data =
                "app_key=" + appKey +
                        "&timestamp=" + Utils.getTimestamp() +
                        "&hour=" + Utils.getHour() +
                        "&dow=" + Utils.getDayOfWeek()+
                        "&httpRequests=" + params ;
        store.addConnection(data);
        processRequests();
    }

    public void sendNavigationTimingPb(JSONObject structure,JSONArray entry,String urlPage_group, String domain, String urlPage, String urlPath,
                                       String protocol, String host,String urlQueryString, String status, String contentType, String userAgent, String custom) {
        checkState();
        try {
            // A null entry or structure, or an array element that is not a JSON object, throws
            // inside the try, and then nothing is queued.
            int length = entry.length();
            Msg.ResourceItem[] entryList=new  Msg.ResourceItem[length];//String name, float count, int it_count,
            //长度length
            for(int i=0;i<length;i++){//循环遍历JSON数组的方法
                JSONObject json = entry.getJSONObject(i);
                // Missing keys fall back to "" or 0. count is read as a double and narrowed to
                // float, so very precise values lose digits.
                String name = json.optString("name","");
                float count = (float) json.optDouble("count",0);
                int it_count = json.optInt("it_count",0);
                Msg.ResourceItem resourceItem=new Msg.ResourceItem();
                resourceItem.name=name;
                resourceItem.count=count;
                resourceItem.itCount=it_count;
                entryList[i]=resourceItem;
            }

            Msg.NavigationTiming navigationTiming = new Msg.NavigationTiming();
            // The keys are case-sensitive and mix styles ("unload" and "pageTime" in lower camel
            // case, "DNS", "DOM" and "Render" capitalised). Any key that is absent or spelled
            // differently yields 0.
            navigationTiming.unload=structure.optInt("unload",0);
            navigationTiming.dns=structure.optInt("DNS",0);//DNS 域名解析时间 dns lookup time
            navigationTiming.dom=structure.optInt("DOM",0);
            navigationTiming.render=structure.optInt("Render",0);
            navigationTiming.tcp=structure.optInt("TCP",0);
            navigationTiming.first=structure.optInt("First",0);//first byte time
            navigationTiming.resource=structure.optInt("Resource",0);
            navigationTiming.web=structure.optInt("WEB",0);
            navigationTiming.pageTime=structure.optInt("pageTime",0);
            navigationTiming.html=structure.optInt("HTML",0);
            navigationTiming.context=structure.optInt("Context",0);

            Msg.HttpWebRequestsCommon commonInfo = new Msg.HttpWebRequestsCommon();
            commonInfo.urlPageGroup=urlPage_group;
            commonInfo.domain=domain;
            commonInfo.urlPage=urlPage;
            commonInfo.urlPath=urlPath;
            commonInfo.protocol=protocol;
            commonInfo.status=status;
            commonInfo.host=host;
            commonInfo.contentType=contentType;
            commonInfo.userAgent=userAgent;
            commonInfo.urlQueryString=urlQueryString;
            commonInfo.custom=custom;
            // The parsed resource list and the timing block are nested inside the common info,
            // which is then wrapped by the HttpWebRequests header below.
            commonInfo.entryList=entryList;
            commonInfo.navigationTiming=navigationTiming;

            Msg.HttpWebRequests httpWebRequests = new Msg.HttpWebRequests();
            httpWebRequests.appKey=appKey;//app_key
            httpWebRequests.requestId=Utils.getRequestId();//请求ID
            httpWebRequests.dow=Utils.getDayOfWeek();//dow
            httpWebRequests.hour=Utils.getHour();//hour
            httpWebRequests.sdkVersion="2.7.6";
            httpWebRequests.timestamp=Utils.getTimestamp();//timestamp
            httpWebRequests.tag1=CommonBean.getInstance().getTag1();//tag1
            httpWebRequests.uniqueId=Utils.getRequestId();//请求ID
            httpWebRequests.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
            httpWebRequests.tag2=CommonBean.getInstance().getTag2();//tag2

            httpWebRequests.httpWebRequestsCommon=commonInfo;

            Msg.Message message=new Msg.Message();//用户请求公共事件
            // Type 8 is paired with the httpWebRequests payload.
            message.type=8;
            message.httpWebRequests=httpWebRequests;

            store.addMessage(message);
            processRequestsPb();
        }catch (Exception e){
        }
    }

    /**
     * http请求统计
     *****/
    public void sendHttpRequestPb(String urlPage, String referrer, String host, String pathName, String protocol, int isOffice, int isWifi,
                                  long apiStartTime, long apiEndTime, long apiCostTime, int status,
                                  int size, String userAgent, String content, String contentType, String method, String origin, String header, String label, String cnetName, String cnet4g, String cnetWifi) {
        checkState();
        try {
            Msg.HttpCommon commonInfo = new Msg.HttpCommon();

            commonInfo.host=host;
            commonInfo.content=content;
            commonInfo.protocol=protocol;
            commonInfo.apiStartTime=apiStartTime;
            commonInfo.apiEndTime=apiEndTime;
            commonInfo.apiCostTime=apiCostTime;
            commonInfo.userAgent=userAgent;
            commonInfo.referrer=referrer;
            commonInfo.urlPage=urlPage;
            commonInfo.label=label;
            commonInfo.status=status;
            commonInfo.isOffice=isOffice;
            commonInfo.header=header;

            commonInfo.isWifi=isWifi;
            commonInfo.size=size;
            commonInfo.origin=origin;
            commonInfo.pathName=pathName;
            commonInfo.contentType=contentType;
            commonInfo.method=method;

            commonInfo.cnetName= cnetName;
            // The carrier code is always the fixed string "-1", whatever the other carrier
            // arguments hold.
            commonInfo.cnetCode="-1";
            commonInfo.cnet4g=cnet4g;
            commonInfo.cnetWifi=cnetWifi;

            Msg.HttpRequests httpRequests = new Msg.HttpRequests();
            httpRequests.appKey=appKey;//app_key
            httpRequests.requestId=Utils.getRequestId();//请求ID
            httpRequests.dow=Utils.getDayOfWeek();//dow
            httpRequests.hour=Utils.getHour();//hour
            httpRequests.sdkVersion="2.7.6";
            httpRequests.timestamp=Utils.getTimestamp();//timestamp
            httpRequests.httpCommon=commonInfo;
            httpRequests.tag1=CommonBean.getInstance().getTag1();//tag1
            httpRequests.uniqueId=Utils.getRequestId();//请求ID
            httpRequests.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
            // appTag receives the same tag1 value as the tag1 field above.
            httpRequests.appTag=CommonBean.getInstance().getTag1();//tag1
            // extraInfo is read from the agent singleton at the moment the message is built.
            httpRequests.extraInfo= DclingCloudAgent.sharedInstance().extraInfo;
            httpRequests.tag2=CommonBean.getInstance().getTag2();//tag2

            Msg.Message message=new Msg.Message();//用户请求公共事件
            // Type 7 is paired with the httpRequests payload.
            message.type=7;
            message.httpRequests=httpRequests;

            store.addMessage(message);
            processRequestsPb();
        }catch (Exception e){
        }
    }


    /***发送崩溃**/
    public void sendBrowserCrashPb(String error, boolean nonfatal, int nonfatalsessiontime,String urlPage, String siteAlias,String httpReferer,
                                   boolean isOffice, boolean isWifi, String agentUrl, String tags) {
        // Builds the same crash structure as sendCrashPb, but for errors reported from a browser
        // page. It has no try either, so getter failures reach the caller.
        checkState();
        String network="";
        try{
            NetInfors infors=Utils.getNetInfo(DclingCloudAgent.getContext());
            if(infors!=null){
                network=infors.networkName;
            }
        }catch (Exception e){

        }


        Msg.CrashDetails crashBaseCommon=new Msg.CrashDetails();//事件发生时的公共参数
        crashBaseCommon.error=error;
        // The type is fixed at "browser" instead of being chosen from the error text, and source
        // is set to "browser" further down.
        crashBaseCommon.type="browser";
        crashBaseCommon.nonfatal=Boolean.toString(nonfatal);
        crashBaseCommon.logs= CrashDetails.getLogs();
        crashBaseCommon.deviceId=DeviceInfo.getDeviceId();//androidId
        crashBaseCommon.deviceType=DeviceInfo.getDeviceType();//1-4
        crashBaseCommon.resolution=DeviceInfo.getResolution();//re
        crashBaseCommon.platform=DeviceInfo.getPlatform(DclingCloudAgent.getContext());//平台 Android
        crashBaseCommon.appVersion=DeviceInfo.getAppVersion(DclingCloudAgent.getContext());//app版本号
        crashBaseCommon.manufacturer= CrashDetails.getManufacturer();
        crashBaseCommon.cpu=CrashDetails.getCpu();
        // In this variant, openGl carries the caller's tags instead of a device reading.
        crashBaseCommon.openGl= tags;
        crashBaseCommon.currentMemory= CrashDetails.getCurrentMemory(DclingCloudAgent.getContext());
        crashBaseCommon.totalMemory= CrashDetails.getTotalMemory(DclingCloudAgent.getContext());
        crashBaseCommon.diskTotal=CrashDetails.getDiskTotal();//磁盘全部内存
        crashBaseCommon.diskFree=CrashDetails.getDiskFree();//磁盘可用内存
        crashBaseCommon.battery=CrashDetails.getBattery(DclingCloudAgent.getContext());
        crashBaseCommon.runTime= CrashDetails.getRunTime();
        crashBaseCommon.orientation=CrashDetails.getOrientation(DclingCloudAgent.getContext());
        crashBaseCommon.root=CrashDetails.getRoot();//root
        // ram carries isOffice as "true" or "false", and rawStacktrace below carries isWifi the
        // same way.
        crashBaseCommon.ram= Boolean.toString(isOffice);;
        crashBaseCommon.soundState= CrashDetails.getSoundState(DclingCloudAgent.getContext());
        crashBaseCommon.rawStacktrace=Boolean.toString(isWifi);
        crashBaseCommon.cpuUsage= CrashDetails.getCpuUsage()+"%";
        crashBaseCommon.network=network;//net
        crashBaseCommon.sessionTime= nonfatalsessiontime+"%";
        // These page-level fields are set only in the browser variant; sendCrashPb leaves them
        // unset.
        crashBaseCommon.source="browser";
        crashBaseCommon.urlPage=urlPage;
        crashBaseCommon.siteAlias=siteAlias;
        crashBaseCommon.httpReferer=httpReferer;
        crashBaseCommon.agentUrl=agentUrl;

        crashBaseCommon.stackTrace=CrashDetails.getStackTrace();//异常堆栈的另一种表示,没有处理前的源代码:

        Msg.CrashData crashData = new Msg.CrashData();
        crashData.timestamp=Utils.getTimestamp();//timestamp
        crashData.appKey=appKey;//app_key
        crashData.requestId=Utils.getRequestId();//请求ID
        crashData.hour=Utils.getHour();//hour
        crashData.dow=Utils.getDayOfWeek();//dow
        crashData.sdkVersion="2.7.6";

        crashData.tag1=CommonBean.getInstance().getTag1();//tag1
        crashData.uniqueId=Utils.getRequestId();//请求ID
        crashData.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
        crashData.tag2=CommonBean.getInstance().getTag2();//tag2

        crashData.crashDetails=crashBaseCommon;//异常crash，anr或自定义。

        Msg.Message message=new Msg.Message();//用户请求公共事件
        message.type=5;
        message.crashData=crashData;

        store.addMessage(message);
        processRequestsPb();

    }

    /**
     * Returns the same store instance that the send methods append to.
     */
    public lingAgentStore getStore() {
        return store;
    }

    /***发送user信息**/
    public void sendUserInfo() {

        // The protobuf flag chooses the path. The protobuf branch runs its own checkState, so both
        // branches validate before building.
        if(CommonBean.getInstance().isProtobuf()){
            sendUserInfoPb();
        }else{
            checkState();
            String userdata = UserData.getDataForRequest();
            // An empty user-data string sends nothing. Otherwise it is appended directly after dow
            // with no separator, so it must begin with its own "&" to form separate parameters.
            if(!userdata.equals("")) {
                final String data =
                        "app_key=" + appKey +
                                "&timestamp=" + Utils.getTimestamp() +
                                "&hour=" + Utils.getHour() +
                                "&dow=" + Utils.getDayOfWeek() +
                                userdata;
                store.addConnection(data);
                processRequests();
            }
        }
    }

    /***发送user信息**/
    public void sendUserInfoPb() {
        checkState();
        // The request string is used only to test whether any user data exists; the message fields
        // are read from the UserData statics below.
        String userData=UserData.getDataForRequest();//get方式传参
        if(!userData.equals("")) {
            try{

                Msg.UserDetail userDetail = new Msg.UserDetail();
                userDetail.name=UserData.name;
                userDetail.username=UserData.username;
                userDetail.email=UserData.email;
                userDetail.organization=UserData.organization;
                userDetail.phone=UserData.phone;
                userDetail.picture=UserData.picture;
                userDetail.picturePath=UserData.picturePath;
                userDetail.gender=UserData.gender;
                // birthYear is turned into text by concatenation; for example, 1990 becomes
                // "1990".
                userDetail.birthYear=UserData.birthYear+"";
                userDetail.custom=UserData.custom;

                Msg.UserData userDataPb = new Msg.UserData();
                userDataPb.timestamp=Utils.getTimestamp();//timestamp
                userDataPb.appKey=appKey;//app_key
                userDataPb.requestId=Utils.getRequestId();//请求ID
                userDataPb.hour=Utils.getHour();//hour
                userDataPb.dow=Utils.getDayOfWeek();//dow
                userDataPb.userDetail=userDetail;
                userDataPb.tag1=CommonBean.getInstance().getTag1();//tag1
                userDataPb.uniqueId=Utils.getRequestId();//请求ID
                userDataPb.createDate= DclingCloudAgent.sharedInstance().getCreateDate();//创建日期
                userDataPb.tag2=CommonBean.getInstance().getTag2();//tag2

                Msg.Message message=new Msg.Message();//用户请求公共事件
                // Type 3 is paired with the userData payload.
                message.type=3;
                message.userData=userDataPb;
                store.addMessage(message);
                processRequestsPb();
            }catch (Exception e){
            }
        }
    }

    /**
     * Submits an upload job only when string requests are waiting and no job, of either kind, is
     * still running. If one is running, the new entry stays in the store until a later send calls
     * this again.
     */
    void processRequests() {
        if (!store.isEmptyConnections() && (pendingFuture == null || pendingFuture.isDone())) {
            ensureExecutor();
            // Each job gets a fresh request id and the current serverUrl, store and sslContext.
            pendingFuture = executor.submit(new ConnectionProcessor(serverUrl, store, Utils.getRequestId(), sslContext));
        }
    }

    /**
     * Works like processRequests for protobuf messages. Because pendingFuture is shared, an
     * unfinished string upload also blocks a protobuf submission, and the reverse.
     */
    void processRequestsPb() {
        if (!store.isEmptyMessages() && (pendingFuture == null || pendingFuture.isDone())) {
            ensureExecutor();
            pendingFuture = executor.submit(new ConnectionProcessorPB(serverUrl, store, Utils.getRequestId(), sslContext));
        }
    }


}
