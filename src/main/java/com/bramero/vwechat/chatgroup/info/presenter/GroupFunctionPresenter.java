/*
 * Runs group actions for an Activity: opening the group chat after inserting or updating its
 * chat-list row, opening group email or offering mail setup, showing an SMS-charge confirmation,
 * and starting a phone meeting. The meeting path goes from onDestroy to selectMeetingMembers. Its
 * picker callback fills memberEntries and memberIds on the main looper and calls
 * connectVoipMeeting. That method either queues message 1 on handler at once, or logs in and polls
 * on a worker thread for up to about 8 seconds before queuing 1 or 2. handler then builds
 * memberInfo from memberEntries and starts the meeting, so these fields are shared by the picker
 * callback, the polling thread and handler.
 */
package com.bramero.vwechat.chatgroup.info.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.chatgroup.common.model.GroupMemberModel;
import com.bramero.vwechat.chatgroup.email.view.GroupEmailActivity;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Constructor arguments are kept for the presenter's lifetime. unregisterReceiver and
 * registerReceiver do nothing when group is null, while reloadGroup and onDestroy read it
 * unchecked and so need it non-null.
 */
public class GroupFunctionPresenter implements IGroupFunctionPresenter {
    private GroupBean group ;
    /**
     * Created only by connectVoipMeeting when a login is needed, and dismissed by its polling
     * thread once login succeeds or the wait runs out.
     */
    private LoadingDialog loadingDialog;
    private Activity activity ;
    /**
     * Holds one entry per picked contact in the form name#tel#id##, rebuilt on each picker
     * confirmation; handler splits it on # to reuse the first two fields.
     */
    private ArrayList<String> memberEntries = new ArrayList<>();
    /**
     * Holds the IDs of the picked contacts in the same order as memberEntries, and is passed to
     * the meeting start call.
     */
    private ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Reset to empty by the picker callback, then grown by handler into a comma-terminated list of
     * name#tel pairs.
     */
    private String memberInfo ;

    public GroupFunctionPresenter(Activity activity , GroupBean group ) {
        this.activity = activity ;
        this.group = group ;
    }

