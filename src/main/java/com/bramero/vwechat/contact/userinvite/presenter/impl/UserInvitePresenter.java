/*
 * Drives the invite screen. On construction it reads the "type" extra to choose where the member
 * list comes from, then pushes that list to the view 20 members at a time. inviteSelected opens an
 * activation dialog whose callbacks send an SMS (after a confirmation dialog), copy a share link,
 * or post to the WeChat timeline. Every share link comes from URLConnect.getNewShareUrl, using a
 * channel code and the screen's type. WeChat responses reach wxEventHandler and become toasts.
 */
package com.bramero.vwechat.contact.userinvite.presenter.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.userinvite.presenter.IuserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.view.IuserInviteView;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.URLConnect;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class UserInvitePresenter implements IuserInvitePresenter {

    /**
     * Static, so the text is built once when the class is first loaded; a later change of login
     * name is not reflected.
     */
    private final static String inviteTitle = LoginUtil.getLNName() + "邀请你共同使用" + VWeChatApplication.getApplication().getString(R.string.app_name) + "！";

    private static final String inviteDescription = "现在还可以参加“"+VWeChatApplication.getApplication().getString(R.string.app_name)+"邀请有礼，工分任你领”活动！我在["+VWeChatApplication.getApplication().getString(R.string.app_name)+"]等你！";
    private Activity activity;
    private final IuserInviteView view;
    private ArrayList members = new ArrayList();
    private final ArrayList pagedMembers = new ArrayList();
    private int pageIndex = 0;
    /**
     * A float, so a partial last page still counts. For example, 45 members give 2.25, and
     * refreshPage then cycles through pages 0, 1 and 2.
     */
    private float pageCount = 0;
    private final String type;
    private String warmPrompt;  //温馨提示
    private String smsNotice;  //短信收费提示


    public UserInvitePresenter(Activity activity, IuserInviteView view) {
        this.activity = activity;
        this.view = view;
        Intent intent = activity.getIntent();
        type = intent.getStringExtra("type");

        // The "type" extra must be present: if it is missing, this call throws. Type "2" loads the
        // invite list for the current member's top corporation; any other value uses the shared
        // GetMemberGoActivateUtil.infos list.
        if (type.equals("2")){
            members = (ArrayList) GetMemberGoActivateUtil.getInstant().getInviteMemberList(GetMemberGoActivateUtil.getInstant().getTopCorpid(LoginUtil.getMemberID()));

        }else {
            members = (ArrayList)GetMemberGoActivateUtil.infos;
        }
        pageCount = members.size() / 20.f;
        warmPrompt = activity.getString(R.string.warm_prompt);
        smsNotice = activity.getString(R.string.sms_charge_notice);
        // The first refresh shows page 0 and advances the index to 1.
        refreshPage();
        // Paging is offered only when there is more than one page, that is, more than 20 members.
        view.setPagingEnabled(members.size() > 20);
    }

    private void copyShareLink() {
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Channel code "5" marks links that were copied to the clipboard.
        clipboard.setText(URLConnect.getNewShareUrl("5",type));
        view.showToast(activity.getString(R.string.copy_success));
    }

    private void sendSms(String smsBody, List<String> phones) {
        // Each number is followed by ";". For example, ["a","b"] gives "smsto:a;b;".
        String address = "";
        for (String contact : phones) {
            address += contact + ";";
        }
        String uri = "smsto:" + address;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uri));
        intent.putExtra("sms_body", smsBody);
        // Starting the activity can fail when no app handles SENDTO. The exception is only
        // printed, and the user gets no feedback.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendInviteSms() {
        // Channel code "4" is used for SMS. The recipients are the view's currently selected
        // members, treated as phone strings.
        sendSms(inviteTitle + "\r\n" + inviteDescription + "分享链接" + URLConnect.getNewShareUrl("4",type), view.getSelectedMembers());
    }

    private void shareToWeChat(int flag) {
        Context context = activity;
        String appid = context.getResources().getString(R.string.WX_APP_ID);
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, false);
        // Any WeChat response carried by the activity's intent is passed to wxEventHandler before
        // the new request is sent.
        api.handleIntent(activity.getIntent(), wxEventHandler);
        api.registerApp(activity.getResources().getString(R.string.WX_APP_ID));
        if (api.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Flag 1 uses channel code "1" and any other flag uses "2"; the title and description
            // are the same in both branches.
            if (flag == 1) {
                webpage.webpageUrl = URLConnect.getNewShareUrl("1", type);
                msg.title = inviteTitle;
                msg.description = inviteDescription;
            } else {
                webpage.webpageUrl = URLConnect.getNewShareUrl("2" , type);
                msg.title = inviteTitle;
                msg.description = inviteDescription;
            }
            Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_v);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Flag 0 shares to a chat session and any other flag shares to the timeline. The only
            // caller passes 1, which gives the timeline with channel "1".
            req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            view.showToast(view.getContext().getString(R.string.please_install_wechat));
        }
    }

    @Override
    public void openShareActivity() {
        Intent toShare = new Intent(activity, UnifiedBrowserActivity.class);
        toShare.putExtra("app_name","分享活动");
        toShare.putExtra("otherIcon",R.drawable.share);
        toShare.putExtra("isOpen",false);
        toShare.putExtra("url",URLConnect.getCJUrl()+ "&type=0");
        activity.startActivity(toShare);
    }

    @Override
    public void refreshPage() {
        pagedMembers.clear();
        pagedMembers.addAll(members);
        int startOffset = pageIndex * 20;    //截取开始序
        int endOffset = (pageIndex + 1) * 20;  //截取结束序
        // showMembers receives a subList view backed by pagedMembers, not a copy, and the next
        // refresh clears and refills that list.
        view.showMembers(pagedMembers.subList(startOffset,
                members.size() <= endOffset ? members.size() : endOffset));
        pageIndex++;
        if (pageIndex >= pageCount){
            pageIndex = 0;
        }
    }

    @Override
    public void inviteSelected() {
        // The dialog opens only when at least one member is selected; otherwise a toast asks the
        // user to choose invitees.
        if (view.getSelectedMembers().size()>0){

            GetMemberGoActivateUtil.getInstant().showActivateDialog(activity,dialogListener);
        } else{
            view.showToast(activity.getString(R.string.please_select_invitee));
        }
    }

    private final GetMemberGoActivateUtil.DialogOnclick dialogListener = new GetMemberGoActivateUtil.DialogOnclick() {
        @Override
        public void onSendMsg() {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
            builder.setTitle(warmPrompt);
            // The dialog cannot be cancelled by tapping outside, so the user must answer. Only
            // "yes" sends the SMS.
            builder.setMessage(smsNotice).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sendInviteSms();
                    dialog.dismiss();
                }

            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onCopy() {
            copyShareLink();
        }

        @Override
        public void onShareWeixin() {
            // The WeChat option always shares to the timeline.
            shareToWeChat(1);

        }
    };

    IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {
        @Override
        public void onResp(BaseResp baseResp) {
            // Only denied, cancelled and OK codes produce a toast; any other error code is
            // ignored.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    view.showToast(activity.getString(R.string.invitation_rejected));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    view.showToast(activity.getString(R.string.invitation_failed));
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    view.showToast(activity.getString(R.string.invitation_success));
                    break;
            }
        }

        @Override
        public void onReq(BaseReq baseReq) {

        }
    };
}
