/*
 * Drives the one-to-one chat settings screen. The constructor strips a leading "s" from the chat
 * id, looks up the peer's member record, and shows it together with the stored pin state. Pinning,
 * clearing and search use the chat id as given, while the lookup and the member picker use the
 * stripped id. Results from launched activities are passed straight back to the caller.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.SetChatBgActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;

import java.util.ArrayList;

class MsgConfigPersonPresenterImpl implements MsgConfigPersonPresenter {
    private final MsgConfigPersonView view;
    private final String memberId;
    private final String userIdOriginal;
    private final String userId;
    private final String memberName;
    private final String telNum;

    /**
     * Reads the same topChatId preferences file as the group screen.
     */
    private final MsgConfigModel msgConfigModel = new MsgConfigModelImpl(VWeChatApplication.getApp().getSharedPreferences("topChatId", Context.MODE_PRIVATE));

    MsgConfigPersonPresenterImpl(MsgConfigPersonView view, String userId) {
        this.view = view;
        this.userIdOriginal = this.userId = userId;
        WeixinService weiXinService = new WeixinService();
        // A leading "s" is stripped for lookup, so "s123" is looked up as "123".
        String id = userId.startsWith("s") ? userId.substring(1) : userId;
        WeixinInfo weiXinInfo = weiXinService.getMemberInfoDetail(id, view.getActivity());
        this.memberName = weiXinInfo.getMemberName();
        this.telNum = weiXinInfo.getTelNum();
        this.memberId = weiXinInfo.getId();
        view.showMemberInfo(weiXinInfo);
        view.setTopChecked(msgConfigModel.isTop(this.userId));
    }

    @Override
    public void release() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including a cancel, is forwarded and this screen finishes; here, only the
        // chat background screen is started for a result.
        view.getActivity().setResult(Activity.RESULT_OK, data);
        view.getActivity().finish();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void clear() {
        // Deletes this conversation's messages, resets its unread count and sends a type 2001
        // broadcast.
        MessageManager.getInstance(view.getActivity()).deleteDetailListInfos(userId, LoginUtil.getMemberID());
        IMService.resetUnread(this.userId, view.getActivity());
        Intent intent2 = new Intent("com.bramero.vwechat.V3");
        intent2.putExtra("type", 2001);
        view.getActivity().sendBroadcast(intent2);
    }

    @Override
    public void openFindChat() {
        Intent intent = new Intent(view.getActivity(), FindChatActivity.class);
        intent.putExtra("taskId", userId);
        intent.putExtra("taskName", memberName);
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivity(intent);
    }

    @Override
    public void toggleTop() {
        // Re-reads after writing, so the switch shows the stored state.
        boolean top = msgConfigModel.isTop(this.userId);
        msgConfigModel.setTop(!top, this.userId);
        view.setTopChecked(msgConfigModel.isTop(this.userId));
    }

    @Override
    public void startMemberPicker() {
        // The picker is seeded with the peer's id, without the "s" prefix.
        ArrayList memberIds = new ArrayList<>();
        if (userId.startsWith("s")) {
            memberIds.add(userId.substring(1));
        } else {
            memberIds.add(userId);
        }
        CallMemPickAndStartActivity.startForward(view.getActivity(), memberIds);
    }

    @Override
    public void openChatBackground() {
        Intent intent = new Intent(view.getActivity(), SetChatBgActivity.class);
        intent.putExtra("taskId", userId);
        view.getActivity().startActivityForResult(intent, 0);
    }
}
