package com.bramero.voipapp.ui.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallLogApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.call.MeetingApi;
import com.huawei.rcs.meeting.Meeting;
import com.huawei.rcs.meeting.MeetingBaseApi;
import com.huawei.rcs.meeting.MeetingEventBaseInfo;
import com.huawei.rcs.meeting.MeetingLoginParam;
import com.huawei.rcs.meeting.MeetingPartInviteInfo;
import com.huawei.rcs.meeting.Participant;
import com.bramero.voipapp.R;
import com.bramero.voipapp.VoipApplication;
import com.bramero.voipapp.model.ContactBean;
import com.bramero.voipapp.model.meeting.MeetingInfo;
import com.bramero.voipapp.service.meeting.MeetingService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.voipapp.util.CommonAdapter.CommonAdapter;
import com.bramero.voipapp.util.CommonAdapter.CommonBean;
import com.bramero.voipapp.util.CommonAdapter.CommonViewHolder;
import com.bramero.voipapp.util.CommonAdapter.MGridViewOnLinear;
import com.bramero.voipapp.util.CopyUtil;
import com.bramero.voipapp.util.DtmfSound;
import com.bramero.voipapp.util.StringUtils;
import com.bramero.voipapp.util.SystemUtil;
import com.bramero.voipapp.util.URLConstant;
import com.bramero.voipapp.util.UrlConnection;
import com.bramero.voipapp.util.photoUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "NewApi"})
public class CallDailActivity extends Activity implements OnClickListener {
    private DailHandler handler;
    private Button zhanting, jingyin, yangsheng, jp, hidden, jieshu, stop, btnVideo;
    private ImageView yuanquan, touxiang, lianxiren, zzzcall;
    private Animation myAnimation_Rotate;
    private TextView hujiao_text, number, tvmute;
    private int time = 0;
    // Wall-clock seconds since the call connected, grown by exactly 1 per tick and shown as mm:ss
    // on hujiao_text.
    private int timecount = 0;
    private int callTime;
    // Number of on-line non-chair members from the latest poll, set by ompRefreshGvDatas; stays 0
    // outside meeting mode, so plain calls are charged 1 per second.
    private int inPersons = 0;
    private String phone;
    private FrameLayout centerLine1;
    private LinearLayout centerLine2, bottom_line1, bottom_line2, warntop, lianxirenLay, mGridViewLay;
    private RelativeLayout photoCall, photoMeeting;
    private Animation myAnimation_Alpha, myAnimation_Alpha2;
    CallSession callSession = null;
    private boolean isCall;          //判断通话是否开始计算时长
    List<ContactBean> contactlists;
    String userName = "";
    private String fullVoipVoice = "";
    private Timer timer;
    private TextView warntxt;
    private AlertDialog alertDialog;

