/*
 * Hosts three meeting-list tabs as fragments that share one container and are swapped by hiding
 * and showing, and starts new meetings from a contact picker. Picked contacts are resolved to
 * virtual IDs through MeetingHttpUtil and stored in finalList. Type 1 then starts an instant
 * meeting through the meeting SDK, and type 2 passes the list as JSON to VideoReserveActivity. A
 * status listener, added after the start call, opens the custom meeting UI while connecting; once
 * in the meeting as host it reports the member IDs to the server, removes itself and finishes the
 * activity. A "returnmeeting" broadcast and a "userid" extra start or stop FloatingService.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.chinamobile.ysx.YSXInstantMeetingOptions;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingSettingsHelper;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingEndFragment;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment;
import com.bramero.vwechat.videomeeting.activity.fw_permission.FloatWinPermissionCompat;
import com.bramero.vwechat.videomeeting.customizedmeetingui.view.MeetingWindowHelper;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class VideoMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The fragment now visible in R.id.video_FrameLayout. It is null until the first
     * switchFragment call in onCreate.
     */
    private Fragment currentFragment;
    /**
     * Each tab fragment is created once per activity instance. Its class name serves as its
     * fragment tag, both when adding it and when clearing restored copies.
     */
    private Fragment readyFragment = new MeetingReadyFragment();
    private Fragment onGoingFragment = new MeetingOnGoingFragment();
    private Fragment endFragment = new MeetingEndFragment();

    private TextView ongoingTxt, readyTxt, endTxt;
    private TextView ongoingLine, readyLine, endLine;

    private TextView start_meeting, date_meeting;


    /**
     * Builds the transaction but does not commit it, so every caller must call commit(). The first
     * time a fragment is shown it is added under its class-name tag. After that it is only shown
     * and the previous fragment is hidden, so each tab keeps its state. Asking for the fragment
     * that is already current hides it and shows it again in the same transaction, which leaves it
     * visible.
     */
    private FragmentTransaction switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) { // 先判断是否被add过
            if (currentFragment != null)
                transaction.hide(currentFragment);
            transaction.add(R.id.video_FrameLayout, fragment, fragment.getClass().getName());
        } else {
            // This branch is reached only after an earlier call has added the fragment, and that
            // call also set currentFragment.
            transaction.hide(currentFragment).show(fragment);
        }
        // currentFragment is updated before the caller commits, so it holds the intended state
        // rather than the committed state.
        currentFragment = fragment;
        return transaction;
    }

    /**
     * Must run before initClick and setTab, which both use these views.
     */
    private void initView() {
        ongoingTxt = findViewById(R.id.meeting_ongoing);
        readyTxt = findViewById(R.id.meeting_ready);
        endTxt = findViewById(R.id.meeting_end);

        ongoingLine = findViewById(R.id.phone_ongoing_line);
        readyLine = findViewById(R.id.phone_ready_line);
        endLine = findViewById(R.id.phone_end_line);
    }


    /**
     * Every click is routed to onClick below, which dispatches on the view id.
     */
    private void initClick() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.start_meeting).setOnClickListener(this);
        findViewById(R.id.date_meeting).setOnClickListener(this);
        ongoingTxt.setOnClickListener(this);
        readyTxt.setOnClickListener(this);
        endTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks restyle the tabs and then swap fragments. The two meeting buttons share one
        // picker flow and differ only in the type passed: 1 starts an instant meeting and 2 opens
        // the reservation screen.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.meeting_ongoing:
                setTab(v.getId());
                switchFragment(onGoingFragment).commit();
                break;
            case R.id.meeting_ready:
                setTab(v.getId());
                switchFragment(readyFragment).commit();
                break;
            case R.id.meeting_end:
                setTab(v.getId());
                switchFragment(endFragment).commit();
                break;

            case R.id.start_meeting:
                startMeetingSelect(1);
                break;

            case R.id.date_meeting:
                startMeetingSelect(2);
                break;


        }
    }


    /**
     * Resets all three tabs to black text with a hidden underline, then highlights only the tab
     * that matches id. An id that matches no tab leaves all three reset.
     */
    private void setTab(int id) {
        ongoingTxt.setTextColor(getResources().getColor(R.color.black));
        readyTxt.setTextColor(getResources().getColor(R.color.black));
        endTxt.setTextColor(getResources().getColor(R.color.black));

        ongoingLine.setVisibility(View.INVISIBLE);
        readyLine.setVisibility(View.INVISIBLE);
        endLine.setVisibility(View.INVISIBLE);
        switch (id) {
            case R.id.meeting_ongoing:
                ongoingTxt.setTextColor(getResources().getColor(R.color.status_bar));
                ongoingLine.setVisibility(View.VISIBLE);
                break;
            case R.id.meeting_ready:
                readyTxt.setTextColor(getResources().getColor(R.color.status_bar));
                readyLine.setVisibility(View.VISIBLE);

                break;
            case R.id.meeting_end:
                endTxt.setTextColor(getResources().getColor(R.color.status_bar));
                endLine.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomeeting_main);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        myBroadCastReceiver = new MyBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("returnmeeting");
        registerReceiver(myBroadCastReceiver, filter);

        initView();
        initClick();

        // After recreation, the framework restores the old fragments under their tags, while the
        // fields hold new instances. Removing the restored copies keeps them from staying in the
        // container next to the new ones.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getFragmentManager().beginTransaction();
            for (Fragment f : new Fragment[]{readyFragment, onGoingFragment, endFragment}) {
                Fragment old = getFragmentManager().findFragmentByTag(f.getClass().getName());
                if (old != null) {
                    restored.remove(old);
                }
            }
            restored.commit();
        }

        // The ongoing tab is the fragment shown first.
        switchFragment(onGoingFragment).commit();

        // A missing extra reads as 0. A nonzero user id goes through the permission check to start
        // FloatingService, and 0 stops the service.
        long userid = getIntent().getLongExtra("userid", 0);
        Log.e(TAG, "onNewIntent: " + userid);

        if (userid != 0) {
            checkPermissionAndShow(userid);
        } else {
            stopService(new Intent(VideoMainActivity.this, FloatingService.class));
        }
    }


    MyBroadCastReceiver myBroadCastReceiver;

    /**
     * On "returnmeeting" it stops the floating service, hides the meeting window and brings
     * MyMeeting1Activity forward. FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing instance in
     * the task instead of stacking a new one.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService(new Intent(VideoMainActivity.this, FloatingService.class));
            MeetingWindowHelper.getInstance().hiddenMeetingWindow(true);

            Intent meetingIntent = new Intent(VideoMainActivity.this, MyMeeting1Activity.class);
            meetingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            VideoMainActivity.this.startActivity(meetingIntent);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tag used for logging.
     */
    private static String TAG = "VideoMainActivity";
    /**
     * Shared status listener, created lazily by getListener. It is reset to null whenever it is
     * removed from the meeting service, so the next meeting gets a fresh one.
     */
    YSXMeetingServiceListener listener;

    /**
     * Returns the cached listener if one exists, so repeated calls before removal hand back the
     * same instance.
     */
    private YSXMeetingServiceListener getListener() {
        if (listener == null) {
            listener = new YSXMeetingServiceListener() {
                @Override
                public void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode) {
                    // This runs on every status change, before the status is checked.
                    YSXSdk.getInstance().getInMeetingService().getInMeetingAudioController().connectAudioWithVoIP();
                    if (status == YSXMeetingStatus.MEETING_STATUS_CONNECTING) {
                        showMeetingUi();
                    }
                    // Reporting happens only when finalList still holds members and this user
                    // hosts the meeting. Because the success path clears finalList, later
                    // in-meeting events skip reporting.
                    if (status == YSXMeetingStatus.MEETING_STATUS_INMEETING) {
                        if (finalList != null && finalList.size() > 0) {
                            // only the host reports the new meeting to the server
                            if (!YSXSdk.getInstance().getInMeetingService().isMeetingHost()) {
                                return;
                            }
                            String mMeetingId = YSXSdk.getInstance().getMeetingService().getCurrentMeetingID();
                            long mMeetingNumber = YSXSdk.getInstance().getMeetingService().getCurrentMeetingNumber();


                            // Joins member IDs, skipping empty ones and the user's own ID. For
                            // example, members "a", "", "me" and "b" with own ID "me" give "a,b".
                            StringBuilder virtualIds = new StringBuilder();
                            for (int i = 0; i < finalList.size(); i++) {
                                if (!StringUtils.isEmpty(finalList.get(i).getMemberid()) && !finalList.get(i).getMemberid().equals(LoginUtil.getMemberID())) {
                                    virtualIds.append(finalList.get(i).getMemberid() + ",");
                                }
                            }

                            // Drops the single trailing comma left by the loop. An empty result
                            // stays empty.
                            if (virtualIds.toString().endsWith(",")) {
                                virtualIds.replace(virtualIds.length() - 1, virtualIds.length(), "");
                            }
                            String virtualID = virtualIds.toString();

                            // Sends the member IDs with the SDK's current meeting ID and number.
                            // Both outcomes remove the listener and null it. Only success clears
                            // finalList and finishes the activity.
                            MeetingHttpUtil.getInstance().
                                    CreateInstantMeeting(virtualID, mMeetingId, String.valueOf(mMeetingNumber), "视频会议", 1, new MeetingHttpUtil.httpListener() {
                                        @Override
                                        public void onFailure(String data) {
                                            YSXSdk.getInstance().getMeetingService().removeListener(listener);
                                            listener = null;
                                            LogFileUtil.getInstance().writeLog("VideoParticipantActivity  +  创建即时会议: 上传服务器" + " 失败" + data);
                                        }

                                        @Override
                                        public void onSuccess(Object data) {
                                            finalList.clear();
                                            LogFileUtil.getInstance().writeLog("VideoParticipantActivity  +  创建即时会议: 上传服务器" + " 成功" + finalList.size());


                                            YSXSdk.getInstance().getMeetingService().removeListener(listener);
                                            listener = null;


                                            finish();
                                        }
                                    });


                        }
                    }

                }
            };
        }
        return listener;
    }


    /**
     * Filled by the picker's success callback, then read by startInstanceMeeting and by the status
     * listener.
     */
    private List<SelectorModel> finalList = new ArrayList<>();

    /**
     * The parameter shadows the field of the same name, and every caller passes the field.
     */
    private void startInstanceMeeting(List<SelectorModel> finalList) {
        YSXInstantMeetingOptions options = new YSXInstantMeetingOptions();
        options.no_video = false;//是否关闭视频模式
        // Joins virtual IDs and skips empty ones. For example, "v1", "" and "v3" give "v1,v3".
        // Contacts with no virtual ID in paramsID contribute nothing.
        StringBuilder virtualIds = new StringBuilder();
        for (int i = 0; i < finalList.size(); i++) {
            if (!StringUtils.isEmpty(finalList.get(i).getVirtualid())) {
                virtualIds.append(finalList.get(i).getVirtualid() + ",");
            }
        }

        if (virtualIds.toString().endsWith(",")) {
            virtualIds.replace(virtualIds.length() - 1, virtualIds.length(), "");
        }

        String virtualID = virtualIds.toString();
        YSXSdk manager = YSXSdk.getInstance();
        YSXMeetingSettingsHelper helper = manager.getMeetingSettingsHelper();
        // These settings are applied before the start call so they take effect on join: VoIP
        // connects automatically, the microphone is not muted and video stays on.
        helper.setAutoConnectVoIPWhenJoinMeeting(true);
        helper.setMuteMyMicrophoneWhenJoinMeeting(false);
        helper.setTurnOffMyVideoWhenJoinMeeting(false);
        // The callback posts its work to the UI thread before showing a toast. Only codes 603 and
        // 601 produce a "code:message" toast; every code is logged.
        manager.getMeetingService().startInstantMeeting(this, "视频会议", "", virtualID, options, new YSXMessageListener() {
            @Override
            public void onCallBack(int i, String s) {
                Log.e("callback", s);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i == 603) {
                            Toast.makeText(VideoMainActivity.this, i + ":" + s, Toast.LENGTH_SHORT).show();
                        }
                        if (i == 601) {
                            Toast.makeText(VideoMainActivity.this, i + ":" + s, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });


        // The status listener is added right after the start request, and getListener reuses any
        // existing instance.
        YSXSdk.getInstance().getMeetingService().addListener(getListener());
    }

    /**
     * Opens MyMeeting1Activity only when the SDK's customized meeting UI is enabled; otherwise
     * nothing happens here. The reorder flag brings an existing instance forward.
     */
    private void showMeetingUi() {
        if (YSXSdk.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
            Intent intent = new Intent(this, MyMeeting1Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }


    /**
     * 判断手机是否开启了悬浮弹窗授权，并做相应的提出提示和页面跳转
     */

    protected void checkPermissionAndShow(final long userid) {
        // When overlay permission is granted, FloatingService receives the user id. From Android O
        // on it is started with startForegroundService. Both callers in this class pass only
        // nonzero IDs, so they take the start path.
        if (FloatWinPermissionCompat.getInstance().check(this)) {

            Intent intent = new Intent(VideoMainActivity.this, FloatingService.class);
            intent.putExtra("userid", userid);
            if (userid == 0) {
                stopService(intent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

            }
        } else {
            // Without permission, a dialog offers to open the permission flow. Exceptions from
            // apply are only printed, and cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("悬浮窗权限未开启")
                    .setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得悬浮窗权限，视频悬浮窗功能将无法正常使用")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                FloatWinPermissionCompat.getInstance().apply(VideoMainActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }


    @Override
    protected void onDestroy() {

        // Cleanup runs before super.onDestroy: the floating service is stopped, any status
        // listener is removed from the meeting service, and the receiver registered in onCreate is
        // unregistered.
        stopService(new Intent(VideoMainActivity.this, FloatingService.class));
        YSXSdk.getInstance();
        if (listener != null) {
            YSXSdk.getInstance().getMeetingService().removeListener(listener);
            listener = null;
        }

        if (myBroadCastReceiver != null) {
            unregisterReceiver(myBroadCastReceiver);
        }


        super.onDestroy();
    }


    /**
     * Handles a new intent delivered to an existing instance, applying the same userid rule as
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("onnewintent", "onnewintent");
        long userid = intent.getLongExtra("userid", 0);
        Log.e(TAG, "onNewIntent: " + userid);

        if (userid != 0) {
            checkPermissionAndShow(userid);
        } else {
            stopService(new Intent(VideoMainActivity.this, FloatingService.class));
        }
        super.onNewIntent(intent);
    }


    /**
     * Opens the contact picker with a limit of 99 and the corp ID as the keyword. acceptInList
     * removes the user's own entry. The chosen contacts are resolved to virtual IDs, and type then
     * decides between starting a meeting and opening the reservation screen.
     */
    private void startMeetingSelect(int type) {
        new ContactsBuilder()
                .addFlag(2)
                .addFlag(16)
                .addFlag(4096)
                .setTag("search_history_work")
                .putExtra("mLimit", 99)
                .setKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean waitAndCountDown(List<WeixinInfo> result, CountDownLatch countDownLatch) {

                        // Joins the picked contact IDs with commas. For example, "u1" and "u2"
                        // give "u1,u2".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (WeixinInfo info : result) {
                            stringBuilder.append(info.getId());
                            stringBuilder.append(",");
                        }
                        if (stringBuilder.toString().endsWith(",")) {
                            stringBuilder = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                        }

                        // The meeting start or the reservation screen is triggered inside this
                        // request's callbacks, not in waitAndCountDown itself.
                        MeetingHttpUtil.getInstance().GetVirtualID(stringBuilder.toString(), new MeetingHttpUtil.httpListener() {
                            @Override
                            public void onFailure(String data) {
                                VideoMainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoMainActivity.this, " VideoMainActivity get id error", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Object data) {
                                // The response's "data" object is read as a
                                // member-ID-to-virtual-ID map and merged into paramsID. Entries
                                // from earlier selections therefore stay available.
                                if (data != null) {
                                    String s = data + "";

                                    com.alibaba.fastjson.JSONObject obj;
                                    obj = JSON.parseObject(s);
                                    com.alibaba.fastjson.JSONObject o = obj.getJSONObject("data");
                                    paramsID.putAll(JSON.parseObject(o.toJSONString(),
                                            new TypeReference<LinkedHashMap<String, String>>() {
                                            }));
                                }


                                // Builds one SelectorModel per picked contact. The virtual ID is
                                // null when paramsID has no entry for that member.
                                List<SelectorModel> collect = StreamSupport.stream(result).map(weiXinInfo -> {
                                    SelectorModel model = new SelectorModel();
                                    model.setMemberid(weiXinInfo.getId());
                                    model.setVirtualid(paramsID.get(weiXinInfo.getId()));
                                    model.setAvatar(weiXinInfo.getAvatar());

                                    return model;
                                }).collect(Collectors.toList());


                                // The list is replaced, not appended to, so each selection starts
                                // from only the contacts just picked.
                                finalList.clear();
                                finalList.addAll(collect);

                                //立即会议
                                if (type == 1) {
                                    startMeeting();
                                } else {


                                    String jsonString = JSON.toJSONString(finalList);

                                    Intent intent = new Intent(ctx, VideoReserveActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("data", jsonString);
                                    VideoMainActivity.this.startActivity(intent);


                                }


                            }
                        });


                        // The base class decides the return value; this override only adds the
                        // lookup above.
                        return super.waitAndCountDown(result, countDownLatch);
                    }

                    @Override
                    public boolean acceptInList(WeixinInfo weixinInfo, List<WeixinInfo> list) {
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID(null))) {

                            return false;
                        }

                        return true;
                    }


                })
                .start(VideoMainActivity.this);
    }


    //立即会议
    private void startMeeting() {
        // If the SDK is not yet initialized, a toast is shown and CheckToken is run. On success
        // the meeting starts with the current finalList; on failure the returned message is
        // toasted. The early return keeps the meeting from starting twice.
        if (!YSXSdk.getInstance().isInitialized()) { // 检查SDK是否已经初始化
            VideoMainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VideoMainActivity.this, "SDK正在初始化,请稍候", Toast.LENGTH_LONG).show();
                }
            });
            VideoMeetingUtil.getInstance().CheckToken(VideoMainActivity.this, new VideoMeetingUtil.initListener() {
                @Override
                public void onFailed(String data) {
                    VideoMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoMainActivity.this, data, Toast.LENGTH_LONG).show();
                        }
                    });

                }

                @Override
                public void onSuccess() {
                    startInstanceMeeting(finalList);
                }
            });
            return;
        }


        // With the SDK already initialized, the meeting is started on the UI thread.
        VideoMainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startInstanceMeeting(finalList);

            }
        });
    }

    /**
     * Maps member IDs to virtual IDs. Entries are only added with putAll and never removed in this
     * class.
     */
    LinkedHashMap<String, String> paramsID = new LinkedHashMap<>();
}