    @Override
    public void reloadGroup() {
        // Inserts or updates the chat-list row keyed by group ID and current member ID, so a row
        // exists for the group before the detail screen opens, whichever branch runs.
        if (null == MessageManager.getInstance()
                .getListInfoByListId(group.getGroupId(), LoginUtil.getMemberID())) {
            MessageManager.getInstance().insertGroupChatList(group);
        } else {
            MessageManager.getInstance().updateGroupChatList(group);
        }
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        // The group ID is passed encoded by IMGroupUtil, along with the name and a type of "3",
        // and the screen is started for result with request code 33.
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(group.getGroupId()));
        intent.putExtra("taskName", group.getGroupName());
        intent.putExtra("type", String.valueOf(3));
        activity.startActivityForResult(intent, 33);
    }

    @Override
    public void unregisterReceiver() {
        if (group != null) {
            // With a mail login the group email screen opens directly. Otherwise a non-cancelable
            // dialog asks whether to set up mail now, and only its positive button opens the mail
            // login screen.
            if (MailConfigModel.isLoggedIn()) {
                GroupEmailActivity.start(activity, group.getGroupId());
            } else {
                new MyAlertDialog.Builder(activity).setTitle("提示").setCancelable(false)
                        .setMessage("您尚未进行设置邮箱设置，是否现在设置")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MailLoginActivity.start(activity);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    public void onDestroy() {
        // When isRegistDHHY reports true, every member ID stored for the group and its role is
        // collected and handed to the picker. Otherwise the registration screen is started for
        // result with request code 130 and the voipfuns extra.
        if (CommonReq.getInstance(activity).isRegistDHHY()) {
            List<GroupMemberInfoBean>  list = new GroupMemberModel().queryMembersInGroup(group.getGroupId(), group.getRoleId()) ;
            ArrayList<String> list1 = new ArrayList<>() ;
            for (int i=0 ; i<list.size() ;i++){
                list1.add(list.get(i).getMemberId()) ;
            }
            selectMeetingMembers(list1);
        } else {
            Intent intent = new Intent(activity, CommitRegActivity.class);
            intent.putExtra("voipfuns", "vwtIpMeeting");
            activity.startActivityForResult(intent, 130);
        }
    }

    @Override
    public void registerReceiver() {
        if (group != null) {
            // Shows a non-cancelable confirmation warning that group SMS is charged by the
            // carrier.
            new MyAlertDialog.Builder(activity).setTitle("提示").setCancelable(false)
                    .setMessage("群发短信会产生费用由运营商收取，请确认是否发送？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private void selectMeetingMembers(List<String> memList){
        WeixinService weixinService = new WeixinService();
        // Presets the picker with the group's members, looked up by ID; when the lookup is empty,
        // no picker opens.
        List<WeixinInfo> selectList = weixinService.getGroupMemberByIds(memList);

        if (!Nulls.isEmpty(selectList)) {
            new ContactsBuilder()
                    .addFlag(2)
                    .addFlag(64)
                    .addFlag(2048)
                    .setTag("search_history_work")
                    .setItemProvider(new ContactsItemProviderImpl() {
                        @Override
                        public ContactItem createItem(WeixinInfo baseContactInfo, PickMode pickMode) {
                            ContactItem contactItem = new ContactItem(baseContactInfo, pickMode);
                            // Only the current user's own item gets setDisNeedSelf(true); every
                            // other item is returned as built.
                            if (baseContactInfo.getId().equals(LoginUtil.getMemberID())) {
                                contactItem.setDisNeedSelf(true);
                            }
                            return contactItem;
                        }
                    })
                    .setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                        @Override
                        public int getTextColor() {
                            return R.drawable.confirm_button;
                        }

                        @Override
                        public String getText() {
                            return "确认";
                        }
                    })
                    .setPresetContacts(selectList)
                    .setCallback(new ContactCallback.ContactCallbackImpl() {
                        @Override
                        public boolean isEnabled() {
                            return true;
                        }

                        @Override
                        public boolean acceptInList(WeixinInfo baseContactInfo, List<WeixinInfo> selectContacts) {
                            // canSe holds only while selectContacts has 7 or fewer entries: at 7
                            // it is true, and at 8 it is false and the limit toast shows. A null
                            // list is also false.
                            boolean canSe = (selectContacts != null && selectContacts.size() <= 7);
                            if (!canSe) {
                                com.bramero.vwechat.util.Toast.makeText(activity, "参会人数不能超过8人！",
                                        com.bramero.vwechat.util.Toast.LENGTH_SHORT).show();
                            }
                            // The current user's own contact is always rejected, even when canSe
                            // is true; the toast above can still show for it.
                            return baseContactInfo.getId().equals(LoginUtil.getMemberID(null)) ? false : canSe;
                        }

                        @Override
                        public boolean processWithLatch(final List<WeixinInfo> selectContacts, CountDownLatch countDownLatch, Context context) {
                            // The field updates and the call to connectVoipMeeting run later on
                            // the main looper, not on the thread that called processWithLatch.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    memberIds.clear();
                                    memberEntries.clear();
                                    // Each confirmation starts from empty state, so entries from
                                    // an earlier meeting are not carried over.
                                    memberInfo = "";
                                    if (selectContacts == null || selectContacts.isEmpty()) { //没有选择成员参加电话会议
                                        memberIds.clear();
                                    } else {
                                        for (int i = 0; i < selectContacts.size(); i++) {
                                            // Example: a contact with name A, tel 100 and id 7
                                            // yields the entry A#100#7##, and memberIds gains 7.
                                            memberEntries.add(selectContacts.get(i).getMemberName() + "#" + selectContacts.get(i).getTelNum() + "#" + selectContacts.get(i).getId() + "##");
                                            memberIds.add(selectContacts.get(i).getId());
                                        }
                                        if (memberEntries.size() == 0) {
                                            memberIds.clear();
                                        }
                                        if (memberEntries.size() > 8) {
                                            memberIds.clear();
                                        }
                                        // Only a non-empty selection reaches connectVoipMeeting;
                                        // an empty one just leaves both lists cleared.
                                        connectVoipMeeting(context);
                                    }
                                }
                            });
                            // The latch is released right after posting, without waiting for the
                            // posted Runnable to run.
                            if (countDownLatch != null) {
                                countDownLatch.countDown();
                            }
                            return false;
                        }
                    })
                    .start(activity);
        }
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the presenter,
     * so messages sent from the polling thread are handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Login is checked again here; if it does not hold when message 1 is handled,
                    // nothing is started.
                    if (VoipUseUtil.isLoginIms()) {
                        for (int i = 0; i < memberEntries.size(); i++) {
                            // split("#") keeps only the first two fields: entry A#100#7## adds
                            // A#100, so two entries give A#100,B#200, with a trailing comma.
                            memberInfo = memberInfo + memberEntries.get(i).split("#")[0] + "#" + memberEntries.get(i).split("#")[1] + ",";
                        }
                        VoipUseUtil.startMeetingOmp((Context) msg.obj, CallMemPickAndStartActivity.class, LoginUtil.getLN((Context) msg.obj), memberInfo, memberIds);
                        CallMeetingUtil.getInstance().updateHeads(memberEntries);
                    }
                    break;
                case 2:
                    // Message 2 comes only from the polling thread, after the 8-second wait ends
                    // without a login.
                    Toast.makeText((Context) msg.obj, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    private void connectVoipMeeting(final Context context) {
        // When already logged in, message 1 is queued on handler and the meeting starts without a
        // loading dialog.
        if (VoipUseUtil.isLoginIms()) { //已经登陆
            Message msg = new Message();
            msg.what = 1;
            msg.obj = context;
            handler.sendMessage(msg);
        } else {
            //电话会议正在登陆中
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The dialog is built inside runOnUiThread, so it is created on the UI thread
                    // whichever thread calls this method.
                    loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "电话会议正在登录中...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            });

            //参数
            VoipUseUtil.setImsPostfix("_w");
            // These settings are applied before loginIms and getImsDuration are called with the
            // login number from LoginUtil.
            VoipUseUtil.setFreetimePerMonth(6000);
            VoipUseUtil.setImsServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.loginIms(context, LoginUtil.getLN());
            VoipUseUtil.getImsDuration(context, LoginUtil.getLN());
            // Polling runs on a new thread so the caller is not blocked while the login completes.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long count = System.currentTimeMillis();

                    while (true) {
                        long currentTime = System.currentTimeMillis();

                        //获取是否登陆的状态
                        boolean isLogin = VoipUseUtil.isLoginIms();

                        long jianGeTiem = currentTime - count;

                        // Polls every 500 ms until login succeeds or 8000 ms have passed since the
                        // start, so there are at most about 16 sleeps. An interrupt is printed and
                        // polling continues until one of those conditions holds.
                        if ((jianGeTiem < 8 * 1000) && !isLogin) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            break;
                        }

                    }

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    // The login state is read once more after the loop, and that result alone
                    // chooses message 1 (start the meeting) or message 2 (failure toast).
                    if (VoipUseUtil.isLoginIms()) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = context;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = context;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }
}
