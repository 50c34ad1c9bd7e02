/*
 * Keeps one shared instance that configures the Hyphenate IM client, logs in, and turns incoming
 * chat text into meeting invitations or room-system dial-outs. initIM must run first: it stores
 * the contexts and builds the EMOptions that EMClient.init consumes, and the login callback later
 * reads those contexts. After a successful login, one message listener parses each text message as
 * JSON, drops stale ones by their SendTime, and sends Action 3 requests to the Zoom SDK to call
 * SIP devices, while other parsed invites go to the caller's ImMessageListener. Connection changes
 * are forwarded to the caller's ImConnectionListener, and logoutIm ends the session.
 */
package com.chinamobile.ysx.iminterface;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mfastjson.JSON;
import com.alibaba.mfastjson.JSONObject;
import com.chinamobile.ysx.auther.SipDeviceInfo;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.push.EMPushConfig;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.push.PushListener;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.zoom.sdk.InviteRoomSystemHelper;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.RoomSystemDevice;
import us.zoom.sdk.ZoomSDK;

/**
 * Description: 环信sdk 注册缓存监听等管理
 */
public class IMSdkUtil {
    /**
     * Created lazily by getInstance; the contexts and listener below belong to this one shared
     * object.
     */
    private static IMSdkUtil instance;
    /**
     * Both contexts are null until initIM runs; the first login success passes context to
     * isMainProcess and appContext to the HMS helper, so logging in before initIM fails with a
     * NullPointerException inside that callback.
     */
    private Context context;
    private Application appContext;


    /**
     * Built on the first successful login only and reused afterwards, so later logins remove and
     * re-add this same object instead of stacking new listeners.
     */
    EMMessageListener msgListener;

    /**
     * Being synchronized makes concurrent first calls agree on a single instance.
     */
    public static synchronized IMSdkUtil getInstance() {
        if(instance==null) {
            instance = new IMSdkUtil();
        }
        return instance;
    }

    //初始化环信SDK
    public void initIM(Application appContext, Context context, IMOflineLinePushConfig config, IMServer server){
        this.context=context;
        this.appContext = appContext;
        EMOptions options = new EMOptions();
        // Push is configured only when both the FCM sender id and the Mi push key are non-empty;
        // the Mi app id is not checked. config must be non-null, since it is dereferenced here.
        if(!TextUtils.isEmpty(config.getSENDERID()) && !TextUtils.isEmpty(config.getMI_PUSH_APP_KEY())){
            //包含初始化环信推送
            EMPushConfig.Builder builder = new EMPushConfig.Builder(context);
            builder.enableVivoPush()
                    .enableMiPush(config.getMI_PUSH_APPID(), config.getMI_PUSH_APP_KEY())
                    .enableHWPush()
                    .enableFCM(config.getSENDERID());
            options.setPushConfig(builder.build());
        }
        //初始化环信私有服务器SDK参数
        if(server!=null){
            // With a private server, DNS lookup is turned off and each address is set explicitly.
            // parseInt throws NumberFormatException for a non-numeric port such as an empty
            // string, and initIM does not catch it, so EMClient is then never initialised.
            options.enableDNSConfig(false);
            options.setIMServer(server.getChatServer());
            options.setImPort(Integer.parseInt(server.getChatPort()));
            options.setRestServer(server.getRestServer());
            options.setAppKey(server.getAppKey());
        }
        // 关闭自动登录
        options.setAcceptInvitationAlways(false);
        // Without auto-login, every session needs an explicit loginHuanXin call after init.
        options.setAutoLogin(false);

        // Must follow every option above, because the options object is handed over at this point.
        EMClient.getInstance().init(context, options);
        EMClient.getInstance().setDebugMode(true);
    }

