/*
 * A full-screen translucent loading dialog that places a VoIP call. Callers set the number,
 * display name, member id and department path through the chained setters, then call makeCall.
 * When VoIP is already enabled the call starts at once. Otherwise the dialog shows itself,
 * configures VoipUseUtil on a new thread, and then has the handler poll every 500 ms until VoIP is
 * ready, which starts the call, or until retries run out, which shows a network error. Either way
 * the dialog is dismissed. startCall sets the caller avatar, fills in departments when needed,
 * sends the invite, dials and records the call.
 */
package com.bramero.vwechat.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.model.CallVoipRecordModel;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.util.VoipUseUtil;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class CallVoipDiloag extends DialogFragment {

    private AnimationDrawable loadingAnimation; //加载动画
    private Activity activity;
    /**
     * 0 puts the number into the invite and any other value the display name; 2 also enables the
     * department lookup in startCall; 1 and 2 select which statistic makeCall logs.
     */
    private int callType;
    private String number;
    private String displayName;
    private String memberId;
    private String deptNames;


    /**
     * Does nothing while VoIP is disabled. Any exception is printed and swallowed, so earlier
     * steps such as the avatar or the invite may already have run when a later step fails.
     */
    private void startCall() {
        if (VoipUseUtil.isVoipEnabled()) {
            try {
                // Builds the "name#number#id" form setCallAvatar parses; a null field is
                // concatenated as the text "null".
                CallMeetingUtil.getInstance().setCallAvatar(displayName + "#" + number + "#" + memberId);
                // Normalized to "" here so the department helpers below never receive null.
                if (deptNames == null) deptNames = "";
                // Departments are fetched only for type-2 calls that have a member id but no
                // department text yet.
                if (StringUtils.isEmpty(deptNames) && StringUtils.isNotEmpty(memberId) && callType == 2) {
                    WeixinService service = new WeixinService();
                    List<BaseContactBean> list = service.getAllSuperDeptbyMemberID(memberId);
                    StringBuilder sb = new StringBuilder();
                    // Joins the names in the order the service returns them, e.g. departments A, B
                    // and C become "A/B/C".
                    for (BaseContactBean baseContactBean : list) {
                        if (sb.length() > 0) {
                            sb.append("/");
                        }
                        sb.append(baseContactBean.getName());
                    }
                    deptNames = sb.toString();
                }
                if (callType == 0) {
                    VoipUseUtil.sendCallInvite(number, getLeadingDeptPath(), getShortDeptName());
                }else {
                    VoipUseUtil.sendCallInvite(displayName, getLeadingDeptPath(), getShortDeptName());
                }
                VoipUseUtil.dialVoip(activity, number);
                CallVoipRecordModel.getInstance().addRecord(new VoipContactBean(memberId, deptNames, number, displayName, callType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static CallVoipDiloag newInstance() {
        CallVoipDiloag fragment = new CallVoipDiloag();
        return fragment;
    }

    /**
     * Works on deptNames after PinYinUtils.stripPrefixBeforeSlash: "A/B/C" gives "C", "A/B/C/D"
     * gives "C/D", and one or two segments give "". Empty input is returned unchanged.
     */
    private String getShortDeptName() {
        if (StringUtils.isNotEmpty(deptNames)) {
            String deptName = PinYinUtils.stripPrefixBeforeSlash(deptNames);
            String[] split = deptName.split("/");
            if (split.length == 3) {
                return split[2];
            } else if(split.length > 3) {
                return split[split.length - 2] + "/" + split[split.length - 1];
            }
            return "";
        }
        return deptNames;
    }

    /**
     * Counterpart of getShortDeptName: "A/B/C" gives "A/B"; two or fewer segments return the whole
     * processed string; empty deptNames gives "".
     */
    private String getLeadingDeptPath() {
        if (StringUtils.isNotEmpty(deptNames)) {
            String deptName = PinYinUtils.stripPrefixBeforeSlash(deptNames);
            String[] split = deptName.split("/");
            if (split.length > 2) {
                return split[0] + "/" + split[1];
            }
            return deptName;
        }
        return "";
    }
    /**
     * Counts readiness polls; dismiss resets it so a reused dialog starts again from zero.
     */
    private int retryCount;
    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that builds
     * the fragment, and its messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                if (!VoipUseUtil.isVoipEnabled()) { // 超过8秒认为超时
                    // Post-increment lets values 0 through 16 repost. With the first post at 0.5
                    // s, checks fall at 0.5 s, 1.0 s and so on up to 9.0 s, and the eighteenth
                    // check shows the error.
                    if (retryCount++ <= 16) { // 0.5s*16 = 8s 再发一次
                        sendEmptyMessageDelayed(0, 500);
                        return;
                    }
                    Toast.makeText(getActivity(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    startCall();
                }
                // Reached after the call starts and also after the error toast, so the loading
                // dialog never stays up after polling ends.
                dismiss();
            }
        }
    };

    /**
     * Clears pending polls and the retry count so that no later message can start a call after the
     * dialog is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        retryCount = 0;
        handler.removeMessages(0);
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voip_loading, container);

        //加载帧动画
        try {
            View loadingView = rootView.findViewById(R.id.welcomeLoading);
            // The cast requires the view's background to be an AnimationDrawable; any failure
            // leaves loadingAnimation null, and onPause and onResume then skip it.
            loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeMessages(0);
        // Set to null after the pending messages are removed; the background thread in makeCall
        // reads the field into a local and checks it, so it does not post once this has run.
        handler = null;

        loadingAnimation = null;
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != loadingAnimation) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != loadingAnimation) {
            loadingAnimation.start();
        }
    }

    /**
     * Logs a statistic chosen by callType 1 or 2 together with the last-click source 1 or 3; other
     * combinations log nothing. The call itself needs setNumber to have been called first.
     */
    public void makeCall(Activity context, int callType) {
        //数据报-电话功能统计
        int fromType = CommonReq.getInstance(context).getLastClick();
        switch (callType) {
            case 1:
                if (fromType == 1) {
                    CommonReq.getInstance(context).reqLogIntf("14");
                } else if (fromType == 3) {
                    CommonReq.getInstance(context).reqLogIntf("27");
                }
                break;
            case 2:
                if (fromType == 1) {
                    CommonReq.getInstance(context).reqLogIntf("15");
                } else if (fromType == 3) {
                    CommonReq.getInstance(context).reqLogIntf("28");
                }
                break;
            default:
                break;
        }

        this.activity = context;
        this.callType = callType;
        // Activity and type are stored before this check, so an empty number or null context still
        // leaves them set, but no call is made.
        if (StringUtils.isEmpty(number) || context == null) return;
        if (VoipUseUtil.isVoipEnabled()) {
            startCall();
        } else {
            // 显示Loading动画
            show(((FragmentActivity) context).getSupportFragmentManager(), "");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    VoipUseUtil.setCallerName("_w");

                    String imsDuration = ACache.create().getAsString("IMS_DURATION");
                    int timeout = 6000;
                    try {
                        // Uses the cached IMS_DURATION value as an integer timeout; an empty or
                        // non-numeric value keeps 6000.
                        timeout = Integer.valueOf(StringUtils.isEmpty(imsDuration) ? "6000" : imsDuration);
                    } catch (NumberFormatException e) {
                    }
                    VoipUseUtil.setNetworkState(timeout);
                    String imsHost = "http://203.0.113.1:12020";
                    VoipUseUtil.setStatusText(imsHost);


                    VoipUseUtil.notifyIncomingCall(activity, LoginUtil.getLN());

                    // 等待约8秒判断VOIP是否就绪
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessageDelayed(0, 500);
                    }
                }
            }).start();
        }
    }

    public CallVoipDiloag setDeptNames(String deptNames) {
        this.deptNames = deptNames;
        return this;
    }

    public CallVoipDiloag setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public CallVoipDiloag setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     * Removes spaces, so "138 0000 0000" becomes "13800000000". A null number throws inside the
     * try and is stored as null, which makeCall then treats as empty.
     */
    public CallVoipDiloag setNumber(String number) {
        try {
            this.number = number.replaceAll(" ", "");
        } catch (Exception e) {
            this.number = number;
        }
        return this;
    }

    public CallVoipDiloag setMemberName(String displayName) {
        return setDisplayName(displayName);
    }

    public CallVoipDiloag setDepartment(String deptNames) {
        return setDeptNames(deptNames);
    }
}
