package com.bramero.vwechat.videomeeting.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.videomeeting.activity.MyMeeting1Activity;
import com.chinamobile.ysx.YSXJoinMeetingOptions;
import com.chinamobile.ysx.YSXJoinMeetingParams;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.auther.bean.YSXUser;

/**
 * Logs the video meeting SDK in with the user's meeting token from the server, and joins meetings.
 */
public class VideoMeetingUtil {
    private static final VideoMeetingUtil instance = new VideoMeetingUtil();

    public interface initListener {
        void onFailed(String data);

        void onSuccess();
    }

    public static VideoMeetingUtil getInstance() {
        return instance;
    }

    /**
     * Succeeds at once when the SDK is logged in; else fetches the token (GetToken) and logs in with
     * it. A failure may come on a background thread; a success comes on the main thread, where the
     * callers go on with the meeting screens and the SDK.
     */
    public void CheckToken(Context context, final initListener listener) {
        if (YSXSdk.getInstance().isInitialized()) {
            listener.onSuccess();
            return;
        }
        MeetingHttpUtil.getInstance().GetToken(new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String data) {
                listener.onFailed("视频会议登录失败：" + data);
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject token = (JSONObject) data;
                if (token.getString("token") == null) {
                    listener.onFailed("视频会议登录失败");
                    return;
                }
                YSXSdk.getInstance().login(new YSXUser(LoginUtil.getMemberID(), token.getString("token"),
                        token.getString("apiTicket"), token.getBooleanValue("isTrial")));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Joins; as the meeting connects, its screen opens (MyMeeting1Activity, as VideoMainActivity.showMeetingUi
     * does). A refusal (e.g. 601, a trial account with no time left) may come on a background thread.
     */
    public void joinMeeting(final Context context, String meetingId, String meetingNo) {
        YSXJoinMeetingParams params = new YSXJoinMeetingParams();
        params.meetingNo = meetingNo;
        params.displayName = LoginUtil.getLNName();
        final YSXMeetingService service = YSXSdk.getInstance().getMeetingService();
        final YSXMeetingServiceListener screen = new YSXMeetingServiceListener() {
            @Override
            public void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode) {
                if (status == YSXMeetingStatus.MEETING_STATUS_CONNECTING) {
                    service.removeListener(this);
                    if (YSXSdk.getInstance().getMeetingSettingsHelper().isCustomizedMeetingUIEnabled()) {
                        context.startActivity(new Intent(context, MyMeeting1Activity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                }
            }
        };
        service.addListener(screen);
        service.joinMeetingWithParams(context, meetingId, meetingNo, 0, params,
                new YSXJoinMeetingOptions(), new YSXMessageListener() {
                    @Override
                    public void onCallBack(final int code, final String message) {
                        if (code != 0) {
                            service.removeListener(screen);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, code + ":" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }
}