    // After onCreate it holds only "0" or "1"; "1" makes insertNetDetect warn before dialling over
    // mobile data.
    private String wifiNotifySwitch = "";
    private boolean isVideoCall;
    // Conference description passed in by the caller; every meeting-only branch in this class
    // tests it for null.
    private MeetingInfo mInfo = null;
    Meeting curMeeting;
    // Activity class started to pick new conference members; it arrives as a serializable extra,
    // and when it is absent the add-member button does nothing.
    private Class classLianxiren = null;
    // Count of members placed in the grid by initGvDatas, capped at 8; onActivityResult accepts at
    // most 8 minus this many new picks.
    private int Invitepeoples = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_dail);
        // Runs before anything else reads URLConstant.currentUser, which the next lines fall back
        // to.
        photoUtil.loginStatueJudge(this);
        // Context-registered for the system close-dialogs broadcast so that pressing home or
        // opening recents shows the floating return bar; unregistered in onDestroy.
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // The cache must exist before the wifi warning switch is read from it two lines below.
        mcache = ACache.get(this);
        userName = getIntent().getStringExtra("meetingCaller");
        // userName is the account sent with the duration upload, so a meeting started on behalf of
        // another caller is charged to that caller.
        if (userName == null) userName = URLConstant.currentUser;
        classLianxiren = (Class<?>) getIntent().getSerializableExtra("classLianxiren");
        wifiNotifySwitch = mcache.getAsString("wifiNotifySwitch");
        // Any stored value other than "0", including a missing one, turns the warning on.
        if (wifiNotifySwitch == null || !wifiNotifySwitch.equals("0")) wifiNotifySwitch = "1";
        // The order matters: init reads mInfo, phone and isVideoCall and finds the views,
        // initEvent attaches listeners to those views, and initCall needs all of them to start the
        // session.
        init();
        initEvent();
        initCall();
        // Listens for status changes of the main session on the application-wide local broadcast
        // bus; this receiver starts the timer on connect and finishes the screen on termination,
        // and it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callStatusChangedReceive, new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
    }

    // Chooses how to start the call from getNetworkType: 1 dials at once, 0 shows a blocking
    // dialog that closes the screen, and 2 or 3 (mobile) dial at once or first ask for
    // confirmation when wifiNotifySwitch is "1".
    private void insertNetDetect() {
        if (getNetworkType() == 1) {     //wifi环境
            initCall();
        } else if (getNetworkType() == 0) {
            AlertDialog.Builder dl = new AlertDialog.Builder(this);
            dl.setTitle("网络检测：");
            dl.setMessage("未检测到任何网络，无法进行voip通话！请开启网络。");
            dl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Each dialog button dismisses the shared alertDialog field and clears it, so
                    // at most one of these dialogs is tracked at a time.
                    alertDialog.dismiss();
                    alertDialog = null;
                    finish();
                }
            });
            alertDialog = dl.create();
            alertDialog.show();
        } else { //流量
            if (wifiNotifySwitch.equals("1")) {
                AlertDialog.Builder dl = new AlertDialog.Builder(this);
                dl.setTitle("网络检测：");
                dl.setMessage("当前网络将产生流量费用，建议在wifi下使用。");
                dl.setPositiveButton("继续通话", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                        alertDialog = null;
                        initCall();
                    }
                });
                dl.setNegativeButton("取消通话", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                        alertDialog = null;
                        // Declining a mobile-data meeting still tells the conference server to
                        // close the conference before leaving.
                        if (mInfo != null)
                            MeetingOL.closeMeetingOmp(CallDailActivity.this, mInfo);
                        finish();
                    }
                });
                alertDialog = dl.create();
                alertDialog.show();
            } else {
                initCall();
            }
        }
    }

    // 判断网络是wifi还是gprs。
    public int getNetworkType() {

        // Result codes: 0 no usable network, 1 wifi, 2 mobile with any access point name other
        // than cmnet, 3 mobile on cmnet; transports other than mobile and wifi also return 0.
        int netType = 0;
        int NETTYPE_WIFI = 1;
        int NETTYPE_CMWAP = 2;
        int NETTYPE_CMNET = 3;

        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            // A mobile network whose extra info is empty leaves netType at 0, which callers treat
            // as no network.
            if (!StringUtils.isEmpty(extraInfo)) {
                // Lower-casing first lets "CMNET" and "cmnet" both map to 3.
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    private void initCall() {
        // Meeting mode registers the six conference receivers before logging in, so login-stage
        // and meeting-status events produced by loginMeetingServer are not lost; onDestroy
        // unregisters all of them when mInfo is non-null.
        if (mInfo != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingLoginStageChangedReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.LOGIN_STAGE_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingStatusChangedReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.MEETING_STATUS_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingParticipantJoinReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.PARTICIPANT_JOIN"));
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingParticipantStatusChangeReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.PARTICIPANT_STATUS_CHANGED"));
            LocalBroadcastManager.getInstance(this).registerReceiver(meetingCloseReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.CLOSE_MEETING_RSP"));
            LocalBroadcastManager.getInstance(this).registerReceiver(partInviteReceiver,
                    new IntentFilter("com.huawei.rcs.meeting.INVITE_PARTICIPANT_RSP"));
            loginMeetingServer();
            // The audio leg is joined right after the login request is issued, without waiting for
            // a login result.
            initCall_meeting();
            System.out.println("meeting@ initCall_meeting");
            // This receiver consumes the broadcast that ompStatusTick sends from its own poll, so
            // it has to be registered before the first tick 3 seconds later.
            LocalBroadcastManager.getInstance(this).registerReceiver(ompMeetingParticipantStatusChangeReceiver,
                    new IntentFilter("com.rennodor.ompParticipants"));
            initOmpStatusTick();
        } else {
            initCall_audioVideo();
            System.out.println("initCall_audioVideo");
        }
    }

    private void initCall_meeting() {
        // The conference is dialled as a SIP URI made from the access number and a fixed domain,
        // with the chair password used as the access password.
        String meetingSipUri = "sip:" + mInfo.getAccessNum() + "@ims.js.chinamobile.com";
        String MeetingId = mInfo.getMeetingIds();
        String accessPwd = mInfo.getChairPwd();
        System.out.println("meeting@ meetingSipUri:" + meetingSipUri
                + ";meetingId:" + MeetingId);
        callSession = MeetingApi.quickJoinAudioConf(meetingSipUri, MeetingId, accessPwd);
        // A non-zero error code means no session was set up; the toast is shown and the screen
        // closes after 3 seconds so the message stays readable. The failed session stays in
        // callSession, which is why the end and back handlers check getErrCode before terminating.
        if (callSession.getErrCode() != 0) {
            Toast.makeText(getApplicationContext(), "网络不通畅，呼叫失败", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    private String phones;

    private void initCall_audioVideo() {
        // init has already removed "+86" from phone; the regex here escapes the plus because
        // replaceAll treats its first argument as a pattern.
        phones = new String(phone);
        phones = phones.replaceAll("\\+86", "");
        System.out.println("ttt==" + phones);
        // The number is rewritten by dialNumber before either initiate call, so audio and video
        // calls dial the same form.
        if (isVideoCall)
            callSession = CallApi.initiateVideoCall(dialNumber(phones));
        else
            callSession = CallApi.initiateAudioCall(dialNumber(phones));
        if (callSession.getErrCode() != 0) {
            Toast.makeText(getApplicationContext(), "网络不通畅，呼叫失败", Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    // The number dialled for a stored number, by the rules above; VwtCallIPActivity dials the same.
    static String dialNumber(String phones) {
        // Worked cases: a number already holding "+86" is returned as is; an 11- or 12-digit
        // number gets "+86" after a single leading 0 is dropped, e.g. "01012345678" becomes
        // "+861012345678"; a 10-digit number gains "+86" unless it starts with 400 or 800; every
        // other length is dialled unchanged.
        if (phones.contains("+86"))
            return phones;
        if (phones.length() == 11 || phones.length() == 12)
            return "+86" + (phones.charAt(0) == '0' ? phones.substring(1) : phones);
        if (phones.length() == 10 && !phones.startsWith("400") && !phones.startsWith("800"))
            return "+86" + phones;
        return phones;
    }

    private void initEvent() {
        zhanting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callSessionCalling is only set once the call reaches status 4, so before that
                // the button does nothing; hold is tried first, so an unheld call is held and a
                // held one resumed.
                if (callSessionCalling != null && callSessionCalling.isAbleToHold()) {
                    callSessionCalling.hold();
                    zhanting.setBackgroundResource(R.drawable.zhanting_click);
                } else if (callSessionCalling != null && callSessionCalling.isAbleToUnhold()) {
                    callSessionCalling.unHold();
                    zhanting.setBackgroundResource(R.drawable.zhanting);
                }
            }
        });
        jingyin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before it is applied, so the first press mutes; the drawable
                // follows the new state.
                isMute = !isMute;
                if (isMute) {
                    callSession.mute();
                    jingyin.setBackgroundResource(R.drawable.icon_talking);
                } else {
                    callSession.unMute();
                    jingyin.setBackgroundResource(R.drawable.icon_nottalking);
                }
            }
        });
        yangsheng.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManamger = (AudioManager) getSystemService(AUDIO_SERVICE);
                boolean speakerState;
                // The current speaker state is read back from AudioManager on each press instead
                // of a local flag, so the button stays in step if the route changed elsewhere.
                if (!audioManamger.isSpeakerphoneOn()) {
                    speakerState = true;
                } else {
                    speakerState = false;
                }
                audioManamger.setSpeakerphoneOn(speakerState);
                yangsheng.setBackgroundResource(speakerState ? R.drawable.icon_nosound : R.drawable.icon_sound);
            }
        });
        jp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps centerLine1 for centerLine2 and bottom_line1 for bottom_line2, fading the
                // new centre panel in; hidden does the reverse. jp stays disabled until the call
                // connects.
                centerLine1.setVisibility(View.GONE);
                centerLine2.setVisibility(View.VISIBLE);
                myAnimation_Alpha = AnimationUtils.loadAnimation(CallDailActivity.this, R.anim.my_alpha_action);
                centerLine2.startAnimation(myAnimation_Alpha);
                bottom_line1.setVisibility(View.GONE);
                bottom_line2.setVisibility(View.VISIBLE);
            }

        });
        btnVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK decides whether video can be added now; nothing happens when it says no.
                // btnVideo is enabled only after the call connects.
                if (callSession.isAbleToAddVideo()) {
                    callSession.addVideo();
                }

            }
        });
        hidden.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                centerLine2.setVisibility(View.GONE);
                centerLine1.setVisibility(View.VISIBLE);
                myAnimation_Alpha2 = AnimationUtils.loadAnimation(CallDailActivity.this, R.anim.my_alpha_action);
                centerLine1.startAnimation(myAnimation_Alpha2);
                bottom_line2.setVisibility(View.GONE);
                bottom_line1.setVisibility(View.VISIBLE);
            }
        });
        jieshu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the foreground session captured at connect, then the main one; a main
                // session with a non-zero error code never started, so the screen is simply
                // closed.
                callSessionCalling.terminate();
                if (callSession != null) {
                    if (callSession.getErrCode() != 0) {
                        finish();
                    } else {
                        callSession.terminate();
                    }
                }
            }
        });
        stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terminating the session produces status 0, whose handler uploads the duration
                // and finishes; a failed session is finished directly and skips the meeting
                // cleanup below.
                if (callSession != null) {
                    if (callSession.getErrCode() != 0) {
                        finish();
                        return;
                    } else callSession.terminate();
                }
                // In meeting mode the conference is also closed on the server and the 3-second
                // poll is stopped; DailHandler reaches this path through performClick when the
                // free time is used up.
                if (mInfo != null) {
                    MeetingOL.closeMeetingOmp(CallDailActivity.this, mInfo);
                    destroyOmpStatusTick();
                }
            }
        });
        // lianxiren and zzzcall are only looked up in init when mInfo is non-null, so these
        // listeners can only be attached in meeting mode.
        if (mInfo != null) {
            lianxiren.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classLianxiren != null) {
                        // The picker is told this is an add-to-conference pick; its selection
                        // comes back in onActivityResult under SELECT_NEW_PARTICIPANT.
                        Intent audiointent = new Intent(CallDailActivity.this, classLianxiren);
                        audiointent.putExtra("isOmpConf", "ompConfAddPeople");
                        audiointent.putStringArrayListExtra("sendName", null);
                        audiointent.putExtra("type", 2);
                        audiointent.putExtra("initCount", 1);
                        audiointent.putExtra("isClose", true);
                        startActivityForResult(audiointent, SELECT_NEW_PARTICIPANT);
                    }
                }
            });
            zzzcall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-invites every grid member not currently marked on line.
                    inviteNotInPeoples();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the floating return bar if one is shown; when none exists the call throws, and
        // the catch still clears both shared fields so a later createFloatView starts clean.
        try {
            ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
            ImsUtils.showDialg = null;
            ImsUtils.mWindowManager = null;
        } catch (Exception e) {
            e.printStackTrace();
            ImsUtils.showDialg = null;
            ImsUtils.mWindowManager = null;

        }
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mHomeKeyEventReceiver);
        // isTalking is set only when registerReceivers ran at connect, so the second receiver set
        // is unregistered only when it was registered; the tick thread is stopped through isCall
        // further down.
        if (isTalking) {
            unRegisterReceivers();
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            stopCallTimeTask();
            isTalking = false;
        }
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .unregisterReceiver(callStatusChangedReceive);
        if (mInfo != null) {
            // latestMeeting is only set by meetingStatusChangedReceiver; if no status event
            // arrived there is nothing to log out.
            if (latestMeeting != null) {
                latestMeeting.logout();
                System.out.println("meeting@lastestMeeting logout!!!");
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(meetingLoginStageChangedReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(meetingStatusChangedReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(meetingParticipantJoinReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(meetingParticipantStatusChangeReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(meetingCloseReceiver);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(partInviteReceiver);
            System.out.println("meeting@unregisterBroadcastReceivers");
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(ompMeetingParticipantStatusChangeReceiver);
        }
        if (mInfo != null) {
            // Closing the conference and stopping the poll here covers exits that did not pass
            // through the stop button or the back dialog.
            MeetingOL.closeMeetingOmp(this, mInfo);
            destroyOmpStatusTick();
        }
        isCall = false;
        // Runs last, after every receiver is gone, so the newest call-log row written for this
        // call is removed from the system log.
        handleCallLog();
    }

    @SuppressLint("NewApi")
    private void setBmpPhoto() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tonghua_photo);
        ViewGroup.LayoutParams params = touxiang.getLayoutParams();
        params.height = bitmap.getHeight();
        params.width = bitmap.getWidth();
        touxiang.setLayoutParams(params);
    }

    private DtmfSound dtmfSoundPlay;
    ACache mcache;

    private void init() {
        dtmfSoundPlay = ((VoipApplication) getApplicationContext()).getDtmfHandler();
        // Meeting mode and video mode are decided here, before any view code below depends on
        // them.
        mInfo = (MeetingInfo) getIntent().getSerializableExtra("meetingInfo");
        isVideoCall = getIntent().getBooleanExtra("is_video_call", false);
        warntop = (LinearLayout) findViewById(R.id.warntop);
        warntxt = (TextView) findViewById(R.id.warntxt);
        yuanquan = (ImageView) findViewById(R.id.yuanquan);
        // 120 full turns over 240000 ms is one turn every 2 seconds; the spinner is cancelled when
        // the call connects and cleared again when the tick thread ends.
        myAnimation_Rotate = new RotateAnimation(0, 360 * 120, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        myAnimation_Rotate.setDuration(2 * 120 * 1000);
        yuanquan.startAnimation(myAnimation_Rotate);
        handler = new DailHandler();

        Intent intent = getIntent();
        // The "phone" extra must be present; "+86" and URLConstant.postfix are stripped so the
        // bare number is shown and used for contact lookup.
        phone = intent.getStringExtra("phone").replace("+86", "").replace(URLConstant.postfix, "");
        fullVoipVoice = intent.getStringExtra("fullVoipVoice");
        if (fullVoipVoice == null)
            fullVoipVoice = "no";
        hujiao_text = (TextView) findViewById(R.id.hujiao_text);
        number = (TextView) findViewById(R.id.number);
        touxiang = (ImageView) findViewById(R.id.touxiang);
        btnVideo = (Button) findViewById(R.id.btn_video);
        // btnVideo and jp start disabled; callStatusChangedReceive enables both when the call
        // connects.
        btnVideo.setEnabled(false);
        jp = (Button) findViewById(R.id.jp);
        jp.setEnabled(false);
        zhanting = (Button) findViewById(R.id.zhanting);
        jingyin = (Button) findViewById(R.id.jingyin);
        yangsheng = (Button) findViewById(R.id.yangsheng);
        centerLine1 = (FrameLayout) findViewById(R.id.centerLine1);
        centerLine2 = (LinearLayout) findViewById(R.id.centerLine2);
        bottom_line1 = (LinearLayout) findViewById(R.id.bottom_line1);
        bottom_line2 = (LinearLayout) findViewById(R.id.bottom_line2);
        jieshu = (Button) findViewById(R.id.jieshu);
        hidden = (Button) findViewById(R.id.hidden);
        stop = (Button) findViewById(R.id.stop);

        if (mInfo != null) {
            // The member and call-all buttons exist only in meeting mode, and lianxiren must be
            // found before initPhotoArea, whose grid setup may disable it.
            lianxirenLay = (LinearLayout) findViewById(R.id.lianxirenLay);
            lianxirenLay.setVisibility(View.VISIBLE);
            lianxiren = (ImageView) findViewById(R.id.conference);
            zzzcall = (ImageView) findViewById(R.id.zzzcall);
        }
        number.setText(phone);
        VoipApplication application = (VoipApplication) getApplication();
        //根据电话号码查询联系人
        contactlists = application.getContactBeanByNumber(phone);
        touxiang.setBackgroundResource(photoUtil.getPhotoImg(phone));
        if (contactlists != null && !contactlists.isEmpty()) {
            String name = contactlists.get(0).getDisplayName();
            Long photoId = contactlists.get(0).getPhotoId();
            int concatId = contactlists.get(0).getContactId();
            int isvoip = contactlists.get(0).getIsVoip();
            if (isvoip == 1) {
                contactlists.get(0).getUserName();
            }
            number.setText(name);
            System.out.println("contactlists==" + contactlists.get(0).getContactId() + "," +
                    contactlists.get(0).getIsVoip() + "," + contactlists.get(0).getPhotoId() + "," +
                    contactlists.get(0).getPhoneNum() + "," + contactlists.get(0).getUserName());
            // A photo id of 0 means the contact has no photo; otherwise the photo is read by
            // contact id, and a stream that does not decode falls back to the default avatar.
            if (0 == photoId) {
                touxiang.setBackgroundResource(photoUtil.getPhotoImg(phone));
            } else {
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, concatId);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                if (contactPhoto == null) {
                    touxiang.setBackgroundResource(photoUtil.getPhotoImg(phone));
                } else {
                    Bitmap bit = CopyUtil.toRoundBitmap(contactPhoto);
                    // The background is cleared so the default avatar does not show behind the
                    // round photo.
                    touxiang.setBackgroundResource(0);
                    touxiang.setImageBitmap(bit);
                    setBmpPhoto();
                }
            }
        }
        View v;
        // Relies on the resource ids dialNum1 to dialNum9 being consecutive integers; 0, * and #
        // are wired one by one below.
        for (int i = 0; i < 9; i++) {
            v = findViewById(R.id.dialNum1 + i);
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.dialNum0);
        v.setOnClickListener(this);
        v = findViewById(R.id.dialNumj);
        v.setOnClickListener(this);
        v = findViewById(R.id.dialNumx);
        v.setOnClickListener(this);
        // The member grid is built before the popup that its items show, and
        // createMeetingMemberInterface only runs in meeting mode.
        initPhotoArea();
        initPopuWindows();
    }

    // Each axis is scaled by the product of its two factors, e.g. scaleWidth 2.0 with scale_width
    // 0.5 keeps the width; the source bitmap is returned scaled and filtered as a new bitmap.
    private Bitmap scale(Bitmap bmp, double scale_width, double scale_height, double scaleWidth, double scaleHeight) { // 图片源
        int primaryWidth = bmp.getWidth(); // 源图宽度
        int primaryHeight = bmp.getHeight(); // 源图高度
        Matrix matrix = new Matrix(); // 缩放比例
        matrix.postScale((float) (scaleWidth * scale_width), (float) (scaleHeight * scale_height));
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, primaryWidth, primaryHeight, matrix, true); // 产生缩放后的Bitmap对象
        return newBmp;
    }

    static boolean isTen = false, isZero = false, isminustwo = false;
    // Set on the first connected audio status, which also registers the second receiver set;
    // onDestroy uses it to know what to undo.
    boolean isTalking;

    // Resets the warning flags, shows the remaining-time bar and starts a background thread that
    // ticks once a second while isCall holds. Each tick sends message 0 with arg1 = charged
    // seconds and arg2 = elapsed seconds to DailHandler on the main thread.
    private void todo() {
        isminustwo = false;
        isZero = false;
        isTen = false;
        warntop.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {
                    while (isCall) {
                        Thread.sleep(1000);
                        Message mess = new Message();
                        mess.what = 0;
                        // With 3 members on line, 10 seconds add 30 to time while timecount grows
                        // by 10; with one or none time grows by 1 per second.
                        if (inPersons > 1) time = time + inPersons;
                        else time = time + 1;
                        timecount = timecount + 1;
                        mess.arg1 = time;
                        mess.arg2 = timecount;
                        handler.sendMessage(mess);
                        System.out.println("ttt_000");
                        if (mInfo != null) {
                            // Limits only apply in meeting mode and compare used plus charged
                            // seconds with the monthly allowance. With an allowance of 3600 and
                            // 2900 used: time 100 reaches 3600 and sends warning 11; time 700
                            // sends 12; time 820 passes the 120-second grace, sends 13 and ends
                            // the loop.
                            if ((URLConstant.duration + time + 600) >= URLConstant.freetimePerMonth && !isTen) {   //判断是否可以提醒10分钟和0分钟
                                System.out.println("ttt_isten");
                                Message messten = new Message();
                                messten.what = 1;
                                messten.arg1 = 11;
                                handler.sendMessage(messten);
                                isTen = true;
                            }
                            if ((URLConstant.duration + time) >= URLConstant.freetimePerMonth && !isZero) {
                                System.out.println("ttt_isZero");
                                Message messzero = new Message();
                                messzero.what = 1;
                                messzero.arg1 = 12;
                                handler.sendMessage(messzero);
                                isZero = true;
                            }
                            if ((URLConstant.duration + time) >= (URLConstant.freetimePerMonth + 120)) {
                                if (!isminustwo) {
                                    System.out.println("ttt_isminustwo");
                                    Message messminus2 = new Message();
                                    messminus2.what = 1;
                                    messminus2.arg1 = 13;
                                    handler.sendMessage(messminus2);
                                    isminustwo = true;
                                }
                                // Ending the loop here stops further charging even if the stop
                                // click sent through message 13 fails.
                                isCall = false;
                            }
                        }
                    }
                    System.out.println("ttt_0001");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs after the loop ends for any reason, including an interrupt.
                yuanquan.clearAnimation();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        int ID = v.getId();
        if (ID == R.id.dialNum0) {
            dtmfSoundPlay.play(10);
            callSession.sendDtmf("0");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum1) {
            dtmfSoundPlay.play(1);
            callSession.sendDtmf("1");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum2) {
            dtmfSoundPlay.play(2);
            callSession.sendDtmf("2");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum3) {
            dtmfSoundPlay.play(3);
            callSession.sendDtmf("3");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum4) {
            dtmfSoundPlay.play(4);
            callSession.sendDtmf("4");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum5) {
            dtmfSoundPlay.play(5);
            callSession.sendDtmf("5");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum6) {
            dtmfSoundPlay.play(6);
            callSession.sendDtmf("6");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum7) {
            dtmfSoundPlay.play(7);
            callSession.sendDtmf("7");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum8) {
            dtmfSoundPlay.play(8);
            callSession.sendDtmf("8");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNum9) {
            dtmfSoundPlay.play(9);
            callSession.sendDtmf("9");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNumx) {
            dtmfSoundPlay.play(11);
            callSession.sendDtmf("*");
            input(v.getTag().toString());
        } else if (ID == R.id.dialNumj) {
            dtmfSoundPlay.play(12);
            callSession.sendDtmf("#");
            input(v.getTag().toString());
        }
    }

    /**
     * 左侧输入框添加数据
     *
     * @param str
     */
    private void input(String str) {
        // The display keeps only the last 20 characters: with 20 already shown, one more key drops
        // the first character.
        String p = number.getText().toString();
        String tmp = p + str;
        int len = tmp.length();
        if (len >= 20) {
            tmp = tmp.substring(len - 20, len);
        }
        number.setText(tmp);
    }

    // Shows a full-width, non-focusable bar at the top of the screen while the call runs in the
    // background; tapping it brings this activity back to the front. The view and window manager
    // live in ImsUtils statics so onResume, onDestroy and the call-end handler can remove it.
    private void createFloatView() {
        // An existing bar is removed first, so at most one is attached at a time.
        if (ImsUtils.showDialg != null) {
            ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
            ImsUtils.showDialg = null;
            ImsUtils.mWindowManager = null;
        }
        wmParams = new WindowManager.LayoutParams();
        ImsUtils.mWindowManager = (WindowManager) getApplication()
                .getSystemService(Context.WINDOW_SERVICE);

        wmParams.type = LayoutParams.TYPE_TOAST;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.TOP;
        WindowManager manager = CallDailActivity.this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        wmParams.width = LayoutParams.MATCH_PARENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(this);
        ImsUtils.showDialg = (LinearLayout) inflater.inflate(
                R.layout.test_th_wait, null);
        ImsUtils.showDialg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent start = new Intent(getApplicationContext(), CallDailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
                // context; REORDER_TO_FRONT brings the running instance forward.
                start.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(start);
            }
        });
        try {
            // If the window manager refuses the view, the exception is swallowed and the view
            // stays recorded in ImsUtils.
            ImsUtils.mWindowManager.addView(ImsUtils.showDialg, wmParams);
        } catch (Exception e1) {

        }
        // Measures the bar at its natural size once it has been handed to the window manager.
        ImsUtils.showDialg.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground removes the return bar; when none exists the exception is
        // caught and both fields are still cleared.
        try {
            ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
            ImsUtils.showDialg = null;
            ImsUtils.mWindowManager = null;
        } catch (Exception e) {
            e.printStackTrace();
            ImsUtils.showDialg = null;
            ImsUtils.mWindowManager = null;

        }
    }

    WindowManager.LayoutParams wmParams;

    /**
     * 停止通话计时器
     */
    private void stopCallTimeTask() {
        // Safe to call more than once because the field is nulled after cancelling.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {
        // Registered once, at the first connected status, and removed together by
        // unRegisterReceivers. STATUS_CHANGED is also heard by the receiver registered in
        // onCreate, so both see every status event: this one handles the video-share session and
        // the hold button.
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(callInvitationReciever,
                        new IntentFilter("com.huawei.rcs.call.INVITATION"));
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(callStatusChangedReceiver,
                        new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(callTypeChangeInvitationReceiver,
                        new IntentFilter(
                                "com.huawei.rcs.call.TYPE_CHANGE_INVITATION"));
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(callTypeChangedReceiver,
                        new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(callTypeChangeRejectedReceiver,
                        new IntentFilter(
                                "com.huawei.rcs.call.TYPE_CHANGE_REJECTED"));
        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .registerReceiver(callQosReportReceiver,
                        new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));
    }

    /**
     * 删除通话记录
     */
    private void handleCallLog() {
        // Asks the SDK for its newest call-log entry (offset 0, one item) and deletes the system
        // call-log row whose _ID equals that entry's database id; deleting from the system call
        // log needs the call-log write permission.
        List<com.huawei.rcs.call.CallLog> abc = CallLogApi.getCallLogList(0, 1);
        if (abc != null && !abc.isEmpty()) {
            for (com.huawei.rcs.call.CallLog cl : abc) {
                String abcS = cl.getDbId();
                ContentValues content = new ContentValues();
                if (cl.getPeerInfo() != null) {
                    if (cl.getPeerInfo().getNumber() != null)
                        content.put("number", cl.getPeerInfo().getNumber().replace("+86", "").replace(URLConstant.postfix, ""));
                    if (cl.getPeerInfo().getName() != null)
                        content.put("name", cl.getPeerInfo().getName().replace("+86", "").replace(URLConstant.postfix, ""));
                }
                getContentResolver().delete(
                        CallLog.Calls.CONTENT_URI,
                        CallLog.Calls._ID + "=?",
                        new String[]{"" + abcS});
            }
        }
    }

    /**
     * 解注册广播
     */
    private void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callInvitationReciever);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callStatusChangedReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callTypeChangeInvitationReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callTypeChangedReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callTypeChangeRejectedReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(callQosReportReceiver);
    }

    private int ll_function1_len;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callSession != null) {
                if (callSession.getErrCode() != 0) {
                    finish();
                } else {
                    AlertDialog.Builder dl = new AlertDialog.Builder(this);
                    dl.setTitle("结束通话么？");
                    dl.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (callSession != null)
                                callSession.terminate();
                            if (mInfo != null) {
                                MeetingOL.closeMeetingOmp(CallDailActivity.this, mInfo);
                                destroyOmpStatusTick();
                            }
                            // The dialog field is dismissed after the session is terminated; the
                            // status-0 handler then finishes the screen.
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    });
                    dl.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    });
                    alertDialog = dl.create();
                    alertDialog.show();
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys go to the default handling so the call volume can still be changed.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @SuppressLint("NewApi")
    public void notifycall() {
        Intent backintent = new Intent(this, CallDailActivity.class);
        // Request code 3 with FLAG_UPDATE_CURRENT means a later call replaces the phone extra of
        // any pending intent already made with that code.
        PendingIntent contentBackIntent = PendingIntent.getActivity(this, 3, backintent.putExtra("phone", phone), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Reports the charged seconds twice: a global broadcast of type 3 with the duration as text,
    // then a background GET to /logonServlet with userName and duration. The server replies with
    // JSON whose "duration" is the account total; on success a second broadcast tells listeners
    // the total changed. Network and parse failures are only logged.
    public void commitDuration(final int duration) {
        System.out.println("AddressPool commitDuration " + String.format("%d", duration));
        Intent intent = new Intent("com.bramero.vwechat.voipFuns");
        intent.putExtra("type", 3);
        intent.putExtra("duration", String.format("%d", duration));
        sendBroadcast(intent);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String temp = "";
                try {
                    temp = UrlConnection.getUrlNormal("/logonServlet", "duration" + "&userName=" + userName + "&duration=" + String.format("%d", duration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return temp;
            }

            protected void onPostExecute(String result) {
                // An empty reply, which is what doInBackground returns after an exception, is
                // treated as no connection.
                if ((result != null) && !("".equals(result))) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int duration = json.getInt("duration");
                        System.out.println("AddressPool 用户名：" + userName + ",通话总时长：" + String.format("%d", duration));
                        Intent intent = new Intent("com.bramero.voipappDuration");
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        System.out.println("AddressPool 报文错误");
                    }
                } else {
                    System.out.println("AddressPool 网络无法连接");
                }
            }
        }.execute();
    }


    private Meeting latestMeeting = null;

    /**
     * 音频会议相关
     */

    private void loginMeetingServer() {
        // Builds the login for the conference server: meeting id and chair password from mInfo, no
        // pin, a fixed server address, empty nickname, zh-CN, audio joined and data not. The
        // result arrives through LOGIN_STAGE_CHANGED; curMeeting keeps the returned handle.
        String meetingId = mInfo.getMeetingIds();
        //MeetingInfo的chairPwd记录的是登录密码
        String meetingPwd = mInfo.getChairPwd();
        String pinCode = null;
        String serverIp = "203.0.113.10";
        String nickName = "";
        String language = "zh-CN";
        boolean isAttendAV = true;
        boolean isAttendData = false;
        long cookie = 0;
        MeetingLoginParam loginParam = new MeetingLoginParam(meetingId, meetingPwd,
                pinCode, serverIp, nickName, language, isAttendAV, isAttendData, cookie);
        curMeeting = MeetingBaseApi.login(loginParam);
        System.out.println("meeting@start to login!");
    }

    /**
     * 会议广播StageChangedReceiver
     */
    private BroadcastReceiver meetingLoginStageChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the command result and login stage and only logs them; no stage changes the
            // screen.
            MeetingEventBaseInfo evtBaseInfo = (MeetingEventBaseInfo) intent
                    .getSerializableExtra("PARAM_MEETING_EVENT_BASE_INFO");
            int cmdResult = evtBaseInfo.getCmdResult();
            int curStage = intent.getIntExtra("PARAM_LOGIN_STAGE", -1);
            if (cmdResult == 0) {
                switch (curStage) {
                    default:
                        break;
                }
            } else {  //登录失败处理
                int failedCode = evtBaseInfo.getCmdRstCode();
            }
            System.out.println("meeting@" + cmdResult + ":" + curStage);
        }

    };
    /**
     * 监听当前会议
     */
    private BroadcastReceiver meetingStatusChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the newest Meeting object from the SDK so onDestroy can log it out.
            latestMeeting = (Meeting) intent
                    .getSerializableExtra("PARAM_MEETING_INFO");
        }

    };
    /**
     * 会议广播ParticipantJoinReceiver
     */
    private BroadcastReceiver meetingParticipantJoinReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unpacks the joining member's details, but only the name and state are logged.
            Participant participant = (Participant) intent
                    .getSerializableExtra("PARAM_PARTICIPANT");
            String meetingId = participant.getMeetingId();
            String partId = participant.getPartId();
            String cookie = participant.getCookie();
            String Name = participant.getName();
            String Number = participant.getNumber();
            int Role = participant.getRole();
            int State = participant.getState();
            int ScreenType = participant.getScreenType();
            int MediaType = participant.getMediaType();
            int InviteFailedCode = participant.getInviteFailedCode();
            String MainId = participant.getMainId();
            boolean isMute = participant.isMute();
            boolean isHold = participant.isHold();
            boolean isHand = participant.isHand();
            boolean isRoleCall = participant.isRoleCall();
            boolean hasShareToken = participant.hasShareToken();
            boolean isSharing = participant.isSharing();
            boolean isBroadcast = participant.isBroadcast();
            boolean isAttendee = participant.isAttendee();
            String CallId = participant.getCallId();
            String ViewCallId = participant.getViewCallId();
            System.out.println("meeting@与会者：" + Name + ";状态：" + State);
        }

    };
    /**
     * 会议广播StatusChangeReceiver
     */
    private BroadcastReceiver meetingParticipantStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same unpacking for a member state change; the grid is driven by the OMP poll, not by
            // this receiver.
            Participant participant = (Participant) intent
                    .getSerializableExtra("PARAM_PARTICIPANT");
            String meetingId = participant.getMeetingId();
            String partId = participant.getPartId();
            String cookie = participant.getCookie();
            String Name = participant.getName();
            String Number = participant.getNumber();
            int Role = participant.getRole();
            int State = participant.getState();
            int ScreenType = participant.getScreenType();
            int MediaType = participant.getMediaType();
            int InviteFailedCode = participant.getInviteFailedCode();
            String MainId = participant.getMainId();
            boolean isMute = participant.isMute();
            boolean isHold = participant.isHold();
            boolean isHand = participant.isHand();
            boolean isRoleCall = participant.isRoleCall();
            boolean hasShareToken = participant.hasShareToken();
            boolean isSharing = participant.isSharing();
            boolean isBroadcast = participant.isBroadcast();
            boolean isAttendee = participant.isAttendee();
            String CallId = participant.getCallId();
            String ViewCallId = participant.getViewCallId();
            System.out.println("meeting@xxx与会者：" + Name + ";状态：" + State);
        }

    };
    /**
     * 会议广播CloseReceiver
     */
    private BroadcastReceiver meetingCloseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Result 0 means the close request succeeded; otherwise the SDK failure code is
            // logged.
            MeetingEventBaseInfo evtInfo = (MeetingEventBaseInfo) intent
                    .getSerializableExtra("PARAM_MEETING_EVENT_BASE_INFO");
            if (evtInfo.getCmdResult() == 0) {
                System.out.println("meeting@ close meeting successfully");
            } else {
                int failedCode = evtInfo.getCmdRstCode();
                System.out.println("meeting@ close meeting failed, failed code"
                        + ":" + failedCode);
            }
        }
    };
    /**
     * 会议广播partInviteReceiver
     */
    private BroadcastReceiver partInviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result 0 means the invite was accepted by the SDK; otherwise the failure code is
            // logged.
            MeetingEventBaseInfo evtInfo = (MeetingEventBaseInfo) intent
                    .getSerializableExtra("PARAM_MEETING_EVENT_BASE_INFO");
            if (evtInfo.getCmdResult() == 0) {
                System.out.println("meeting@ invite participant successful");
            } else {
                int failedCode = evtInfo.getCmdRstCode();
                System.out.println("meeting@ invite participant failed, "
                        + "failed code:" + failedCode);
            }
        }
    };
    /**
     * 呼叫广播
     */
    private BroadcastReceiver callInvitationReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("tester==doubi32");
            // Keeps the incoming session as the video-share session; type 2 marks this side as the
            // receiver, which mutes the termination toast below.
            videoShareCallsession = (CallSession) intent.getSerializableExtra("call_session");
            if (videoShareCallsession != null && 2 == videoShareCallsession.getType()) {
                isVideoShareCaller = false;
            }
        }
    };

    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sessions are matched by reference against the video-share session first, then by
            // equals against the main session. For the main session, 0 finishes the screen, 4
            // enables hold and 6 disables it.
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            if (session == videoShareCallsession) {
                int newStatus = intent.getIntExtra("new_status", 0);
                switch (newStatus) {
                    case 0:
                        if (isVideoShareCaller)
                            Toast.makeText(getApplicationContext(), "Video Share Seesion is terminated", Toast.LENGTH_LONG).show();
                        break;
                    case 3:
                        Toast.makeText(getApplicationContext(), "Video Share Seesion is Alerting", Toast.LENGTH_LONG).show();
                        break;
                }
            } else if (callSession.equals(session)) {
                int newStatus = intent.getIntExtra("new_status", 0);
                switch (newStatus) {
                    case 0:
                        finish();
                        break;
                    case 4: //通话中
                        zhanting.setEnabled(true);
                        break;
                    case 6:
                        zhanting.setEnabled(false);
                        break;
                }
            }
        }
    };

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "reason" extra tells home ("homekey") from the recent-apps list ("recentapps");
            // both show the return bar unless one is already shown.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    if (ImsUtils.showDialg == null) {
                        createFloatView();
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //表示长按home键,显示最近使用的程序列表
                    if (ImsUtils.showDialg == null) {
                        createFloatView();
                    }
                }
            }
        }
    };
    private CallSession videoShareCallsession = null;
    private boolean isVideoShareCaller = false;

    private Handler handlerCalling = new Handler();
    // Foreground session captured at connect time; hold and jieshu act on it rather than on
    // callSession.
    CallSession callSessionCalling = null;
    private boolean isMute = false;

    /**
     * 通话状态改变的广播
     */
    private BroadcastReceiver callStatusChangedReceive = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            // Drives the call lifecycle for the main session. Status 0 uploads the charged
            // seconds, adds them to URLConstant.duration so the next call's limits include them,
            // removes the return bar and finishes. Status 4 runs its setup only once, and only for
            // session type 0.
            if (callSession.equals(session)) {
                int newStatus = intent.getIntExtra("new_status", 0);
                switch (newStatus) {
                    case 0:
                        commitDuration(time);
                        URLConstant.duration += time;
                        try {
                            ImsUtils.mWindowManager.removeViewImmediate(ImsUtils.showDialg);
                            ImsUtils.showDialg = null;
                            ImsUtils.mWindowManager = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ImsUtils.showDialg = null;
                            ImsUtils.mWindowManager = null;
                        }
                        finish();
                        break;

                    case 4:
                        if (session.getType() == 0 && !isTalking) {
                            callSessionCalling = CallApi.getForegroudCallSession();
                            //设置监听
                            registerReceivers();
                            isTalking = true;
                            myAnimation_Rotate.cancel();
                            jp.setEnabled(true);
                            btnVideo.setEnabled(true);
                            isCall = true;
                            todo();
                            notifycall();
                        }
                        break;
                }
            }
        }
    };

    /**
     * 视频添加通知的广播
     */
    private BroadcastReceiver callTypeChangeInvitationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            if (callSession.equals(session)) {
                // Accept or reject goes to the main session; the dialog replaces whatever
                // alertDialog previously tracked.
                AlertDialog.Builder dl = new AlertDialog.Builder(CallDailActivity.this);
                dl.setTitle("Add Video Invitation");
                dl.setMessage("The other party is inviting a video call, accept or not?");
                dl.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callSession.acceptAddVideo();
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
                dl.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callSession.rejectAddVideo();
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                });
                alertDialog = dl.create();
                alertDialog.show();
            }
        }
    };

    /**
     * 视频类型改变的广播
     */
    private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            if (callSession.equals(session)) {
                int newType = intent.getIntExtra("new_type", -1);
                // Video Call
                if (newType == 1) {
                }
            }

        }
    };

    /**
     * 视频添加被拒的广播
     */
    private BroadcastReceiver callTypeChangeRejectedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            if (callSession.equals(session)) {
                // Shown when the peer rejects our add-video request.
                Toast.makeText(getApplicationContext(), "You invitation is rejected", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 网络质量的广播
     */
    private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CallSession session = (CallSession) intent
                    .getSerializableExtra("call_session");
            if (callSession.equals(session)) {
                // A missing quality value counts as 1, which is ignored; only 2 shows the warning
                // toast.
                int quality = intent.getIntExtra("call_qos", 1);
                switch (quality) {
                    case 1:
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "网络质量差", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    };

    // Runs on the main thread and takes two message kinds from the tick thread: 0 refreshes the
    // clock and remaining-time bar, 1 carries a warning code in arg1.
    class DailHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String min, sec;
                    // Both values are shown as zero-padded mm:ss, e.g. 125 becomes "02:05";
                    // minutes above 99 print three digits. Only the elapsed time from arg2 is
                    // displayed, while the charged minutes from arg1 feed the remaining-time sum.
                    int minute = msg.arg1 / 60;
                    int second = msg.arg1 % 60;
                    if (minute >= 10)
                        min = "" + minute;
                    else min = "0" + minute;
                    if (second >= 10)
                        sec = "" + second;
                    else sec = "0" + second;
                    String min2, sec2;
                    int minute2 = msg.arg2 / 60;
                    int second2 = msg.arg2 % 60;
                    if (minute2 >= 10)
                        min2 = "" + minute2;
                    else min2 = "0" + minute2;
                    if (second2 >= 10)
                        sec2 = "" + second2;
                    else sec2 = "0" + second2;
                    hujiao_text.setText(min2 + ":" + sec2);
                    // All terms are whole minutes by integer division: with 6000 s allowed, 1500 s
                    // used and 130 s charged, 100 - 25 - 2 - 1 = 72 minutes, shown on green; 20 to
                    // 49 is amber and below 20 red.
                    int resttime = URLConstant.freetimePerMonth / 60 - URLConstant.duration / 60 - minute - 1;
                    warntxt.setText("剩余可用通话时长" + resttime + "分钟");
                    if (resttime >= 50) {
                        warntop.setBackgroundColor(Color.parseColor("#8bc06e"));
                    } else if (resttime >= 20 && resttime < 50) {
                        warntop.setBackgroundColor(Color.parseColor("#e5a426"));
                    } else if (resttime < 20) {
                        warntop.setBackgroundColor(Color.parseColor("#ec3434"));
                    }
                    break;
                case 1:
                    // 11 asks whether to continue at 10 minutes left, 12 shows the zero-time
                    // warning, 13 presses stop.
                    if (msg.arg1 == 11) {
                        warningTen(CallDailActivity.this);
                        System.out.println("handler warning 10");
                    } else if (msg.arg1 == 12) {
                        CallUtils.warningZero(CallDailActivity.this);
                        System.out.println("handler warning 0");
                    } else if (msg.arg1 == 13) {
                        stop.performClick();
                        System.out.println("handler warning -2");
                    }
                    break;
            }
        }
    }

    private View ll_myneed_popup;
    private PopupWindow popup;
    private LinearLayout ll_drop, ll_mute, ll_attendpop, ll_callup;
    private GridView mGridView;
    private CommonAdapter<CommonBean> mAdapter;
    // Grid rows; in each bean getPhone() carries the display name and getDesc() the number, as the
    // lookups below compare them.
    private List<CommonBean> mGvDatas = new ArrayList<CommonBean>();
    // Comma-separated "name#number" entries: seeded from the meeting's persons and extended by
    // onActivityResult, and re-read by every grid rebuild.
    private String ompMemberLists = "";
    // Slot k holds the id and mute text of the k-th on-line non-chair member from the latest poll;
    // ompRefreshGvDatas reads them by the same index as the member list it receives.
    String[] ompPartIds = new String[20];
    String[] ompPartIsmute = new String[20];

    // Continue just closes the dialog; cancel presses stop and clears isCall so the tick thread
    // ends. The view is set with zero padding so the custom layout fills the dialog.
    private void warningTen(Context ctx) {
        View layout1 = LayoutInflater.from(ctx).inflate(R.layout.my_alert_dialog_warningtime, null);
        AlertDialog.Builder dl = new AlertDialog.Builder(ctx);
        TextView warnc = (TextView) layout1.findViewById(R.id.warncontent);
        TextView tv1 = (TextView) layout1.findViewById(R.id.pok);
        TextView tv2 = (TextView) layout1.findViewById(R.id.pcancel);
        warnc.setText("本次您的剩余总时长已不足10分钟，\n\n    请确认是否继续使用电话会议？");
        tv1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        });
        tv2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stop.performClick();
                isCall = false;
                alertDialog.dismiss();
                alertDialog = null;
            }
        });

        alertDialog = dl.create();
        alertDialog.setView(layout1, 0, 0, 0, 0);
        alertDialog.show();
    }

    private void initPopuWindows() {
        ll_myneed_popup = View.inflate(this, R.layout.attendpop, null);
        // Measuring with unspecified sizes gives the popup a width before it is ever shown, which
        // ll_function1_len needs.
        ll_myneed_popup.measure(0, 0);
        popup = new PopupWindow(ll_myneed_popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // Not focusable and dismissed by outside touches, so the member grid stays usable while it
        // is open.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.update();
        ll_myneed_popup.setFocusableInTouchMode(true);

        ll_drop = ((LinearLayout) ll_myneed_popup.findViewById(R.id.ll_drop));
        ll_mute = ((LinearLayout) ll_myneed_popup.findViewById(R.id.ll_mute));
        ll_callup = ((LinearLayout) ll_myneed_popup.findViewById(R.id.ll_callup));
        ll_attendpop = ((LinearLayout) ll_myneed_popup.findViewById(R.id.ll_attendpop));
        tvmute = ((TextView) ll_myneed_popup.findViewById(R.id.textv_mute));
        // 弹出窗口宽度的一半
        ll_function1_len = popup.getContentView().getMeasuredWidth() / 2;
    }

    private void createMeetingMemberInterface() {
        initGvDatas();
        // The adapter re-binds each item from its bean, so a refresh of mGvDatas followed by
        // notifyDataSetChanged redraws on-line state, mute icon and tap actions.
        MGridViewOnLinear abc = new MGridViewOnLinear(CallDailActivity.this,
                R.id.id_gv_main_lay, 4);
        abc.mGridView.setAdapter(mAdapter = new CommonAdapter<CommonBean>(
                getApplicationContext(), mGvDatas, R.layout.item_gv_list) {
            @Override
            public void convert(final CommonViewHolder helper,
                                final CommonBean item) {
                // On-line members get a full-colour photo and a mute or talking icon, and a tap
                // opens the mute/hang-up popup; off-line members are greyed and a tap offers a
                // single call-up.
                if (item.getisIn()) {
                    // A bitmap from CallUtils.getabmps for the number wins; without one, the
                    // bean's photo resource is used.
                    Bitmap abmp = CallUtils.getabmps(item.getDesc());
                    if (abmp != null) {
                        helper.setImageBitmap(R.id.tv_photo, abmp);
                        helper.setImageCover(R.id.tv_photoGray, false);
                    } else {
                        helper.setImageResource(R.id.tv_photo, item.getPhotoId());
                        helper.setImageCover(R.id.tv_photoGray, false);
                    }
                    if (item.isMute() == false) {
                        helper.setImageResource(R.id.tonghua, R.drawable.tonghua);
                    } else {
                        helper.setImageResource(R.id.tonghua, R.drawable.tonghuamute);
                    }
                    System.out.println("newomp isin " + item.getPhone());
                    helper.getConvertView().findViewById(R.id.tv_rl).setClickable(true);
                    helper.getConvertView().findViewById(R.id.tv_rl).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            System.out.println("newomp click " + item.getPhone());
                            int xx = helper.getConvertView().findViewById(R.id.tv_photo).getMeasuredWidth() / 2;
                            // isShowPopup is shared by every item, so a second tap anywhere only
                            // closes the open popup.
                            if (isShowPopup == 0) {
                                ll_attendpop.setBackgroundResource(R.drawable.pop_bg_meeting);
                                // Shifting left by half the popup width and right by half the
                                // photo width centres the popup under the tapped photo, 20 px
                                // below it.
                                popup.showAsDropDown(helper.getConvertView()
                                        .findViewById(R.id.tv_photo), -ll_function1_len + xx, 20);
                                isShowPopup = 1;
                                ll_mute.setVisibility(View.VISIBLE);
                                ll_drop.setVisibility(View.VISIBLE);
                                ll_callup.setVisibility(View.GONE);
                                ll_mute.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mInfo != null) {
                                            // Mute is toggled from the bean's state at tap time;
                                            // the bean itself changes only when the next poll
                                            // reports the new state.
                                            if (item.isMute() == false) {
                                                ll_myneed_popup.findViewById(R.id.icon_mute).
                                                        setBackgroundResource(R.drawable.icon_people_unmute);
                                                tvmute.setText("取消静音");
                                                MeetingOL.meetingOmpMutefun(CallDailActivity.this, mInfo, getgvPartid(item.getDesc()));
                                            } else {
                                                ll_myneed_popup.findViewById(R.id.icon_mute).
                                                        setBackgroundResource(R.drawable.icon_people_mute);
                                                tvmute.setText("静音");
                                                MeetingOL.meetingOmpUnMutefun(CallDailActivity.this, mInfo, getgvPartid(item.getDesc()));
                                            }
                                        }
                                        popup.dismiss();
                                        isShowPopup = 0;
                                    }
                                });
                                ll_drop.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mInfo != null) {
                                            // Hang-up and mute address the member by the
                                            // participant id saved from the latest poll.
                                            MeetingOL.meetingOmpHangupfun(CallDailActivity.this, mInfo, getgvPartid(item.getDesc()));
                                        }
                                        popup.dismiss();
                                        isShowPopup = 0;
                                    }
                                });
                            } else {
                                popup.dismiss();
                                isShowPopup = 0;
                            }
                        }
                    });
                } else {
                    Bitmap gbmp = CallUtils.getabmps(item.getDesc());
                    if (gbmp != null) {
                        helper.setImageBitmap(R.id.tv_photo, gbmp);
                        helper.setImageCover(R.id.tv_photoGray, true);
                    } else {
                        helper.setImageResource(R.id.tv_photo, item.getPhotoId());
                        helper.setImageCover(R.id.tv_photoGray, true);
                    }
                    helper.setImageResource(R.id.tonghua, R.drawable.tonghuaoff);
                    helper.getConvertView().findViewById(R.id.tv_rl).setClickable(true);
                    helper.getConvertView().findViewById(R.id.tv_rl).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            System.out.println("newomp click " + item.getPhone());
                            int xx = helper.getConvertView().findViewById(R.id.tv_photo).getMeasuredWidth() / 2;
                            if (isShowPopup == 0) {
                                ll_attendpop.setBackgroundResource(R.drawable.pop_bg_meetinghalf);
                                // The narrower call-up background uses a third of the half width
                                // as its left shift.
                                popup.showAsDropDown(helper.getConvertView()
                                        .findViewById(R.id.tv_photo), -ll_function1_len / 3 + xx, 20);
                                isShowPopup = 1;
                                ll_mute.setVisibility(View.GONE);
                                ll_drop.setVisibility(View.GONE);
                                ll_callup.setVisibility(View.VISIBLE);
                                ll_callup.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (mInfo != null) {
                                            System.out.println("newomp click call: " + item.getPhone());
                                            inviteNotInPeopleSingle(item.getPhone(), item.getDesc());
                                        }
                                        popup.dismiss();
                                        isShowPopup = 0;
                                    }
                                });
                            } else {
                                popup.dismiss();
                                isShowPopup = 0;
                            }
                        }
                    });
                }
                helper.setText(R.id.tv_phone, item.getPhone());
            }
        });
    }

    // Static, so one poll loop is shared by all instances; destroyOmpStatusTick stops whichever
    // runnable was posted last.
    static Handler ompStatusHandler;
    static Runnable runnable;

    // Parses ompMemberLists as "name#number" entries, keeping at most 8; reaching 8 disables
    // lianxiren. A name equal to the placeholder "号码" is replaced by the number, and every bean
    // starts off line. E.g. "A#111,B#222" gives two beans and Invitepeoples 2.
    private void initGvDatas() {
        if (!ompMemberLists.equals("")) {
            String[] nn = ompMemberLists.split(",");
            if (nn.length >= 8) {
                Invitepeoples = 8;
                lianxiren.setEnabled(false);
            } else Invitepeoples = nn.length;
            for (int i = 0; i < Invitepeoples; i++) {
                String name = nn[i].split("#")[0];
                String phone = SystemUtil.regularPhoneNum(nn[i].split("#")[1]);
                if (name.equals("号码"))
                    name = phone;
                CommonBean bean = new CommonBean(photoUtil.getPhotoImg(phone),
                        name, phone);
                bean.setisIn(false);
                mGvDatas.add(bean);
            }
        }
    }

    // The first bean matching both name and number decides: true only if it is marked on line; no
    // match gives false.
    private boolean isInMeeting(String name, String number) {
        for (CommonBean tmp : mGvDatas) {
            if (tmp.getPhone().equals(name) && tmp.getDesc().equals(number)) {
                if (tmp.getisIn())
                    return true;
                else return false;
            }
        }
        return false;
    }

    // True when any bean has this name and number, on line or not.
    private boolean isInListMeeting(String name, String number) {
        for (CommonBean tmp : mGvDatas) {
            if (tmp.getPhone().equals(name) && tmp.getDesc().equals(number))
                return true;
        }
        return false;
    }

    // Joins every off-line member as "name#number" with commas and drops the trailing comma; when
    // all are on line nothing is sent and no toast is shown.
    private void inviteNotInPeoples() {
        if (mGvDatas != null) {
            String parts = "";
            for (CommonBean tmp : mGvDatas) {
                if (tmp.getisIn() == false) {
                    parts = parts + tmp.getPhone() + "#" + tmp.getDesc() + ",";
                }
            }
            if (parts.contains(",")) {
                parts = parts.substring(0, parts.length() - 1);
                inviteParticipantsOmp(mInfo, parts);
                System.out.println("calloffline:" + parts);
                Toast.makeText(CallDailActivity.this, "正在呼叫所有未在线成员。。。",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    // Invites one member; the request is sent only when both name and number are non-null.
    private void inviteNotInPeopleSingle(String name, String phone) {
        if (mGvDatas != null && name != null && phone != null) {
            String parts = name + "#" + phone;
            inviteParticipantsOmp(mInfo, parts);
            System.out.println("calloffline:" + parts);
            Toast.makeText(CallDailActivity.this, "正在呼叫" + name + "...",
                    Toast.LENGTH_LONG).show();
        }
    }

    private static final int SELECT_NEW_PARTICIPANT = 400;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picks arrive as "name#number" strings and are cut to the free slots, e.g. 5 in the grid
        // and 6 picked keeps the first 3. Members not on line are invited; those not in the grid
        // at all are also appended to ompMemberLists, so the next poll refresh adds them.
        // Invitepeoples is updated only by that refresh.
        if (resultCode == RESULT_OK && requestCode == SELECT_NEW_PARTICIPANT && mInfo != null) {
            ArrayList<String> receiveList = data.getStringArrayListExtra("sendNames");
            String newPeoples = "";
            int len;
            if (receiveList != null) {
                if (receiveList.size() <= (8 - Invitepeoples))
                    len = receiveList.size();
                else len = 8 - Invitepeoples;
                for (int i = 0; i < len; i++) {
                    newPeoples += receiveList.get(i).split("#")[0] + "#" + receiveList.get(i).split("#")[1] + ",";
                }
                if (newPeoples.contains(",")) {
                    newPeoples = newPeoples.substring(0, newPeoples.length() - 1);
                }
                System.out.println("ttt_newpeoples:" + newPeoples);
                if (!newPeoples.equals("")) {
                    String[] svs = newPeoples.split(",");
                    MeetingPartInviteInfo[] infos = new MeetingPartInviteInfo[svs.length];
                    int js = 0;
                    String roomId = mInfo.getMeetingIds();
                    String parts = "";
                    String listparts = "";
                    for (String abc : svs) {
                        System.out.println("meetingOMP@new:" + abc);
                        String[] nameNum = abc.split("#");
                        // A placeholder name is replaced by the number, matching how initGvDatas
                        // names such members.
                        if (nameNum[0].equals("号码")) nameNum[0] = nameNum[1];
                        String name = nameNum[0];
                        String number = nameNum[1];
                        if (!isInMeeting(name, number)) {
                            parts += name + "#" + number + ",";
                            if (!isInListMeeting(name, number))
                                listparts += name + "#" + number + ",";
                            js++;
                        }
                    }
                    if (js > 0) {
                        parts = parts.substring(0, parts.length() - 1);
                        inviteParticipantsOmp(mInfo, parts);
                        if (listparts.contains(","))
                            listparts = listparts.substring(0, listparts.length() - 1);
                        if (!listparts.equals("")) {
                            ompMemberLists += "," + listparts;
                        }
                        // Collapses doubled commas left when an appended list meets an existing
                        // trailing comma.
                        ompMemberLists = ompMemberLists.replace(",,", ",");
                        Toast.makeText(CallDailActivity.this, "正在呼叫新成员。。。",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // Sends the invite off the main thread; MeetingService returns 0 on success, and either
    // outcome is only logged.
    private void inviteParticipantsOmp(final MeetingInfo info, final String parts) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MeetingService service = new MeetingService();
                int status = service.inviteParticipantsOmp(
                        CallDailActivity.this, info, parts);
                if (status == 0) {
                    System.out.println("OMP meeting inviteParticipants ok!");
                } else {
                    System.out.println("OMP meeting inviteParticipants error!");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    private BroadcastReceiver ompMeetingParticipantStatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the grid can be rebuilt
            // directly here.
            String ompMembers = intent.getStringExtra("ompParticipants");
            System.out.println("ompPhone-ompMembers:" + ompMembers);
            ompRefreshGvDatas(ompMembers);
        }
    };

    // Seeds the member list from the meeting, then polls every 3 seconds: the runnable reposts
    // itself after each tick and the first tick runs 3 seconds after this call.
    public void initOmpStatusTick() {
        if (mInfo != null) {
            ompMemberLists = mInfo.getMeetingPersons();
        }
        ompStatusHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                ompStatusTick();
                ompStatusHandler.postDelayed(this, 3000);
            }
        };
        ompStatusHandler.postDelayed(runnable, 3000);
    }

    public void destroyOmpStatusTick() {
        // Removes the pending tick; ticks already running in an AsyncTask still finish and
        // broadcast.
        ompStatusHandler.removeCallbacks(runnable);
    }

    // Queries the conference server in the background. On JSON status 200 it walks the
    // "paticipants" array, keeps non-chair members whose state is "0", stores their ids and mute
    // flags by position, and broadcasts their normalised numbers as "n1,n2". Any other status or a
    // parse error sends nothing, so the grid keeps its previous state.
    private void ompStatusTick() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MeetingService service = new MeetingService();
                if (mInfo != null) {
                    String str = service.queryMeetingOmp(CallDailActivity.this, mInfo);
                    System.out.println("ompStatusTick:" + str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            String ompPhone = "", ompRole = "", ompStatus = "", ompMembers = "";
                            JSONArray jsonArray = jsonObject.getJSONArray("paticipants");
                            JSONObject content;
                            int k = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                content = (JSONObject) jsonArray.opt(i);
                                ompPhone = SystemUtil.regularPhoneNum(content.getString("phone"));
                                ompRole = content.getString("role");
                                ompStatus = content.getString("state");
                                System.out.println("ompPhone:" + ompPhone + "," + ompRole + "," + ompStatus);
                                if (!ompRole.equals("chair") && ompStatus.equals("0")) {
                                    ompMembers += ompPhone + ",";
                                    ompPartIds[k] = content.getString("participantId");//获得会议ompid
                                    ompPartIsmute[k] = content.getString("isMute");//获得禁音状态
                                    k++;
                                }
                            }
                            if (!ompMembers.equals("")) {
                                ompMembers = ompMembers.substring(0, ompMembers.length() - 1);
                            }
                            Intent intentOmp = new Intent("com.rennodor.ompParticipants");
                            intentOmp.putExtra("ompParticipants", ompMembers);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentOmp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute();
    }

    // Rebuilds the grid from ompMemberLists every time, so all members start off line and new ones
    // appear, then marks each polled number on line with the id and mute flag at the same index.
    // E.g. members "A#111,B#222" and poll "222" mark only B, with slot 0's id; an empty poll
    // leaves inPersons at 0.
    private void ompRefreshGvDatas(String ompMembers) {
        mGvDatas.clear();
        initGvDatas();
        System.out.println("newomp refresh1:" + ompMembers);
        inPersons = 0;
        if (!ompMembers.equals("")) {
            String[] nn = ompMembers.split(",");
            inPersons = nn.length;
            for (int i = 0; i < nn.length; i++) {
                for (CommonBean tmp : mGvDatas) {
                    if (tmp.getDesc().equals(nn[i])) {
                        tmp.setisIn(true);
                        tmp.setPartId(ompPartIds[i]);
                        if (ompPartIsmute[i].equals("true"))
                            tmp.setMute(true);
                        else tmp.setMute(false);
                        System.out.println("newomp refreshxxx:" + nn[i]);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    // Maps a normalised number to its listed name, or to the number itself for the placeholder
    // name or no match; an empty member list gives "".
    private String ompGetNameFromNumber(String number) {
        if (!ompMemberLists.equals("")) {
            String[] nn = ompMemberLists.split(",");
            for (int i = 0; i < nn.length; i++) {
                String name = nn[i].split("#")[0];
                String s = SystemUtil.regularPhoneNum(nn[i].split("#")[1]);
                if (number.equals(s)) {
                    if (!name.equals("号码"))
                        return name;
                    else return s;
                }
            }
            return number;
        }
        return "";
    }

    private void initPhotoArea() {
        photoCall = (RelativeLayout) findViewById(R.id.rlPhotoCall);
        photoMeeting = (RelativeLayout) findViewById(R.id.rlPhotoCallMeeting);
        // Meeting mode hides the single-contact photo area and builds the member grid instead.
        if (mInfo != null) {
            photoCall.setVisibility(View.GONE);
            photoMeeting.setVisibility(View.VISIBLE);
            createMeetingMemberInterface();
        } else {
            photoCall.setVisibility(View.VISIBLE);
            photoMeeting.setVisibility(View.GONE);
        }
    }

    // 0 when the member popup is hidden, 1 while it is shown.
    int isShowPopup = 0;

    // Counts the pieces produced by splitting the meeting persons on "#" and clamps them to 1 to
    // 5; e.g. "A#1,B#2" splits into 3 pieces and gives 3.
    private int getAttenderNum2Columns() {
        int columns = 1;
        if (mInfo != null) {
            int count = mInfo.getMeetingPersons().split("#").length;
            if (count <= 1) {
                columns = 1;
            } else if (count <= 5) {
                columns = count;
            } else {
                columns = 5;
            }
        }
        System.out.println("meeting@colums:" + columns);
        return columns;
    }

    // Sets the id on every bean with this number, not only the first.
    private void setgvPartid(String phone, String partId) {
        if (mGvDatas != null) {
            for (CommonBean tmp : mGvDatas) {
                if (tmp.getDesc().equals(phone))
                    tmp.setPartId(partId);
            }
        }
    }

    // Returns the first matching bean's participant id, or null when none matches.
    private String getgvPartid(String phone) {
        if (mGvDatas != null) {
            for (CommonBean tmp : mGvDatas) {
                if (tmp.getDesc().equals(phone))
                    return tmp.getPartId();
            }
        }
        return null;
    }

    // Scans the stored participant ids up to the first empty slot and sets the mute text of every
    // slot whose id equals the given value.
    private void setgvMute(String phone, boolean ismute) {
        for (int i = 0; i < 20; i++) {
            if (ompPartIds[i] == null) break;
            if (ompPartIds[i].equals(phone)) {
                if (ismute) {
                    ompPartIsmute[i] = "true";
                } else {
                    ompPartIsmute[i] = "false";
                }
            }
        }
    }

}
