/*
 * Backs one page of a paged grid of chat function buttons. Each item is a Map with "image", "name"
 * and "id" entries, and tapping an icon switches on the id. Most ids call the hosting
 * BaseIMActivity: the camera, the media picker, file selection, the safe-send toggle or the fire
 * input. Meeting ids go through pickMeetingMembers or startMeetingLogin. These wait for
 * VoipUseUtil to report ready and then send a what code to the handler. The handler starts the
 * meeting from memberIdEntries and memberAvatarEntries, which are mutable lists shared with the
 * picker callback.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Holds the full list of function items across all pages; the adapter shows only the slice
     * chosen by pageIndex and pageSize.
     */
    List functionItems = new ArrayList();
    BaseIMActivity activity;
    private final LayoutInflater inflater;
    private final int pageIndex;
    private final int pageSize;
    LoadingDialog loadingDialog;

    /**
     * Picked members as "name#tel#id##" strings; handler case 1 reads only the first two fields of
     * each, and case 3 replaces the list with the single chat's member.
     */
    ArrayList memberIdEntries = new ArrayList();
    /**
     * Picked members as "name#tel#avatar" strings, passed to the meeting start and to
     * CallMeetingUtil; emptied when more than 8 members are picked.
     */
    ArrayList memberAvatarEntries = new ArrayList();
    private String groupId;
    private String extraInfo;
    boolean selectable;
    /**
     * Built up as "name#tel," per member in handler case 1; the picker callback resets it to an
     * empty string before each login, so an earlier meeting's members are not appended again.
     */
    String memberListText;
    /**
     * Upper bound on picked meeting members, read from a string resource in the constructor.
     */
    int memberLimit;
    ACache cache;
    /**
     * Receives the what codes sent by startMeetingLogin, with the Context to use in msg.obj: 1
     * starts with the picked members, 2 shows a login failure, 3 starts with this chat's member, 4
     * shows a network error. The no-argument Handler is bound to the looper of the thread that
     * builds the adapter.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Context c = (Context) msg.obj;
            switch (msg.what) {
                case 1: {
                    // Case 1 does nothing unless VoIP is enabled at the moment the message is
                    // handled.
                    if (VoipUseUtil.isVoipEnabled()) {
                        //获取参会人列表   名字#手机号,名字#手机号,...
                        for (int i = 0; i < memberIdEntries.size(); i++) {
                            // Example: entries "Ann#111#7##" and "Bo#222#9##" leave memberListText
                            // as "Ann#111,Bo#222,".
                            memberListText = memberListText
                                    + ((String) memberIdEntries.get(i)).split("#")[0]
                                    + "#"
                                    + ((String) memberIdEntries.get(i)).split("#")[1] + ",";
                        }

                        VoipUseUtil.startMeeting(c, VoipSelectActivity.class, LoginUtil.getLN(c),
                                memberListText, memberAvatarEntries);
                        CallMeetingUtil.getInstance().setContactAvatars(memberAvatarEntries);
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(c, activity.getString(R.string.phone_meeting_login_failed), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 4: {
                    Toast.makeText(c, activity.getString(R.string.network_error_check_network), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 3: {
                    // Case 3 serves the single chat: groupId is used as the member id to look up,
                    // and both lists are replaced with that one member, so nothing from an earlier
                    // group pick is carried over.
                    WeixinService ws = new WeixinService();
                    WeixinInfo member = ws.getMemberInfo(groupId, activity);
                    String tel = member.getTelNum();
                    String name = member.getMemberName();
                    String id = member.getId();
                    member.getPartName();
                    // The start call gets only this member's "name#tel," string, not
                    // memberListText.
                    String memberNamesTmp = name + "#" + tel + ",";
                    memberAvatarEntries.clear();
                    memberAvatarEntries.add(name + "#" + tel + "#" + member.getAvatar());
                    memberIdEntries.clear();
                    memberIdEntries.add(name + "#" + tel + "#" + id + "#" + "#");
                    VoipUseUtil.startMeeting(c, CallMemPickAndStartActivity.class, LoginUtil.getLN(c),
                            memberNamesTmp, memberAvatarEntries);
                    CallMeetingUtil.getInstance().setContactAvatars(memberAvatarEntries);
                }
            }
        }
    };

    public GridViewAdapter(BaseIMActivity activity, int pageIndex, int pageSize, boolean selectable, List items, String groupId, String content) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.selectable = selectable;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the grid.
        this.functionItems.clear();
        this.functionItems.addAll(items);
        this.groupId = groupId;
        this.extraInfo = content;
        // The resource text must be a plain integer, otherwise parseInt throws
        // NumberFormatException and the adapter cannot be built.
        memberLimit = Integer.parseInt((String) activity.getResources().getText(R.string.telephone_meeting_members_limitnum));
        cache = ACache.get(activity);
    }

    /**
     * Default codes 1 and 2: start with the picked members, or show a login failure toast.
     */
    final void startMeetingLogin(final Context c) {
        startMeetingLogin(c, 1, 2);
    }

    /** okWhat 1 starts the meeting with the picked members, 3 with the member of this chat. */
    final void startMeetingLogin(final Context c, final int okWhat, final int failWhat) {
        // Already logged in: the ok code goes straight to the handler, with no dialog and no
        // waiting.
        if (VoipUseUtil.isVoipEnabled()) {
            Message msg = new Message();
            msg.what = okWhat;
            msg.obj = c;
            handler.sendMessage(msg);
        } else {
            try {
                ((Activity) c).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        loadingDialog = new LoadingDialog(c, R.style.dialogNeed,
                                c.getString(R.string.phone_meeting_login_in_progress));
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }

                });
            } catch (Exception e) {

            }

            // These calls configure and begin the VoIP login before the polling thread below
            // starts watching for it to succeed.
            VoipUseUtil.setCallerName("_w");
            VoipUseUtil.setNetworkState(6000);
            VoipUseUtil.setStatusText("http://203.0.113.10:12020");
            VoipUseUtil.notifyIncomingCall(c, LoginUtil.getLN());
            VoipUseUtil.joinMeeting(c, LoginUtil.getLN());
            // Polls on a background thread every 500 ms for up to 8000 ms, which is about 16
            // checks, and leaves the loop as soon as VoIP is enabled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long time1 = System.currentTimeMillis();
                    while (System.currentTimeMillis() - time1 < 8000) {
                        if (VoipUseUtil.isVoipEnabled()) {
                            break;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Dismissed from the background thread once polling ends, whether the login
                    // succeeded or timed out.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // The final state decides between okWhat (start the meeting) and failWhat
                    // (login failed, or for the chat's member the network error).
                    if (VoipUseUtil.isVoipEnabled()) {
                        Message msg = new Message();
                        msg.obj = c;
                        msg.what = okWhat;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = c;
                        msg.what = failWhat;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Picks up to memberLimit of the group's members for a phone meeting (not oneself); the meeting
     * starts through startMeetingLogin once they are picked. A group's chat opened from the group's
     * page has no member ids (taskPhone): its row in the chat list (extraInfo, the list id) has them. A chat
     * with neither (an enterprise meeting's) opens the phone meeting's own picker, as the bench's does.
     */
    void pickMeetingMembers() {
        // Comma-separated member ids: "7,9" becomes the list ["7","9"] for the lookup.
        String ids = groupId;
        if (StringUtils.isEmpty(ids)) {
            ChatListInfo row = MessageManager.getInstance(activity).getListInfoByListId(extraInfo, LoginUtil.getMemberID());
            if (row == null) {
                VoipUseUtil.startSelector(activity, VoipSelectActivity.class, LoginUtil.getLN(activity));
                return;
            }
            ids = row.getReserve1();
        }
        List<WeixinInfo> members = new WeixinService().getGroupMemberByIds(Arrays.asList(ids.split(",")));
        // No members found: return without opening any picker.
        if (members == null || members.isEmpty()) {
            return;
        }
        new ContactsBuilder()
                .addFlag(2)
                .addFlag(64)
                .addFlag(2048)
                .setTag("search_history_work")
                .setItemProvider(new ContactsItemProviderImpl() {
                    @Override
                    public ContactItem createItem(WeixinInfo ti, PickMode pickMode) {
                        ContactItem item = new ContactItem(ti, pickMode);
                        // Only the logged-in member's own row gets this flag.
                        if (ti.getId().equals(LoginUtil.getMemberID())) {
                            item.setDisNeedSelf(true);
                        }
                        return item;
                    }
                })
                .setConfirmButtonStyle(new ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                    @Override
                    public String getText() {
                        return activity.getString(R.string.confirm);
                    }

                    @Override
                    public int getTextColor() {
                        return R.drawable.confirm_button;
                    }
                })
                .setPresetContacts(members)
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean processWithLatch(final List<WeixinInfo> itmes, CountDownLatch latch, final Context context) {
                        // The work is posted to the main looper, and the latch is counted down at
                        // once without waiting for it to run.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists and the text are reset before refilling, so each pick
                                // replaces the last. A null or empty pick leaves them empty and
                                // starts no meeting.
                                memberAvatarEntries.clear();
                                memberIdEntries.clear();
                                memberListText = "";
                                if (itmes == null || itmes.isEmpty()) {
                                    memberAvatarEntries.clear();
                                } else {
                                    for (int i = 0; i < itmes.size(); i++) {
                                        memberIdEntries.add(itmes.get(i).getMemberName() +
                                                "#" + itmes.get(i).getTelNum() + "#" + itmes.get(i).getId() + "#" + "#");
                                        memberAvatarEntries.add(itmes.get(i).getMemberName() + "#" +
                                                itmes.get(i).getTelNum() + "#" + itmes.get(i).getAvatar());
                                    }
                                    if (memberIdEntries.size() == 0) {
                                        memberAvatarEntries.clear();
                                    }
                                    // With more than 8 picked, for example 9, the avatar list is
                                    // emptied, but the login and meeting still proceed with the id
                                    // entries.
                                    if (memberIdEntries.size() > 8)
                                        memberAvatarEntries.clear();
                                    startMeetingLogin(context);
                                }
                            }
                        });
                        if (latch != null) {
                            latch.countDown();
                        }
                        return false;
                    }

                    @Override
                    public boolean isEnabled() {
                        return true;
                    }

                    @Override
                    public boolean acceptInList(WeixinInfo weixinInfo, List<WeixinInfo> list) {
                        // A member is accepted only while fewer than memberLimit are already in
                        // the list, and never when it is the current user. With a limit of 8 and 8
                        // in the list, the next one is refused and a limit toast is shown.
                        boolean b = list != null && list.size() < memberLimit;
                        if (!b) {
                            com.bramero.vwechat.util.Toast.makeText(activity, "参会人数不能超过" + memberLimit + "人！",
                                    com.bramero.vwechat.util.Toast.durationShort).show();
                        }
                        return !weixinInfo.getId().equals(LoginUtil.getMemberID(null)) && b;
                    }
                })
                .start(activity);
    }

    @Override
    public int getCount() {
        // Example with 20 items and pageSize 8: page 0 and page 1 show 8 each, and page 2 shows 20
        // - 16 = 4.
        if (functionItems.size() > (this.pageIndex + 1) * this.pageSize) {
            return pageSize;
        } else {
            return functionItems.size() - (this.pageIndex) * this.pageSize;
        }
    }

    @Override
    public Object getItem(int pagePosition) {
        // pagePosition is the position inside this page and is shifted to the index in the full list.
        return functionItems.get(pagePosition + this.pageIndex * pageSize);
    }

    @Override
    public long getItemId(int pagePosition) {
        // Cast to long before the multiply, so the global index is computed in long arithmetic.
        return pagePosition + (long) this.pageIndex * pageSize;
    }

    /**
     * Caches a row's views in the convertView tag, so recycled rows skip findViewById.
     */
    private class ChatHolder {
        private LinearLayout layout;
        private ImageView icon;
        private TextView label;
    }

    //注意此处的参数arg0是每个页面里具体的位置
    @Override
    public View getView(int pagePosition, View convertView, ViewGroup parent) {
        ChatHolder holder;
        if (convertView == null) {
            holder = new ChatHolder();
            convertView = inflater.inflate(R.layout.im_msg_detail_footer_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_function_choice);
            holder.label = (TextView) convertView.findViewById(R.id.tv_function_choice);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        //保证为全局位置
        final int position = pagePosition + this.pageIndex * pageSize;
        // The item's "image" value is a drawable resource id, used as the button's background.
        holder.layout.setBackgroundResource((Integer) ((Map) (functionItems.get(position))).get("image"));
        final LinearLayout layout = holder.layout;
        holder.label.setText(((Map) (functionItems.get(position))).get("name").toString());
        // The listener goes on the icon only and is replaced on every bind, capturing this row's
        // global position.
        holder.icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id may be stored as an Integer or a String; String.valueOf followed by
                // parseInt accepts either.
                switch (Integer.parseInt((String.valueOf(((Map) functionItems.get(position)).get("id"))))) {
                    case 0:
                        // Case 0 hides the function panel and keeps the activity's shown flag and
                        // callback in step with it.
                        activity.functionLayout.setVisibility(View.GONE);
                        activity.functionPanelShown = false;
                        activity.onFunctionLayoutHidden();
                        break;
                    case 1:
                        activity.showCameraPicker();
                        break;
                    case 2:
                        com.bramero.vwechat.util.Toast.makeText(activity, "为加强用户个人信息安全保护，该功能暂已停止服务，为您带来不便敬请谅解。",
                                com.bramero.vwechat.util.Toast.durationShort).show();
                        break;
                    case 3:
                        activity.showMediaPicker();
                        break;
                    case 8:
                        //电话会议（群聊）
                        pickMeetingMembers();
                        break;
                    case 10:
                        //电话会议（单聊）
                        startMeetingLogin(activity, 3, 4);
                        break;
                    case 4:
                        //选择文件
                        Intent selectfile = new Intent(activity, FileSelectActivity.class);
                        // The request code 1234 is sent both as an extra and to
                        // startActivityForResult; MAX_COUNT 5 is passed to the file picker.
                        selectfile.putExtra("MAX_COUNT", 5);
                        selectfile.putExtra("RESULT_CODE", 1234);
                        activity.startActivityForResult(selectfile, 1234);
                        break;
                    case 6: {
                        //语音会议
                        Intent intent = new Intent(activity, com.bramero.vwechat.ui.address.CallMemPickAndStartActivity.class);
                        intent.putExtra("mode", 0x258);
                        activity.startActivityForResult(intent, 123);
                        break;
                    }
                    case 11:
                        //密信回复
                        if (activity.isSafeSendEnabled()) {
                            activity.setSafeSend(false);
                            layout.setBackgroundResource(R.drawable.message2_icon);
                        } else {
                            activity.setSafeSend(true);
                            layout.setBackgroundResource(R.drawable.message_icon);
                        }
                        break;
                    case 12:
                        //密信回复
                        if (activity.isSafeSendEnabled()) {
                            activity.setSafeSend(false);
                            layout.setBackgroundResource(R.drawable.message2_icon);
                        } else {
                            activity.setSafeSend(true);
                            layout.setBackgroundResource(R.drawable.message_icon);
                        }
                        break;
                    case 9: {
                        //发私信
                        String ybList = cache.getAsString(LoginUtil.getLN() + "YHJF");
                        if (StringUtils.isEmpty(ybList)) {
                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                            builder.setTitle(activity.getString(R.string.warm_prompt));
                            builder.setMessage(activity.getString(R.string.private_message_prompt))
                                    .setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    cache.put(LoginUtil.getLN() + "YHJF", "true");
                                                    dialog.cancel();
                                                    dialog.dismiss();
                                                    activity.showFireInput();
                                                }
                                            }).show();
                        } else {
                            activity.showFireInput();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        return convertView;
    }
}
