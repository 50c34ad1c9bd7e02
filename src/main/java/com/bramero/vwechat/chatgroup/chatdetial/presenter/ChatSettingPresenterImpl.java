/*
 * Backs the group chat settings screen: it loads the group from the local group database, shows
 * its name and pin state, and opens related screens. load must run first, because it sets groupId
 * and group, which every other method reads. Pinned chats are stored per logged-in member in a
 * private preferences file as one List.toString() string of encoded group ids. loadTopChatIds
 * parses that string into topChatIds, and toggleTopChat edits the list and writes it back.
 * finishWithResult adds the group's members and name to whatever result intent setIntent supplied.
 */
package com.bramero.vwechat.chatgroup.chatdetial.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.chatdetial.view.ChatSettingView;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.GroupDetailSetting;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatSettingPresenterImpl implements ChatSettingPresenter {

    private final ChatSettingView view;
    private GroupBean group;
    /**
     * Encoded group ids pinned by the current member, in stored order; toggleTopChat puts new ones
     * at the front.
     */
    private final List topChatIds = new ArrayList();
    private String groupId;
    /**
     * Result handed back on finish; setIntent may replace it, and finishWithResult creates it if
     * it is still null.
     */
    private Intent resultIntent;

    public ChatSettingPresenterImpl(ChatSettingView view) {
        this.view = view;
    }

    private SharedPreferences getTopChatPrefs() {
        return view.getActivity().getSharedPreferences("topChatId", Context.MODE_PRIVATE);
    }

    private void refreshTopChatState() {
        // Checks the encoded form because topChatIds holds encoded ids, not the raw group_id
        // extra.
        String encode = IMGroupUtil.encodeGroupId(groupId);
        boolean checked = topChatIds.contains(encode);
        view.setTopChatChecked(checked);
    }

    @Override
    public void load() {
        Activity activity = view.getActivity();
        // Decoded group id as a string, put there by GroupChatDetailActivity.start.
        groupId = activity.getIntent().getStringExtra("group_id");
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        group = GroupDataBase.getGroup(LoginUtil.getMemberID(), groupId);
        // With no local record the screen closes and group stays null, so getGroup returns null to
        // callers.
        if (group == null) {
            activity.finish();
            return;
        }
        view.setGroupName(group.getGroupName());
        // Only the group's creator may rename it.
        if (!LoginUtil.getMemberID().equals(this.group.getCreateUserId())) {
            view.disableGroupNameClick();
        }
        loadTopChatIds();
        refreshTopChatState();
    }

    void loadTopChatIds() {
        SharedPreferences topChatPrefs = getTopChatPrefs();
        // stored in List.toString() form: "[id1, id2, ...]"
        String topChatId = topChatPrefs.getString(LoginUtil.getMemberID(), "");
        topChatIds.clear();
        if (topChatId.isEmpty()) {
            return;
        }
        // Example: "[a, b]" becomes "a, b" and splits into a and b; "[a]" becomes the single entry
        // a.
        if (topChatId.startsWith("[")) {
            topChatId = topChatId.substring(1, topChatId.length() - 1);
        }
        // A stored "-1" leaves the list empty.
        if (!"-1".equals(topChatId)) {
            if (!topChatId.contains(", ") && !topChatId.isEmpty()) {
                topChatIds.add(0, topChatId.trim());
            } else {
                Collections.addAll(topChatIds, topChatId.split(", "));
            }
        }
    }

    @Override
    public void finishWithResult() {
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        GroupBean group = this.group;
        // Without a loaded group, the result carries only what the supplied intent already holds.
        if (group != null) {
            resultIntent.putExtra("taskPhone", group.getGroupMembers());
            resultIntent.putExtra("groupName", group.getGroupName());
        }
        // Only sets the result; the activity's own finish calls this before closing.
        view.getActivity().setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void setIntent(Intent resultIntent) {
        this.resultIntent = resultIntent;
    }

    @Override
    public void complain() {

    }

    @Override
    public void toggleTopChat() {
        String encode = IMGroupUtil.encodeGroupId(groupId);
        if (topChatIds.contains(encode)) {
            topChatIds.remove(encode);
        } else {
            topChatIds.add(0, encode);
        }
        // Writing toString() keeps the "[x, y]" form that loadTopChatIds parses back.
        getTopChatPrefs().edit().putString(LoginUtil.getMemberID(), topChatIds.toString()).apply();
        refreshTopChatState();
    }

    @Override
    public void renameGroup() {
        // Request code 0; the activity reloads both presenters on any returning result.
        GroupRenameActivity.start(view.getActivity(), groupId, 0);
    }

    @Override
    public GroupBean getGroup() {
        return group;
    }

    @Override
    public void openAbout() {
        CommonReq.getInstance(view.getActivity()).reqLogIntf("36");
        Intent intent = new Intent();
        intent.setClass(view.getActivity(), AboutActivity.class);
        intent.putExtra("is_from_group", true);
        intent.putExtra("group_id_", groupId);
        view.getActivity().startActivity(intent);
    }

    @Override
    public void openGroupSettings() {
        Intent intent = new Intent(view.getActivity(), GroupDetailSetting.class);
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(groupId));
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        // Request code 5 is the one GroupChatDetailActivity.onActivityResult checks to adopt this
        // screen's result.
        view.getActivity().startActivityForResult(intent, 5);
    }

    @Override
    public void openFindChat() {
        Intent intent = new Intent(view.getActivity(), FindChatActivity.class);
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(groupId));
        // Reads group directly, so load must have found the group first.
        intent.putExtra("taskName", group.getGroupName());
        intent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivity(intent);
    }


}