    /**
     * 判断程序入口是否为主进程
     *
     * @param context 入口 Activity 的 context
     * @return 当前进程是否为主进程
     */
    public boolean isMainProcess(Context context) {
        // Looks up this pid among the running processes and compares its process name with the
        // package name; a secondary process named like package:remote fails the match, and a pid
        // absent from the list returns false.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
            if (runningAppProcess.pid == pid) {
                return context.getApplicationInfo().packageName.equals(runningAppProcess.processName);
            }
        }
        return false;
    }


    //登录环信，登录成功后注册消息与连接监听器
    public void loginHuanXin(String hxID,String hxPwd,final ImConnectionListener imConnectionListener,final ImMessageListener imMessageListener){

        //用户登录
        try {
            // Only exceptions thrown synchronously by login reach the catch below; asynchronous
            // failures arrive in onError.
            EMClient.getInstance().login(hxID,hxPwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Listener creation and push setup therefore happen once per instance, on the
                    // first successful login, not on each re-login.
                    if(msgListener == null){
                        msgListener = new EMMessageListener() {

                            @Override
                            public void onMessageReceived(List<EMMessage> msgs) {
                                // Each message is handled on its own; non-text bodies and empty
                                // text are skipped before any parsing.
                                if (msgs != null && msgs.size() > 0) {
                                    for(int i=0;i<msgs.size();i++) {
                                        EMMessage rawMessage = msgs.get(i);
                                        if (rawMessage != null) {
                                            if (!(rawMessage.getBody() instanceof EMTextMessageBody)) {
                                                continue;
                                            }
                                            EMTextMessageBody messageBody = (EMTextMessageBody) rawMessage.getBody();
                                            String content = messageBody.getMessage();
                                            Log.e("messagereceive", content);
                                            if(TextUtils.isEmpty(content)){
                                                continue;
                                            }
                                            // Freshness filter: SendTime is formatted and checked
                                            // by TimeUtil, and a message judged not to be a
                                            // current notification is dropped. If the text is not
                                            // JSON or lacks SendTime, the JSONException is only
                                            // printed and the message still goes on to parsing, so
                                            // it is not dropped here.
                                            try {
                                                org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                                                String str =  jsonObject.getString("SendTime");
                                                String time = TimeUtil.formatTime(str);
                                                if(!TimeUtil.isHuanxinImNotify(time)){
                                                    continue;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // Null means fastjson could not parse the content, so
                                            // the message is ignored.
                                            InviteMeeting inviteMeeting = parseInviteMeetingInfo(content);
                                            if(inviteMeeting == null){
                                                continue;
                                            }
                                            // Action 3 is a room-system call request: the device
                                            // list is parsed from the same text and each device is
                                            // dialled through callDevice. Any other Action,
                                            // including -1 when the key is missing, goes to the
                                            // caller's message listener.
                                            if(inviteMeeting.getAction()==3){
                                                List<SipDeviceInfo> devices = parseSipInfo(content);
                                                // A missing Devices array yields an empty list and a
                                                // parse failure yields null; both skip the message.
                                                if((devices == null) || (devices.size()==0)){
                                                    continue;
                                                }
                                                for(int j =0;j<devices.size();j++){
                                                    callDevice(devices.get(j));
                                                }
                                            } else {
                                                //消息通知处理
                                                imMessageListener.onMeassageReceived(inviteMeeting);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCmdMessageReceived(List<EMMessage> messages) {}

                            @Override
                            public void onMessageRead(List<EMMessage> messages) {}

                            @Override
                            public void onMessageDelivered(List<EMMessage> message) {}

                            @Override
                            public void onMessageRecalled(List<EMMessage> messages) {}

                            @Override
                            public void onMessageChanged(EMMessage message, Object change) {}
                        };

                        // The HMS agent and the push error logger are set up only in the main
                        // process, as judged by isMainProcess.
                        if(isMainProcess(context)){
                            HMSPushHelper.getInstance().initHMSAgent(appContext);
                            EMPushHelper.getInstance().setPushListener(new PushListener() {
                                @Override
                                public void onError(EMPushType pushType, long errorCode) {
                                    EMLog.e("PushClient", "Push client occur a error: " + pushType + " - " + errorCode);
                                }
                            });
                        }
                    }

                    //load所有的群组
                    EMClient.getInstance().groupManager().loadAllGroups();
                    //load所有会话
                    EMClient.getInstance().chatManager().loadAllConversations();

                    // Removing before adding keeps a single registration when login succeeds again
                    // with the same listener object.
                    EMClient.getInstance().chatManager().removeMessageListener(msgListener);
                    EMClient.getInstance().chatManager().addMessageListener(msgListener);
                    // 添加连接监听
                    EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
                        @Override
                        public void onConnected() {
                            // Connection events are forwarded unchanged to the listener passed to
                            // this login call.
                            imConnectionListener.onConnected();
                        }

                        @Override
                        public void onDisconnected(int error) {
                            imConnectionListener.onDisconnected(error);
                        }
                    });
                }
                @Override
                public void onProgress(int progress, String status) {}

                @Override
                public void onError(int code, String e) {
                    // Login failure is only logged; neither listener passed in is told.
                    Log.e("IM   onError","=="+e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析邀请内容
     */
    private InviteMeeting parseInviteMeetingInfo(String message){
        // Reads each field only if its key is present, else falls back to a default: false for
        // booleans, an empty string for text, 0 for MeetingNo, -1 for Action and AnswerCode. For
        // example {"Action":3,"MeetingNo":123} gives Action 3, MeetingNo 123 and an empty Topic.
        if(TextUtils.isEmpty(message)){
            return null;
        }
        try{
            JSONObject jsonObject = JSON.parseObject(message);
            if(jsonObject == null){
                return null;
            }
            boolean isMeetingEnd = jsonObject.containsKey("IsMeetingEnd")?jsonObject.getBoolean("IsMeetingEnd"):false;
            String OwnerId = jsonObject.containsKey("OwnerId")? jsonObject.getString("OwnerId"):"";
            String UTCSendTime = jsonObject.containsKey("UTCSendTime")? jsonObject.getString("UTCSendTime"):"";
            long MeetingNo  = jsonObject.containsKey("MeetingNo")? jsonObject.getLongValue("MeetingNo"):0L;
            String MeetingId  = jsonObject.containsKey("MeetingId")? jsonObject.getString("MeetingId"):"";
            int Action = jsonObject.containsKey("Action")? jsonObject.getIntValue("Action"):-1;
            String Topic = jsonObject.containsKey("Topic")? jsonObject.getString("Topic"):"";
            String Id = jsonObject.containsKey("Id")? jsonObject.getString("Id"):"";
            String StartTime = jsonObject.containsKey("StartTime")? jsonObject.getString("StartTime"):"";
            int MeetingType = jsonObject.containsKey("MeetingNo")? jsonObject.getIntValue("MeetingType"):0;
            String SendTime = jsonObject.containsKey("SendTime")? jsonObject.getString("SendTime"):"";
            String UserName = jsonObject.containsKey("UserName")? jsonObject.getString("UserName"):"";
            String HeadPath = jsonObject.containsKey("HeadPath")? jsonObject.getString("HeadPath"):"";
            boolean DisableAudio = jsonObject.containsKey("DisableAudio")? jsonObject.getBoolean("DisableAudio"):false;
            boolean DisableVideo = jsonObject.containsKey("DisableVideo")? jsonObject.getBoolean("DisableVideo"):false;
            int AnswerCode = jsonObject.containsKey("AnswerCode")? jsonObject.getInteger("AnswerCode"):-1;
            String Mobile = jsonObject.containsKey("Mobile")? jsonObject.getString("Mobile"):"";
            InviteMeeting inviteMeeting = new InviteMeeting();
            inviteMeeting.setMeetingEnd(isMeetingEnd);
            inviteMeeting.setOwnerId(OwnerId);
            inviteMeeting.setUTCSendTime(UTCSendTime);
            inviteMeeting.setAction(Action);
            inviteMeeting.setIds(Id);
            inviteMeeting.setMeetingId(MeetingId);
            inviteMeeting.setMeetingNo(MeetingNo);
            inviteMeeting.setMeetingType(MeetingType);
            inviteMeeting.setStartTime(StartTime);
            inviteMeeting.setTopic(Topic);
            inviteMeeting.setSendTime(SendTime);
            inviteMeeting.setUserName(UserName);
            inviteMeeting.setHeadPath(HeadPath);
            inviteMeeting.setDisableAudio(DisableAudio);
            inviteMeeting.setDisableVideo(DisableVideo);
            inviteMeeting.setAnswerCode(AnswerCode);
            inviteMeeting.setMobile(Mobile);
            return inviteMeeting;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析SIP设备呼叫邀请内容
     */
    private List<SipDeviceInfo> parseSipInfo(String message){
        if(TextUtils.isEmpty(message)){
            return null;
        }
        try{
            // Uses org.json rather than fastjson; MeetingNo and SendTime from the root are copied
            // into every device entry. For {"MeetingNo":123,"Devices":[{"DeviceType":1}]} the
            // result is one device with MeetingNo 123, DeviceType 1, and empty IP, name and
            // SendTime.
            org.json.JSONObject rootObject = new org.json.JSONObject(message);
            List<SipDeviceInfo> sipDeviceInfos = new ArrayList<>();
            long MeetingNo = rootObject.has("MeetingNo")?rootObject.getLong("MeetingNo"):0;
            String SendTime = rootObject.has("SendTime")?rootObject.getString("SendTime"):"";
            if( rootObject.has("Devices")) {
                JSONArray devicesArray  = rootObject.getJSONArray("Devices");
                if(devicesArray!=null){
                    for(int i=0;i<devicesArray.length();i++){
                        // getJSONObject throws if an element is not an object, and the catch below
                        // then discards the whole list, not just that entry.
                        org.json.JSONObject deviceObject = devicesArray.getJSONObject(i);
                        if(deviceObject!=null){
                            String DeviceName = deviceObject.has("DeviceName")?deviceObject.getString("DeviceName"):"";
                            int DeviceType = deviceObject.has("DeviceType")?deviceObject.getInt("DeviceType"):0;
                            String IP = deviceObject.has("IP")?deviceObject.getString("IP"):"";
                            SipDeviceInfo sipDeviceInfo = new SipDeviceInfo();
                            sipDeviceInfo.setMeetingNo(MeetingNo);
                            sipDeviceInfo.setSendTime(SendTime);
                            sipDeviceInfo.setDeviceType(DeviceType);
                            sipDeviceInfo.setIp(IP);
                            sipDeviceInfo.setDeviceName(DeviceName);
                            sipDeviceInfos.add(sipDeviceInfo);
                        }
                    }
                }
            }
            return sipDeviceInfos;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Dials a room-system device only when the Zoom meeting service exists, reports being in a
     * meeting, and its current meeting number equals the device's MeetingNo; otherwise it returns
     * without a call.
     */
    private void callDevice(SipDeviceInfo sipDeviceInfo){
        if(sipDeviceInfo == null){
            return;
        }
        ZoomSDK.getInstance().isInitialized();
        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
        if(null == meetingService) {
            return;
        }

        MeetingStatus status = meetingService.getMeetingStatus();
        long number = meetingService.getCurrentRtcMeetingNumber();
        // Example: a request for meeting 123 while the app is in meeting 456, or in no meeting at
        // all, places no call.
        if((status == MeetingStatus.MEETING_STATUS_INMEETING)&&(number ==sipDeviceInfo.getMeetingNo())){
            InviteRoomSystemHelper helper = meetingService.getInviteRoomSystemHelper();
            String ip = sipDeviceInfo.getIp();
            int type = sipDeviceInfo.getDeviceType();
            RoomSystemDevice roomSystemDevice = new RoomSystemDevice();
            roomSystemDevice.setIp(ip);
            roomSystemDevice.setDeviceType(type);
            helper.callOutRoomSystem(roomSystemDevice);
        }
    }


    //登出im
    public void logoutIm(){
        // Both callbacks are empty, so the caller gets no signal whether logout succeeded or
        // failed.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String error) {}
        });
    }
}
