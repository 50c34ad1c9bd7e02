/*
 * Presenter for the QR person detail screen that turns one WeixinInfo into outgoing actions: a
 * WeChat text share, an SMS draft, a new-contact form and an add-friend request. shareToWeChat
 * builds the card text with buildWeChatText and hands it to the WeChat SDK, whose replies reach
 * wxEventHandler, which shows a toast. sendSms and saveToContacts each start an Intent from the
 * activity and catch a failure to launch it. addFriend runs the HTTP call on a background executor
 * and posts the raw reply to requestListener on the main looper. requestListener parses that reply
 * and updates the activity's loading state, toasts and add-contact control.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.QrPersonDetailActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class QrDetailPersonPresenter implements IQrDetailPersenter {
    /**
     * Created again on every share in sendWeChatMessage, and null until the first share.
     */
    private IWXAPI wxApi;
    private final QrPersonDetailActivity activity;
    private final WeixinInfo weixinInfo;
    /**
     * Receives WeChat SDK callbacks through handleIntent; only onResp acts, with a toast for
     * success, cancel or denial, and no toast for any other error code.
     */
    IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {

        }

        @Override
        public void onResp(BaseResp baseResp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //分享成功
                    activity.showToast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //分享取消
                    activity.showToast("取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    //分享被拒绝
                    activity.showToast("分享被拒绝");
                    break;
            }
        }
    };

    /**
     * Both values are kept for the presenter's lifetime, and every builder and action reads the
     * contact fields from weixinInfo at call time.
     */
    public QrDetailPersonPresenter(QrPersonDetailActivity activity, WeixinInfo weixinInfo) {
        this.activity = activity;
        this.weixinInfo = weixinInfo;
    }

    private void sendWeChatMessage() {
        // The same app id resource is used to create the API and to register the app, so the two
        // calls always agree.
        wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
        // Passes the activity's launching intent so that SDK results routed through it reach
        // wxEventHandler.
        wxApi.handleIntent(activity.getIntent(), wxEventHandler);
        wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
        // Despite its name, this flag holds only whether the WeChat app is installed.
        boolean isPaySupported = wxApi.isWXAppInstalled();

        if (!isPaySupported) {
            //提示用户为安装微信
            activity.showToast(activity.getString(R.string.please_install_wechat));
        } else {
            //发起请求
            String name = weixinInfo.getMemberName();
            String duty = weixinInfo.getDuty();
            // Holds only the name and duty lines; with name "A" and duty null it is "姓名 ：A\r\n",
            // and it is empty when both are missing.
            String description = "";
            if (name != null && !name.isEmpty()) {
                description += "姓名" + " ：" + name + "\r\n";
            }
            if (duty != null && !duty.isEmpty()) {
                description += "职位" + " ：" + duty + "\r\n";
            }
            WXTextObject textObj = new WXTextObject();
            // The full card text comes from buildWeChatText, while description carries only the
            // shorter name and duty summary.
            textObj.text = buildWeChatText();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // WXSceneSession sends the message to a WeChat chat that the user picks.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    @Override
    public void shareToWeChat() {
        sendWeChatMessage();
    }

    @Override
    public void sendSms() {
        String smsBody = buildSmsBody();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // "smsto:" with no number opens an SMS composer with the body filled in and the recipient
        // left for the user to choose.
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", smsBody);
        try {
            // If no app handles ACTION_SENDTO, the exception is caught and only printed, so the
            // user sees nothing.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one "label ：value\r\n" line per non-null, non-empty field, in the order name, duty,
     * department, phone, email, and returns "" when all of them are empty.
     */
    public String buildSmsBody() {
        String name = weixinInfo.getMemberName();
        String duty = weixinInfo.getDuty();
        String department = weixinInfo.getPartName();
        String eMail = weixinInfo.getEmail();
        String phone = weixinInfo.getTelNum();
        String company = weixinInfo.getCropName();
        String smsBody = "";
        if (name != null && !name.isEmpty()) {
            smsBody += "姓名" + " ：" + name + "\r\n";
        }
        if (duty != null && !duty.isEmpty()) {
            smsBody += "职位" + " ：" + duty + "\r\n";
        }
        if (department != null && !department.isEmpty()) {
            smsBody += "部门" + " ：" + department + "\r\n";
        }
        if (phone != null && !phone.isEmpty()) {
            smsBody += "手机" + " ：" + phone + "\r\n";
        }
        if (eMail != null && !eMail.isEmpty()) {
            smsBody += "邮箱" + " ：" + eMail + "\r\n";
        }
        return smsBody;
    }

    /**
     * Uses the same line format as buildSmsBody but in the order name, phone, email, company,
     * department, duty, and always ends with a "来自" app-name download line that has no trailing
     * line break, so the result is never empty.
     */
    public String buildWeChatText() {
        String name = weixinInfo.getMemberName();
        String duty = weixinInfo.getDuty();
        String department = weixinInfo.getPartName();
        String eMail = weixinInfo.getEmail();
        String phone = weixinInfo.getTelNum();
        String company = weixinInfo.getCropName();
        String smsBody = "";
        if (name != null && !name.isEmpty()) {
            smsBody += "姓名" + " ：" + name + "\r\n";
        }
        if (phone != null && !phone.isEmpty()) {
            smsBody += "手机" + " ：" + phone + "\r\n";
        }
        if (eMail != null && !eMail.isEmpty()) {
            smsBody += "邮箱" + " ：" + eMail + "\r\n";
        }
        if (company != null && !company.isEmpty()) {
            smsBody += "公司" + " ：" + company + "\r\n";
        }
        if (department != null && !department.isEmpty()) {
            smsBody += "部门" + " ：" + department + "\r\n";
        }
        if (duty != null && !duty.isEmpty()) {
            smsBody += "职位" + " ：" + duty + "\r\n";
        }
        smsBody += "来自" + VWeChatApplication.getApplication().getString(R.string.app_name) +
                "下载 http://www.download.example/android.html";
        return smsBody;
    }

    @Override
    public void addFriend() {

        // Each call creates its own single-thread executor, so requests from repeated taps run on
        // separate threads with no ordering between them.
        Executor executor = Executors.newSingleThreadExecutor();
        // Bound to the main looper so the reply reaches requestListener on the UI thread, where
        // activity views may be changed.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Only turns the loading indicator on before the request starts, because onFailed here
        // does nothing but make loading visible.
        requestListener.onFailed("");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap map = new HashMap<>();
                // The request payload is the contact's id under "toUserId", sent through
                // requestAES with the code "5007".
                map.put("toUserId", weixinInfo.getId());
                // Blocks the executor thread, and the reply string is forwarded unchecked; all
                // parsing happens in onSuccess.
                final String response = HttpUtil.getInstance().requestAES(map, "5007");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestListener.onSuccess(response);
                    }
                });
            }
        });
    }


    /**
     * Both callbacks run on the main thread in this file: onFailed at the start of addFriend, and
     * onSuccess through the posted runnable.
     */
    private final IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object response) {
            activity.setLoadingVisible(true);
        }

        @Override
        public void onSuccess(Object response) {
            activity.setLoadingVisible(false);
            String resultStr = (String) response;
            // Any exception while parsing or reading the reply, such as malformed JSON, ends in
            // the "服务器响应异常" toast.
            try {
                JSONObject jsonObject = JSON.parseObject(resultStr);
                String result = jsonObject.getString("response_code");
                // Only response_code "0000" counts as success, which saves the id as added and
                // shows the add-contact control; any other code, or a missing one, shows a failure
                // toast.
                if ("0000".equals(result)) {
                    activity.showToast("添加成功");
                    VWeChatApplication.getInstance().getSpUtil().saveAddedFriendId(weixinInfo.getId());
                    activity.setAddContactVisible(true);
                } else {
                    activity.showToast("添加失败");
                }
            } catch (Exception e) {
                activity.showToast("服务器响应异常");
            }
        }
    };

    @Override
    public void saveToContacts() {
        // ACTION_INSERT on the contacts URI opens the system new-contact editor filled from the
        // extras, and nothing is stored until the user saves it.
        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, weixinInfo.getMemberName());
        // The phone number and its type label are added only when the number is non-empty, while
        // the name is always put, even when it is null.
        if (!StringUtils.isEmpty(weixinInfo.getTelNum())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, weixinInfo.getTelNum());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "手机");
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If no app handles the insert, the failure is written to the file log instead of
            // crashing the screen.
            LogFileUtil.getInstance().logException(e);
        }
    }
}
