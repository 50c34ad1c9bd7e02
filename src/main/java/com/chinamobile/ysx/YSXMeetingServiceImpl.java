/*
 * Connects an app-facing meeting interface to the Zoom Android SDK meeting service and reports
 * what happens in each meeting to a backend over HTTP. Start, join and instant-meeting calls check
 * their input and may query trial time left or a participant limit. They then call the SDK,
 * posting the call to the Activity's UI thread on the asynchronous paths, and report the SDK
 * result through a YSXMessageListener. SDK status events arrive in onMeetingStatusChanged, which
 * records the meeting identity, posts status and invite updates, starts the trial countdown and
 * forwards a mapped status to registered listeners. The remaining methods either wrap one SDK call
 * or post a form to a REST endpoint and parse the reply into a bean. A start or join method must
 * set meetingTy before the SDK reports the in-meeting status, because that handler reads it.
 */
package com.chinamobile.ysx;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mfastjson.JSON;
import com.alibaba.mfastjson.JSONArray;
import com.alibaba.mfastjson.JSONObject;
import com.alibaba.mfastjson.TypeReference;
import com.chinamobile.ysx.auther.bean.YSXUser;
import com.chinamobile.ysx.bean.InmeetingLimit;
import com.chinamobile.ysx.bean.Result;
import com.chinamobile.ysx.bean.ScheduledMeetingInfo;
import com.chinamobile.ysx.bean.YSXMeetingInfo;
import com.chinamobile.ysx.bean.YSXMeetingInfoSimple;
import com.chinamobile.ysx.bean.YSXMeetingList;
import com.chinamobile.ysx.okhttp.Call;
import com.chinamobile.ysx.okhttp.Callback;
import com.chinamobile.ysx.okhttp.HttpLoggingInterceptor;
import com.chinamobile.ysx.okhttp.MediaType;
import com.chinamobile.ysx.okhttp.OkHttpClient;
import com.chinamobile.ysx.okhttp.Request;
import com.chinamobile.ysx.okhttp.RequestBody;
import com.chinamobile.ysx.okhttp.Response;
import com.chinamobile.ysx.responselistener.ResponseListenerCommon;
import com.chinamobile.ysx.utils.AppUtil;
import com.chinamobile.ysx.utils.OkHttpManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;
import us.zoom.sdk.DialOutStatusListener;
import us.zoom.sdk.InMeetingService;
import us.zoom.sdk.InMeetingUserInfo;
import us.zoom.sdk.InstantMeetingOptions;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.StartMeetingOptions;
import us.zoom.sdk.StartMeetingParams4APIUser;
import us.zoom.sdk.StartMeetingParams4NormalUser;
import us.zoom.sdk.StartMeetingParamsWithoutLogin;
import us.zoom.sdk.ZoomSDK;

/**
 * Registered with the SDK both as the meeting-status listener and as the dial-out listener. One
 * instance keeps the current meeting's state in plain fields, while the user id, UUID and trial
 * timestamps are static and so shared by every instance.
 */
public class YSXMeetingServiceImpl implements YSXMeetingService, MeetingServiceListener, DialOutStatusListener {

    private final static String TAG = YSXMeetingServiceImpl.class.getName();
    /**
     * The three values meetingTy can take: instant meetings, startMeeting/startMeetingWithParams,
     * and joinMeetingWithParams set them in that order, and onMeetingStatusChanged branches on
     * them.
     */
    private final String INSTANCEMEETING = "instance";
    private final String STARTMEETING = "start";
    private final String JOINMEETING = "join";
    /**
     * Participants, agenda and topic given to startInstantMeeting, kept until the in-meeting
     * status arrives, when createInstanceMeeting sends them to the server.
     */
    String participants;
    String Agenda;
    String topic;
    /**
     * Kind of call that last started or joined a meeting, one of the three constants above; it
     * stays null until such a call runs, and onMeetingStatusChanged compares it with equals.
     */
    String meetingTy;
    /**
     * Wall-clock milliseconds when the SDK last reported the in-meeting status; the
     * instant-meeting participant listener subtracts it to learn how much trial time has already
     * gone.
     */
    public static long trailInstantMeetingStartMillis;
    /**
     * Built on the first countdown call and reused afterwards; a disconnecting status cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Listener of the most recent start or join call, replaced by each such call; it receives the
     * SDK return codes as well as the local codes 601 to 604.
     */
    YSXMessageListener ysxMessageListener;
    /**
     * Single slot for the dial-out listener; onDialOutStatusChanged forwards every SDK dial-out
     * status to whatever is stored here.
     */
    YSXDialOutStatusListener zmDialOutStatusListener;
    YSXSdk mYsxSDK = null;
    Handler handler = new Handler();
    /**
     * This client's in-meeting user id, read from the SDK when the meeting is entered and reset to
     * 0 on failure or disconnect before the server is told.
     */
    public static long myInmeetingUserId;
    /**
     * Request maps created on first use and then reused; each send overwrites every key it posts,
     * so no value from an earlier request is carried over.
     */
    private HashMap<String, Object> notifyMap;
    private HashMap<String, Object> creatInstanceMap;
    private HashMap<String, Object> postInviteMap;
    /**
     * RTC meeting id of the current meeting, set when the in-meeting status arrives. Until then
     * the join and leave handlers registered in the constructor send nothing, and the server
     * payloads turn a null into an empty string.
     */
    public static String MeetingUUID;
    /**
     * 定义Listerner
     */
    ListenerList ysxMeetingServiceListener = new ListenerList();
    /**
     * Meeting type passed to startMeeting, startMeetingWithParams or joinMeetingWithParams; on a
     * join, 1 selects the invited path, and the value is sent as MeetingType in the status and
     * user reports.
     */
    int meetingType;

    /**
     * Registers two sets of SDK callbacks: an in-meeting listener that reports the participant
     * list on every join or leave, and this object as the meeting-status listener. The status
     * listener is added only when the SDK is already initialized, so an instance built earlier
     * never receives status events.
     */
    public YSXMeetingServiceImpl(YSXSdk ysxSdk) {
        this.mYsxSDK = ysxSdk;
        final InMeetingService inMeetingService = ZoomSDK.getInstance().getInMeetingService();
        inMeetingService.addListener(new AbsInmeetingServiceListener() {
            @Override
            public void onMeetingUserJoin(List<Long> lstUserId) {
                super.onMeetingUserJoin(lstUserId);
                // The whole current user list is sent rather than lstUserId, so the server
                // receives every participant's state on each join.
                if (TextUtils.isEmpty(MeetingUUID)) return;
                notifyUserStatusChange(inMeetingService.getInMeetingUserList(), true);
            }

            @Override
            public void onMeetingUserLeave(List<Long> lstUserId) {
                super.onMeetingUserLeave(lstUserId);
                if (TextUtils.isEmpty(MeetingUUID)) return;
                // On a leave the same full list is sent, with IsInMeeting false on every entry.
                notifyUserStatusChange(inMeetingService.getInMeetingUserList(), false);
            }
        });

        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.addListener(this);
        }
    }


    /**
     * Copies each display flag from the app options into SDK instant-meeting options; null options
     * give the defaults of a fresh InstantMeetingOptions.
     */
    private InstantMeetingOptions getInstantMeetingOpts(YSXInstantMeetingOptions options) {
        InstantMeetingOptions opts = new InstantMeetingOptions();
        if (null != options) {
            opts.no_driving_mode = options.no_driving_mode;
            opts.no_invite = options.no_invite;
            opts.no_meeting_end_message = options.no_meeting_end_message;
            opts.no_meeting_error_message = options.no_meeting_error_message;
            opts.no_titlebar = options.no_titlebar;
            opts.no_bottom_toolbar = options.no_bottom_toolbar;
            opts.no_dial_in_via_phone = options.no_dial_in_via_phone;
            opts.no_dial_out_to_phone = options.no_dial_out_to_phone;
            opts.no_disconnect_audio = options.no_disconnect_audio;
            opts.no_share = options.no_share;
            opts.no_video = options.no_video;
            opts.invite_options = options.invite_options;
            opts.meeting_views_options = options.meeting_views_options;
            opts.participant_id = options.participant_id;
            opts.custom_meeting_id = options.custom_meeting_id;
        }
        return opts;
    }

    /**
     * Builds instant-meeting options from start options. Unlike the copy above, it forces
     * no_driving_mode to true and leaves phone dial-in and dial-out enabled, whatever the caller
     * set.
     */
    private InstantMeetingOptions getInstantMeetingOptsFromStartOptions(YSXStartMeetingOptions options) {
        InstantMeetingOptions opts = new InstantMeetingOptions();
        if (null != options) {
            opts.no_driving_mode = true;
            opts.no_invite = options.no_invite;
            opts.no_meeting_end_message = options.no_meeting_end_message;
            opts.no_meeting_error_message = options.no_meeting_error_message;
            opts.no_titlebar = options.no_titlebar;
            opts.no_bottom_toolbar = options.no_bottom_toolbar;
            opts.no_dial_in_via_phone = false;
            opts.no_dial_out_to_phone = false;
            opts.no_disconnect_audio = options.no_disconnect_audio;
            opts.no_share = options.no_share;
            opts.no_video = options.no_video;
            opts.invite_options = options.invite_options;
            opts.meeting_views_options = options.meeting_views_options;
            opts.participant_id = options.participant_id;
            opts.custom_meeting_id = options.custom_meeting_id;
        }
        return opts;
    }

    /**
     * Used by every start path. It forces the same values as above, with driving mode off and
     * dial-in and dial-out enabled, and also copies the audio flag; null options give SDK
     * defaults.
     */
    private StartMeetingOptions getStartMeetingOpts(YSXStartMeetingOptions options) {
        StartMeetingOptions opts = new StartMeetingOptions();
        if (null != options) {
            opts.no_driving_mode = true;
            opts.no_invite = options.no_invite;
            opts.no_meeting_end_message = options.no_meeting_end_message;
            opts.no_meeting_error_message = options.no_meeting_error_message;
            opts.no_titlebar = options.no_titlebar;
            opts.no_bottom_toolbar = options.no_bottom_toolbar;
            opts.no_dial_in_via_phone = false;
            opts.no_dial_out_to_phone = false;
            opts.no_disconnect_audio = options.no_disconnect_audio;
            opts.no_share = options.no_share;
            opts.no_video = options.no_video;
            opts.invite_options = options.invite_options;
            opts.meeting_views_options = options.meeting_views_options;
            opts.participant_id = options.participant_id;
            opts.custom_meeting_id = options.custom_meeting_id;
            opts.no_audio = options.no_audio;
        }
        return opts;
    }

    /**
     * For joins the caller's driving-mode flag is kept, but dial-in and dial-out are still forced
     * on. The audio flag and the webinar token are passed through.
     */
    private JoinMeetingOptions getJoinMeetingOptions(YSXJoinMeetingOptions options) {
        JoinMeetingOptions opts = new JoinMeetingOptions();

        if (null != options) {
            opts.no_driving_mode = options.no_driving_mode;
            opts.no_invite = options.no_invite;
            opts.no_meeting_end_message = options.no_meeting_end_message;
            opts.no_meeting_error_message = options.no_meeting_error_message;
            opts.no_titlebar = options.no_titlebar;
            opts.no_bottom_toolbar = options.no_bottom_toolbar;
            opts.no_dial_in_via_phone = false;
            opts.no_dial_out_to_phone = false;
            opts.no_disconnect_audio = options.no_disconnect_audio;
            opts.no_share = options.no_share;
            opts.no_video = options.no_video;
            opts.invite_options = options.invite_options;
            opts.meeting_views_options = options.meeting_views_options;
            opts.participant_id = options.participant_id;
            opts.custom_meeting_id = options.custom_meeting_id;
            opts.no_audio = options.no_audio;
            opts.webinar_token = options.webinar_token;
        }
        return opts;
    }

    /**
     * Returns null unless params is the API-user type; the start paths test instanceof before
     * calling, so there they always get a filled object.
     */
    private StartMeetingParams4APIUser getStartMeetingParams4APIUser(YSXStartMeetingParams params) {
        if (params instanceof YSXStartMeetingParams4APIUser) {
            YSXStartMeetingParams4APIUser apiUser = (YSXStartMeetingParams4APIUser) params;
            StartMeetingParams4APIUser startParams = new StartMeetingParams4APIUser();
            startParams.meetingNo = params.meetingNo;
            startParams.vanityID = params.vanityID;
            startParams.displayName = apiUser.displayName;
            startParams.userId = apiUser.userId;
            startParams.zoomToken = apiUser.zoomToken;
            return startParams;
        } else {
            return null;
        }
    }

    /**
     * Copies only the meeting number and vanity id, so any subtype fields are dropped; null params
     * throws on the first field read.
     */
    private StartMeetingParams4NormalUser getStartMeetingParamsNormalUser(YSXStartMeetingParams params) {
        StartMeetingParams4NormalUser startParams = new StartMeetingParams4NormalUser();
        startParams.meetingNo = params.meetingNo;
        startParams.vanityID = params.vanityID;
        return startParams;
    }

    /**
     * Carries the user id, user type and both tokens of the without-login type; any other type
     * yields null.
     */
    private StartMeetingParamsWithoutLogin getStartMeetingParamsWithoutLogin(YSXStartMeetingParams params) {
        if (params instanceof YSXStartMeetingParamsWithoutLogin) {
            YSXStartMeetingParamsWithoutLogin withoutLogin = (YSXStartMeetingParamsWithoutLogin) params;
            StartMeetingParamsWithoutLogin startParams = new StartMeetingParamsWithoutLogin();
            startParams.meetingNo = params.meetingNo;
            startParams.vanityID = params.vanityID;
            startParams.displayName = withoutLogin.displayName;
            startParams.userId = withoutLogin.userId;
            startParams.userType = withoutLogin.userType;
            startParams.zoomAccessToken = withoutLogin.zoomAccessToken;
            startParams.zoomToken = withoutLogin.zoomToken;
            return startParams;
        } else {
            return null;
        }
    }

    /**
     * Every SDK wrapper below goes through this method. Before ZoomSDK is initialized it returns
     * null, and the wrapper falls back to false, 0, an empty string or null.
     */
    private MeetingService getMeetingService() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            return zoomSDK.getMeetingService();
        } else {
            return null;
        }
    }

    /**
     * Maps SDK states one to one; any state without an entry here, including a null status,
     * becomes MEETING_STATUS_UNKNOWN.
     */
    private YSXMeetingStatus transferMeetingStatus(MeetingStatus status) {
        if (MeetingStatus.MEETING_STATUS_IDLE == status) {
            return YSXMeetingStatus.MEETING_STATUS_IDLE;
        } else if (MeetingStatus.MEETING_STATUS_CONNECTING == status) {
            return YSXMeetingStatus.MEETING_STATUS_CONNECTING;
        } else if (MeetingStatus.MEETING_STATUS_WAITINGFORHOST == status) {
            return YSXMeetingStatus.MEETING_STATUS_WAITINGFORHOST;
        } else if (MeetingStatus.MEETING_STATUS_INMEETING == status) {
            return YSXMeetingStatus.MEETING_STATUS_INMEETING;
        } else if (MeetingStatus.MEETING_STATUS_DISCONNECTING == status) {
            return YSXMeetingStatus.MEETING_STATUS_DISCONNECTING;
        } else if (MeetingStatus.MEETING_STATUS_RECONNECTING == status) {
            return YSXMeetingStatus.MEETING_STATUS_RECONNECTING;
        } else if (MeetingStatus.MEETING_STATUS_FAILED == status) {
            return YSXMeetingStatus.MEETING_STATUS_FAILED;
        } else if (MeetingStatus.MEETING_STATUS_IN_WAITING_ROOM == status) {
            return YSXMeetingStatus.MEETING_STATUS_IN_WAITING_ROOM;
        } else {
            return YSXMeetingStatus.MEETING_STATUS_UNKNOWN;
        }
    }

    /**
     * Sends a status to every listener added through addListener; the cast holds because
     * addListener only accepts YSXMeetingServiceListener.
     */
    private void callBackMeetingStatus(YSXMeetingStatus status, int errorCode,
                                       int internalErrorCode) {
        IListener[] listeners = ysxMeetingServiceListener.getAll();
        if (null != listeners) {
            for (int i = 0; i < listeners.length; i++) {
                ((YSXMeetingServiceListener) listeners[i]).onMeetingStatusChanged(status, errorCode, internalErrorCode);
            }
        }
    }

    @Override
    public void addListener(YSXMeetingServiceListener listener) {
        ysxMeetingServiceListener.add(listener);
    }

    /**
     * Trial countdown: near five minutes left it warns once with code 603, and for trial users it
     * leaves the meeting and reports MEETING_STATUS_TRIAL_END when it expires. The timer is built
     * only on the first call, so that call's seconds fixes its length; later calls restart the
     * same timer. Example: countdown(1800) gives 1,800,000 ms, ticking every 5,000 ms.
     */
    public void countdown(int seconds) {
        // Re-arms the one-time warning for this run.
        isFirstShow = true;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(seconds * 1000, 5 * 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e("cd", millisUntilFinished + "");
                    // Warn once when about five minutes remain
                    if (millisUntilFinished >= 290000 && millisUntilFinished <= 300000) {
                        // Ticks come about every 5 s and the window spans 10 s, so one or two
                        // ticks land in it; this flag lets only the first one warn. A run started
                        // with under 290 s left never enters the window.
                        if (isFirstShow) {
                            if (ysxMessageListener != null) ysxMessageListener.onCallBack(603, "Leave the meeting in five minutes");
                            isFirstShow = false;
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Expiry acts only for trial users: it leaves without ending the meeting for
                    // others, then tells listeners the trial ran out.
                    if (AppUtil.getInstance().getYSXUser().isTrial()) {
                        leaveCurrentMeeting(false);
                        callBackMeetingStatus(YSXMeetingStatus.MEETING_STATUS_TRIAL_END, 0, 0);
                    }
                }
            };
        }
        // Cancelling first makes a repeat call start again from the full length instead of leaving
        // an earlier run going.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    private boolean isFirstShow = true;
    /**
     * Time of the participant join that last triggered the instant-meeting trial check.
     */
    public static long trailOnmeetinguserjopinMillis;

    @Override
    public boolean cancelDialOut(boolean b) {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.cancelDialOut(b);
        }
        return false;
    }

    @Override
    public void createScheduledMeeting(String topic, String agenda, String participants, String openHostVideo, String openParticipantsVideo, String duration, String startTime, String utcStartTime, String token, ResponseListenerCommon commonResponseListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Topic", topic);
        params.put("Agenda", agenda);
        params.put("Participants", participants);
        params.put("OpenHostVideo", openHostVideo);
        params.put("OpenParticipantsVideo", openParticipantsVideo);
        params.put("Duration", duration);
        params.put("StartTime", startTime);
        params.put("UTCStartTime", utcStartTime);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("createScheduledMeeting"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                commonResponseListener.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ScheduledMeetingInfo scheduledMeetingInfo = JSON.parseObject(response.body().string(), new TypeReference<ScheduledMeetingInfo>() {
                });
                commonResponseListener.onResponse(scheduledMeetingInfo);
            }
        });
    }

    @Override
    public void deleteMeeting(String id, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Id", id);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("delete"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    Result result = JSON.parseObject(strdata, new TypeReference<Result>() {
                    });
                    responseListenerCommon.onResponse(result);
                }
            }
        });
    }

    @Override
    public boolean dialOutUser(String phoneNumber, String name, boolean dialthat) {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.dialOutUser(phoneNumber, name, dialthat);
        }
        return false;
    }

    @Override
    public String getCurrentMeetingID() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.getCurrentRtcMeetingID();
        }
        return "";
    }

    @Override
    public long getCurrentMeetingNumber() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.getCurrentRtcMeetingNumber();
        }
        return 0;
    }

    @Override
    public String getCurrentMeetingUrl() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.getCurrentMeetingUrl();
        }
        return null;
    }

    @Override
    public void getMeetingInfoByID(String id, String token, ResponseListenerCommon responseListenerMeetingInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Id", id);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("get"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerMeetingInfo.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    YSXMeetingInfo result = JSON.parseObject(strdata, new TypeReference<YSXMeetingInfo>() {
                    });
                    responseListenerMeetingInfo.onResponse(result);
                }
            }
        });
    }

    @Override
    public void getMeetingInfoByNo(String meetingNo, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("MeetingNo", meetingNo);
        params.put("Token", YSXSdk.getInstance().getYSXuser().getToken());
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("getMeetingByNo"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    YSXMeetingInfoSimple result = JSON.parseObject(strdata, new TypeReference<YSXMeetingInfoSimple>() {
                    });
                    if (result == null) {
                        Result result1 = new Result();
                        result1.setCode(result.getCode());
                        result1.setMsg(result.getMessage());
                        responseListenerCommon.onFailure(result1);
                        return;
                    }
                    responseListenerCommon.onResponse(result);
                }
            }
        });
    }

    @Override
    public YSXMeetingStatus getMeetingStatus() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            MeetingStatus status = meetingService.getMeetingStatus();
            return transferMeetingStatus(status);
        } else {
            return null;
        }
    }

    @Override
    public void getMeetingStatusByMeetingId(String id, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Id", id);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("getMeetingStatus"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(strdata);
                        int code = jsonObject.optInt("Data");
                        responseListenerCommon.onResponse(code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean handYSXWebUrl(String link) {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.handZoomWebUrl(link);
        }
        return false;
    }

    @Override
    public boolean isCurrentMeetingHost() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.isCurrentMeetingHost();
        }
        return false;
    }

    @Override
    public boolean isCurrentMeetingLocked() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.isCurrentMeetingLocked();
        }
        return false;
    }

    @Override
    public boolean isDialOutInProgress() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.isDialOutInProgress();
        }
        return false;
    }

    @Override
    public boolean isDialoutSupported() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.isDialoutSupported();
        }
        return false;
    }

    @Override
    public boolean isInviteRoomSystemSupported() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.isInviteRoomSystemSupported();
        }
        return false;
    }

    @Override
    public int joinMeeting(Context context, String meetingId, String number, int userType, String userName, String password, YSXJoinMeetingOptions options, YSXMessageListener YSXMessageListener) {
        YSXJoinMeetingParams params = new YSXJoinMeetingParams();
        params.meetingNo = number;
        params.displayName = userName;
        params.password = password;
        return joinMeetingWithParams(context, meetingId, number, userType, params, options, YSXMessageListener);
    }

    @Override
    public int joinMeetingWithParams(final Context context, final String meetingId, String meetingNo, int meetingType, final YSXJoinMeetingParams params, final YSXJoinMeetingOptions options, final YSXMessageListener ysxMsgListener) {
        this.ysxMessageListener = ysxMsgListener;
        this.meetingId = meetingId;
        this.meetingNo = meetingNo;
        this.meetingType = meetingType;
        this.meetingTy = JOINMEETING;
        if (meetingType == 1) {
            // Invited meeting: resolve the meeting number from the meeting id first
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put("Id", meetingId);
            params1.put("Token", AppUtil.getInstance().getYSXUser().getToken());
            // The reply is handled on the UI thread of the given context, so context has to be an
            // Activity.
            OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("getJoinMeetingNo"), params1, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString and getInt throw when a key is missing, and the catch
                                // below only prints, so such replies end with no callback.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response.body().string());
                                String meetingNum = jsonObject.getString("Data");
                                YSXMeetingServiceImpl.this.meetingNo = meetingNum;
                                // An empty Data or "0" means the server gave no number, so the
                                // reply's own Code and Message go to the listener instead of a
                                // join.
                                if (TextUtils.isEmpty(YSXMeetingServiceImpl.this.meetingNo) || "0".equals(YSXMeetingServiceImpl.this.meetingNo)) {
                                    ysxMsgListener.onCallBack(jsonObject.getInt("Code"), jsonObject.getString("Message"));
                                    return;
                                }
                                // The resolved number is written into params, so the SDK join uses
                                // it rather than any number the caller passed.
                                params.meetingNo = YSXMeetingServiceImpl.this.meetingNo;
                                commonJoinMeeting(meetingId, YSXMeetingServiceImpl.this.meetingNo, context, params, options);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            // Joins other than invited ones need a number from the caller; without one a toast is
            // shown and -1 returned, with no listener callback.
            if (TextUtils.isEmpty(meetingNo)) {
                Toast.makeText(context, context.getResources().getString(R.string.needmeetingnum), Toast.LENGTH_SHORT).show();
                return -1;
            }
            commonJoinMeeting(meetingId, meetingNo, context, params, options);
        }
        return -1;
    }

    @Override
    public void leaveCurrentMeeting(boolean end) {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.leaveCurrentMeeting(end);
        }
    }

    @Override
    public void listMeeting(String startTime, String endTime, int status, int pageIndex, int pageSize, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("Status", status);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("list"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    YSXMeetingList result = JSON.parseObject(strdata, new TypeReference<YSXMeetingList>() {
                    });
                    responseListenerCommon.onResponse(result);
                }
            }
        });
    }

    @Override
    public void onDialOutStatusChanged(int status) {
        zmDialOutStatusListener.onDialOutStatusChanged(status);
    }

    /**
     * Identity of the current meeting, sent with every server report. For instant meetings both
     * values are read from the SDK once the meeting is live; otherwise they come from the start or
     * join call.
     */
    String meetingNo;
    String meetingId;

    @Override
    public void onMeetingStatusChanged(MeetingStatus status, int errorCode, int internalErrorCode) {
        // Stops the trial timer so it can't expire and force a leave while the meeting is already
        // ending.
        if (status == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
            if (countDownTimer != null) countDownTimer.cancel();
        }
        if (MeetingStatus.MEETING_STATUS_INMEETING == status) {
            myInmeetingUserId = ZoomSDK.getInstance().getInMeetingService().getMyUserID();
            MeetingUUID = ZoomSDK.getInstance().getMeetingService().getCurrentRtcMeetingID();
            // Recorded for every meeting kind; only the instant-meeting participant listener reads
            // it, to measure used trial time.
            trailInstantMeetingStartMillis = System.currentTimeMillis();
            MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();
            // An instant meeting only gets its number and id now, so they are read from the SDK
            // before createInstanceMeeting sends them; that method reports status 3 once the
            // server replies.
            if (meetingTy.equals(INSTANCEMEETING)) {
                meetingNo = String.valueOf(meetingService.getCurrentRtcMeetingNumber());
                meetingId = meetingService.getCurrentRtcMeetingID();
                createInstanceMeeting(topic, Agenda, participants);
            } else {
                notifyMeetingStatusChange(3, meetingId, meetingNo, myInmeetingUserId);
                // OkHttpManage.timeLeft supplies the trial seconds; it is the same value the
                // instant-meeting path uses.
                if (AppUtil.getInstance().getYSXUser().isTrial()) countdown(OkHttpManage.timeLeft);
            }
            // Joining an invited meeting also posts invite answer action 1 for this meeting.
            if (meetingTy.equals(JOINMEETING) && meetingType == 1) {
                postInviteMeeting(1);
            }

        }
        if (MeetingStatus.MEETING_STATUS_FAILED == status) {
            myInmeetingUserId = 0;
            notifyMeetingStatusChange(6, meetingId, meetingNo, myInmeetingUserId);
        }
        if (MeetingStatus.MEETING_STATUS_DISCONNECTING == status) {
            myInmeetingUserId = 0;
            notifyMeetingStatusChange(7, meetingId, meetingNo, myInmeetingUserId);
        }

        // Runs for every status, after the server reports above have been queued.
        YSXMeetingStatus transfermeetingstatus = transferMeetingStatus(status);
        callBackMeetingStatus(transfermeetingstatus, errorCode, internalErrorCode);
    }

    @Override
    public void pauseCurrentMeeting() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.pauseCurrentMeeting();
        }
    }

    @Override
    public void postInviteAnswer(String meetingId, String meetingNo, int action, ResponseListenerCommon responseListenerCommon) {
        if (postInviteMap == null) {
            postInviteMap = new HashMap<>();
        }
        // postInviteMap is shared with postInviteMeeting; both overwrite the same five keys before
        // each send.
        postInviteMap.put("Ticket", AppUtil.getInstance().getYSXUser().getApiTicket());
        postInviteMap.put("MeetingId", meetingId);
        postInviteMap.put("MeetingNo", Long.parseLong(meetingNo));
        postInviteMap.put("Action", action);
        postInviteMap.put("Token", AppUtil.getInstance().getYSXUser().getToken());
        OkHttpManage.getInstance().postInviteMeeting(OkHttpManage.url("inviteAnswer"), postInviteMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }
            @Override
            public void onResponse(Call call, Response response) {
                Result result = JSON.parseObject(response.body().string(), new TypeReference<Result>(){});
                responseListenerCommon.onResponse(result);
            }
        });
    }

    /**
     * Sends the same inviteAnswer request for the current meeting from the meetingId and meetingNo
     * fields. The reply is only logged, so nothing reaches the app.
     */
    private void postInviteMeeting(int action) {
        if (postInviteMap == null) {
            postInviteMap = new HashMap<>();
        }
        postInviteMap.put("Ticket", AppUtil.getInstance().getYSXUser().getApiTicket());
        postInviteMap.put("MeetingId", meetingId);
        postInviteMap.put("MeetingNo", Long.parseLong(meetingNo));
        postInviteMap.put("Action", action);
        postInviteMap.put("Token", AppUtil.getInstance().getYSXUser().getToken());
        OkHttpManage.getInstance().postInviteMeeting(OkHttpManage.url("inviteAnswer"), postInviteMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("ex", e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) {
                String postInviteMeeting = response.body().string();
                Log.e("respInviteMeeting", postInviteMeeting);
            }
        });
    }

    /**
     * Registers a newly started instant meeting with the server, always with OpenHostVideo true.
     * Once the server answers, whatever the content, status 3 is reported and a participant
     * listener is added to drive the trial countdown. Example: if a second participant joins 120 s
     * after the meeting went live and timeLeft is 1800, countdown(1680) runs; after 1900 s,
     * TRIAL_END would be reported instead.
     */
    private void createInstanceMeeting(String topic, String Agenda, String derivation) {
        if (creatInstanceMap == null) {
            creatInstanceMap = new HashMap<>();
        }
        creatInstanceMap.put("MeetingId", meetingId);
        creatInstanceMap.put("Topic", topic);
        creatInstanceMap.put("Agenda", Agenda);
        creatInstanceMap.put("Participants", derivation);
        // meetingNo was just set from the SDK's numeric meeting number, so it parses here.
        creatInstanceMap.put("MeetingNo", Long.parseLong(meetingNo));
        creatInstanceMap.put("OpenHostVideo", true);
        creatInstanceMap.put("Token", AppUtil.getInstance().getYSXUser().getToken());
        OkHttpManage.getInstance().createInstanceMeeting(OkHttpManage.url("createInstantMeeting"), creatInstanceMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Sent with the user id recorded when the in-meeting status arrived.
                notifyMeetingStatusChange(3, meetingId, meetingNo, myInmeetingUserId);
                final InMeetingService inMeetingService = ZoomSDK.getInstance().getInMeetingService();
                inMeetingService.addListener(new AbsInmeetingServiceListener() {
                    @Override
                    public void onMeetingUserJoin(List<Long> lstUserId) {
                        super.onMeetingUserJoin(lstUserId);
                        // Trial users: the countdown starts once a second participant joins
                        if (AppUtil.getInstance().getYSXUser().isTrial())
                            if (meetingTy.equals(INSTANCEMEETING)) {
                                // More than one user in the list means someone besides this client
                                // is present; the check and the countdown call repeat on every
                                // later join while that holds.
                                if (inMeetingService.getInMeetingUserList().size() > 1) {
                                    trailOnmeetinguserjopinMillis = System.currentTimeMillis();
                                    // Elapsed whole seconds since the meeting went live; integer
                                    // division drops the remainder, so 119,999 ms counts as 119 s.
                                    int currentcountTime = (int) ((trailOnmeetinguserjopinMillis - trailInstantMeetingStartMillis) / 1000);
                                    int onmeetinguserjopintimeleft = OkHttpManage.timeLeft;
                                    if (currentcountTime > onmeetinguserjopintimeleft) {
                                        callBackMeetingStatus(YSXMeetingStatus.MEETING_STATUS_TRIAL_END, 0, 0);
                                    } else {
                                        countdown(onmeetinguserjopintimeleft - currentcountTime);
                                    }

                                }
                            }
                    }
                });
            }
        });
    }

    /**
     * Posts a status code with the meeting identity, UUID, type and user id to the
     * meetingStatusChange endpoint. Nothing is sent while meetingNo is empty, and a non-numeric
     * meetingNo throws from Long.parseLong on the caller's thread. The reply is only logged.
     */
    private void notifyMeetingStatusChange(int stusts, String meetingId, String meetingNo, long myInmeetingUserId) {
        if (notifyMap == null) {
            notifyMap = new HashMap<>();
        }
        if (TextUtils.isEmpty(meetingNo) || TextUtils.isEmpty(meetingNo)) return;
        notifyMap.put("Status", stusts);
        notifyMap.put("Token", AppUtil.getInstance().getYSXUser().getToken());
        notifyMap.put("MeetingId", meetingId);
        notifyMap.put("MeetingNo", Long.parseLong(meetingNo));
        notifyMap.put("MeetingUUId", MeetingUUID == null ? "" : MeetingUUID);
        notifyMap.put("MeetingType", meetingType);
        notifyMap.put("UserId", myInmeetingUserId);

        OkHttpManage.getInstance().notifyMeetingStatusChange(OkHttpManage.url("meetingStatusChange"), notifyMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    Log.e("ex", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.e("respMeetingStatusChange", response.body().string());
            }
        });
    }

    /**
     * Builds one JSON entry per user with email, audio and video state, host flag and id, gives
     * every entry the same IsInMeeting value, and posts the list with the meeting identity to
     * userStatusChange. The list must be non-empty, because Collections.min throws
     * NoSuchElementException on an empty one.
     */
    private void notifyUserStatusChange(List<Long> joinInmeetingUserId, boolean type) {
       long myInmeetingUserId = ZoomSDK.getInstance().getInMeetingService().getMyUserID();
       // Example: with ids 16778240 and 16779264 in the list, only the client whose own id is
       // 16778240 goes on to send.
       long min = Collections.min(joinInmeetingUserId);
        // Only the participant with the smallest user id reports
        if (min != myInmeetingUserId) return;
        HashMap<String, Object> params = new HashMap<>();
        // The same guard as the status report: nothing is sent until meetingNo has a value.
        if (TextUtils.isEmpty(meetingNo) || TextUtils.isEmpty(meetingNo)) return;
        List<InMeetingUserInfo> users = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray=new JSONArray();
        for (int i = 0; i < joinInmeetingUserId.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            InMeetingUserInfo onmeetingUserInfo = ZoomSDK.getInstance().getInMeetingService().getUserInfoById(joinInmeetingUserId.get(i));
            // Users the SDK no longer knows about are left out of the array rather than stopping
            // the whole report.
            if(onmeetingUserInfo==null) continue;
            jsonObject1.put("Email", onmeetingUserInfo.getEmail());
            jsonObject1.put("IsAudioOn", onmeetingUserInfo.getAudioStatus().isMuted());
            jsonObject1.put("IsVideoOn", onmeetingUserInfo.getVideoStatus().isSending());
            jsonObject1.put("IsHost", ZoomSDK.getInstance().getInMeetingService().isHostUser(joinInmeetingUserId.get(i)));
            jsonObject1.put("UserId", joinInmeetingUserId.get(i));
            jsonObject1.put("IsInMeeting", type);
            jsonArray.add(jsonObject1);
        }
        jsonObject.put("MeetingType", meetingType);
        jsonObject.put("Users", jsonArray);
        jsonObject.put("MeetingUUId", MeetingUUID == null ? "" : MeetingUUID);
        jsonObject.put("MeetingId", meetingId);
        jsonObject.put("MeetingNo", Long.parseLong(meetingNo));
        jsonObject.put("Token", AppUtil.getInstance().getYSXUser().getToken());
        // A client is built for each call, with a body-level logging interceptor whose logger
        // discards every line and a 60 s connect timeout. This request is posted as a JSON body
        // directly rather than through OkHttpManage.
        HttpLoggingInterceptor log = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String msg) {

            }
        }).setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(log)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Request rq = new Request.Builder()
                .url(OkHttpManage.url("userStatusChange"))
                .post(body)
                .build();
        // Asynchronous; the reply is only logged.
        client.newCall(rq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ex", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String postInviteMeeting = response.body().string();
                Log.e("respUserStatusChange", postInviteMeeting);
            }
        });

    }

    @Override
    public void removeListener(YSXMeetingServiceListener listener) {
        ysxMeetingServiceListener.remove(listener);
    }

    @Override
    public void resumeCurrentMeeting() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.resumeCurrentMeeting();
        }
    }

    @Override
    public void addDialOutListener(YSXDialOutStatusListener listener) {
        zmDialOutStatusListener = listener;
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.addDialOutListener(this);
        }
    }

    @Override
    public void removeDialOutListener(YSXDialOutStatusListener listener) {
        zmDialOutStatusListener = listener;
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.removeDialOutListener(this);
        }
    }

    @Override
    public void returnToMeeting(Context context) {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            meetingService.returnToMeeting(context);
        }
    }

    @Override
    public void sendInvite(String id, String toUsers, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("MeetingId", id);
        params.put("ToUsers", toUsers);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("sendInvite"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    Result result = JSON.parseObject(strdata, new TypeReference<Result>(){});
                    responseListenerCommon.onResponse(result);
                }
            }
        });
    }

    @Override
    public int startInstantMeeting(Context context, String topic, String Agenda, String derivation, YSXInstantMeetingOptions options, YSXMessageListener ysxMessageListener) {
        this.ysxMessageListener = ysxMessageListener;
        this.topic = topic;
        this.Agenda = Agenda;
        this.participants = derivation;
        // Set before validation, so a call rejected below still marks the next in-meeting status
        // as an instant meeting.
        this.meetingTy = INSTANCEMEETING;
        if (TextUtils.isEmpty(topic)) {
            Toast.makeText(context, context.getResources().getString(R.string.pleaseinputtopic), Toast.LENGTH_SHORT).show();
            return -1;
        }
        YSXUser ysxUser = AppUtil.getInstance().getYSXUser();
        if (ysxUser == null) {
            Toast.makeText(context, context.getResources().getString(R.string.user_not_login), Toast.LENGTH_SHORT).show();
            return -1;
        }
        checkIsTrailAndStartInstantMeeting(ysxUser, context, ysxMessageListener, options);
        return -1;
    }

    /**
     * Trial users need more than 60 s remaining from queryTimeLeft: 60 or less gives code 601, and
     * a failed query gives 602. Otherwise the SDK start runs on the Activity's UI thread, so
     * context must be an Activity. Non-trial users start at once on the calling thread, and on
     * both paths nothing happens if the SDK is not initialized.
     */
    public void checkIsTrailAndStartInstantMeeting(YSXUser ysxUser, final Context context, final YSXMessageListener ysxMessageListener, final YSXInstantMeetingOptions options) {
        if (ysxUser.isTrial()) {
            OkHttpManage.getInstance().queryTimeLeft(new YSXMeetingTimeCallBackListener() {
                @Override
                public void countCallBackSuccess(int count) {
                    if (count > 60) {
                        final MeetingService meetingService = getMeetingService();
                        if (null != meetingService) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The SDK return code goes to the listener with an empty
                                    // message, whether or not the start succeeded.
                                    int ret = meetingService.startInstantMeeting(context, getInstantMeetingOpts(options));
                                    ysxMessageListener.onCallBack(ret, "");
                                }
                            });

                        }
                    } else {
                        ysxMessageListener.onCallBack(601, context.getResources().getString(R.string.notimeleft));
                    }
                }

                @Override
                public void countCallBackFail(int ret, String msg) {
                    ysxMessageListener.onCallBack(602, context.getResources().getString(R.string.cannotgettimes));

                }
            });
        } else {
            MeetingService meetingService = getMeetingService();
            if (null != meetingService) {
                int ret = meetingService.startInstantMeeting(context, getInstantMeetingOpts(options));
                ysxMessageListener.onCallBack(ret, "");
            }
        }

    }

    @Override
    public int startMeeting(Context context, String meetingId, int userType, int meetingType, String meetingNo, String displayName, YSXStartMeetingOptions options, YSXMessageListener ysxMessageListener) {
        this.ysxMessageListener = ysxMessageListener;
        this.meetingId = meetingId;
        this.meetingNo = meetingNo;
        this.meetingType = meetingType;
        this.meetingTy = STARTMEETING;
        if (TextUtils.isEmpty(meetingId)) {
            Toast.makeText(context, context.getResources().getString(R.string.needmeetingid), Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (TextUtils.isEmpty(meetingNo)) {
            Toast.makeText(context, context.getResources().getString(R.string.needmeetingnum), Toast.LENGTH_SHORT).show();
            return -1;
        }
        YSXUser ysxUser = AppUtil.getInstance().getYSXUser();
        if (ysxUser == null) {
            Toast.makeText(context, context.getResources().getString(R.string.user_not_login), Toast.LENGTH_SHORT).show();
            return -1;
        }
        checkIstrailCanUseAndstartMeeting(ysxUser, context, userType, meetingNo, displayName, options);
        return -1;
    }

    /**
     * Uses the same trial gate as the instant path: 601 when 60 s or less remain and 602 when the
     * query fails. It then starts through the SDK with the logged-in user's id and token from
     * AppUtil.
     */
    private void checkIstrailCanUseAndstartMeeting(YSXUser ysxUser, final Context context, final int userType, final String meetingNo, final String displayName, final YSXStartMeetingOptions options) {
        if (ysxUser.isTrial()) {
            OkHttpManage.getInstance().queryTimeLeft(new YSXMeetingTimeCallBackListener() {
                @Override
                public void countCallBackSuccess(int count) {
                    if (count > 60) {
                        final MeetingService meetingService = getMeetingService();
                        if (null != meetingService) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // User id and token are read again from AppUtil at the moment
                                    // the start runs, not from the ysxUser argument.
                                    int ret = meetingService.startMeeting(context,
                                            AppUtil.getInstance().getYSXUser().getUserId(),
                                            AppUtil.getInstance().getYSXUser().getToken(),
                                            userType,
                                            meetingNo,
                                            displayName,
                                            getStartMeetingOpts(options));
                                    ysxMessageListener.onCallBack(ret, "");
                                }
                            });

                        }
                    } else {
                        ysxMessageListener.onCallBack(601, context.getResources().getString(R.string.notimeleft));
                    }
                }

                @Override
                public void countCallBackFail(int ret, String msg) {
                    ysxMessageListener.onCallBack(602, context.getResources().getString(R.string.cannotgettimes));
                }
            });
        } else {
            MeetingService meetingService = getMeetingService();
            if (null != meetingService) {
                int ret = meetingService.startMeeting(context,
                        AppUtil.getInstance().getYSXUser().getUserId(),
                        AppUtil.getInstance().getYSXUser().getToken(),
                        userType,
                        String.valueOf(meetingNo),
                        displayName,
                        getStartMeetingOpts(options));
                ysxMessageListener.onCallBack(ret, "");

            }
        }

    }

    @Override
    public int startMeetingWithParams(Context context, String meetingId, int meetingType, String meetingNo, final YSXStartMeetingParams params, final YSXStartMeetingOptions options, YSXMessageListener ysxMsgListener) {
        this.ysxMessageListener = ysxMsgListener;
        this.meetingId = meetingId;
        this.meetingNo = meetingNo;
        this.meetingType = meetingType;
        this.meetingTy = STARTMEETING;
        if (TextUtils.isEmpty(meetingId)) {
            Toast.makeText(context, context.getResources().getString(R.string.needmeetingid), Toast.LENGTH_SHORT).show();
            return -1;
        }
        if (TextUtils.isEmpty(meetingNo)) {
            Toast.makeText(context, context.getResources().getString(R.string.needmeetingnum), Toast.LENGTH_SHORT).show();
            return -1;
        }
        YSXUser ysxUser = AppUtil.getInstance().getYSXUser();
        if (ysxUser == null) {
            Toast.makeText(context, context.getResources().getString(R.string.user_not_login), Toast.LENGTH_SHORT).show();
            return -1;
        }
        checkIsTrailCanUseAndStartMeetingWithParams(ysxUser, context, params, options);
        return -1;
    }

    /**
     * Applies the same trial gate as above, on the Activity's UI thread for trial users and on the
     * calling thread otherwise; the params type decides which SDK start variant runs.
     */
    public void checkIsTrailCanUseAndStartMeetingWithParams(YSXUser ysxUser, final Context context, final YSXStartMeetingParams params, final YSXStartMeetingOptions options) {
        if (ysxUser.isTrial()) {
            OkHttpManage.getInstance().queryTimeLeft(new YSXMeetingTimeCallBackListener() {
                @Override
                public void countCallBackSuccess(int count) {
                    if (count > 60) {
                        final MeetingService meetingService = getMeetingService();
                        if (null != meetingService) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int ret = -1;
                                    // params is declared as YSXStartMeetingParams, so this test
                                    // holds for any non-null value, and the later tests can
                                    // replace ret. With null params every test fails and the
                                    // listener receives -1.
                                    if (params instanceof YSXStartMeetingParams || params instanceof YSXStartMeetingParams4NormalUser) {
                                        ret = meetingService.startMeetingWithParams(context, getStartMeetingParamsNormalUser(params), getStartMeetingOpts(options));
                                    }
                                    // 接入用户
                                    if (params instanceof YSXStartMeetingParamsWithoutLogin) {
                                        ret = meetingService.startMeetingWithParams(context, getStartMeetingParamsWithoutLogin(params), getStartMeetingOpts(options));
                                    }
                                    // API用户
                                    if (params instanceof YSXStartMeetingParams4APIUser) {
                                        ret = meetingService.startMeetingWithParams(context, getStartMeetingParams4APIUser(params), getStartMeetingOpts(options));
                                    }
                                    ysxMessageListener.onCallBack(ret, "");
                                }
                            });

                        }
                    } else {
                        ysxMessageListener.onCallBack(601, context.getResources().getString(R.string.notimeleft));
                    }
                }

                @Override
                public void countCallBackFail(int ret, String msg) {
                    ysxMessageListener.onCallBack(602, context.getResources().getString(R.string.cannotgettimes));
                }
            });
        } else {
            MeetingService meetingService = getMeetingService();
            if (null != meetingService) {
                int ret = -1;
                // Uses the same branch order as the trial path; the listener receives whichever
                // ret was assigned last.
                if (params instanceof YSXStartMeetingParams || params instanceof YSXStartMeetingParams4NormalUser) {
                    ret = meetingService.startMeetingWithParams(context, getStartMeetingParamsNormalUser(params), getStartMeetingOpts(options));
                }
                // 接入用户
                if (params instanceof YSXStartMeetingParamsWithoutLogin) {
                    ret = meetingService.startMeetingWithParams(context, getStartMeetingParamsWithoutLogin(params), getStartMeetingOpts(options));
                }
                // API用户
                if (params instanceof YSXStartMeetingParams4APIUser) {
                    ret = meetingService.startMeetingWithParams(context, getStartMeetingParams4APIUser(params), getStartMeetingOpts(options));
                }
                ysxMessageListener.onCallBack(ret, "");

            }
        }

    }

    @Override
    public boolean tryRetrieveMicrophone() {
        MeetingService meetingService = getMeetingService();
        if (null != meetingService) {
            return meetingService.tryRetrieveMicrophone();
        }
        return false;
    }

    @Override
    public void updateMeeting(String id, String topic, String agenda, String participants, String openHostVideo, String openParticipantsVideo, String duration, String startTime, String utcStartTime, String token, ResponseListenerCommon responseListenerCommon) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Id", id);
        params.put("Topic", topic);
        params.put("Agenda", agenda);
        params.put("Participants", participants);
        params.put("OpenHostVideo", openHostVideo);
        params.put("OpenParticipantsVideo", openParticipantsVideo);
        params.put("Duration", duration);
        params.put("StartTime", startTime);
        params.put("UTCStartTime", utcStartTime);
        params.put("Token", token);
        OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("update"), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Result result = new Result();
                result.setCode(-1);
                result.setMsg(e.getMessage());
                responseListenerCommon.onFailure(result);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    String strdata = response.body().string();
                    Result result = JSON.parseObject(strdata, new TypeReference<Result>(){});
                    responseListenerCommon.onResponse(result);
                }
            }
        });
    }


    /**
     * Final checks before a join: a meeting id and a logged-in user are required, each failing
     * with a toast. When YSXSdk reports that participant limits apply, checkIsLimit is asked
     * first. A 200 reply whose Data is true ends with code 604; otherwise the trial gate and the
     * join follow, and a non-200 reply stops with no callback.
     */
    private void commonJoinMeeting(final String meetingId, final String meetingNo, final Context context, final YSXJoinMeetingParams params, final YSXJoinMeetingOptions options) {
        if (TextUtils.isEmpty(meetingId)) {
            Toast.makeText(context, context.getResources().getString(R.string.needmeetingid), Toast.LENGTH_SHORT).show();
            return;
        }
        final YSXUser ysxUser = AppUtil.getInstance().getYSXUser();
        if (ysxUser == null) {
            Toast.makeText(context, context.getResources().getString(R.string.user_not_login), Toast.LENGTH_SHORT).show();
            return;
        }
        if (YSXSdk.getInstance().isLimitNumber()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Id", meetingId);
            map.put("token", YSXSdk.getInstance().getYSXuser().getToken());
            OkHttpManage.getInstance().baseHttpRequest(OkHttpManage.url("checkIsLimit"), map, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() == 200) {
                        InmeetingLimit userInput = JSON.parseObject(response.body().string(), new TypeReference<InmeetingLimit>(){});
                        // A reply that can't be parsed into InmeetingLimit counts as not limited,
                        // so the join proceeds.
                        if (userInput != null && userInput.isData()) {
                            ysxMessageListener.onCallBack(604, "超过上限");
                        } else {
                            checkIsTrailAndCommonJoinMeeting(ysxUser, context, params, options);
                        }
                    }
                }
            });
        } else {
            checkIsTrailAndCommonJoinMeeting(ysxUser, context, params, options);
        }
    }

    /**
     * Trial users need more than 60 s left, as on the start paths, and get 601 or 602 otherwise.
     * Both branches run the SDK join on the Activity's UI thread, whichever thread reached this
     * method, so context must be an Activity.
     */
    public void checkIsTrailAndCommonJoinMeeting(YSXUser ysxUser, final Context context, final YSXJoinMeetingParams params, final YSXJoinMeetingOptions options) {
        if (ysxUser.isTrial()) {
            OkHttpManage.getInstance().queryTimeLeft(new YSXMeetingTimeCallBackListener() {
                @Override
                public void countCallBackSuccess(int count) {
                    if (count > 60) {
                        final MeetingService meetingService = getMeetingService();
                        if (null != meetingService) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int ret = meetingService.joinMeetingWithParams(context, params, getJoinMeetingOptions(options));
                                    ysxMessageListener.onCallBack(ret, "");
                                }
                            });
                        }
                    } else {
                        ysxMessageListener.onCallBack(601, context.getResources().getString(R.string.notimeleft));
                    }
                }

                @Override
                public void countCallBackFail(int ret, String msg) {
                    ysxMessageListener.onCallBack(602, context.getResources().getString(R.string.cannotgettimes));

                }
            });
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK is looked up only when the posted task runs; if it isn't initialized
                    // then, no callback is made.
                    final MeetingService meetingService = getMeetingService();
                    if (null != meetingService) {
                        int ret = meetingService.joinMeetingWithParams(context, params, getJoinMeetingOptions(options));
                        ysxMessageListener.onCallBack(ret, "");
                    }
                }
            });
        }

    }
}
