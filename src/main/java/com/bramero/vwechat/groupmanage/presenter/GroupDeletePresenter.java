/*
 * Drives the remove-members screen: it loads every group member from the ids in the launching
 * intent, filters them by keyword, tracks the selection the view reports, and sends the removal.
 * On success it broadcasts a group event, updates the local chat list entry with the new member
 * string, returns that string as the activity result and closes the screen. The selection must be
 * refreshed through loadSelectedMembers before delete sees it.
 */
package com.bramero.vwechat.groupmanage.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.groupmanage.model.GroupManageModel;
import com.bramero.vwechat.groupmanage.model.IGroupManageModel;
import com.bramero.vwechat.groupmanage.view.IGroupDeleteMemberView;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupDeletePresenter implements IGroupDeletePresenter {
    private final IGroupDeleteMemberView view;
    private final Activity activity;
    private final List allMembers;
    private final IGroupManageModel model;
    /**
     * Null until the first selection change; delete treats null like an empty selection and just
     * closes.
     */
    private List selectedMembers;
    /**
     * -1 marks a missing or unparsable group id.
     */
    private long groupId;

    public GroupDeletePresenter(IGroupDeleteMemberView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        model = new GroupManageModel();
        Intent intent = activity.getIntent();
        ArrayList arrayList = intent.getStringArrayListExtra("extra_members");//获取群的所有成员id
        String extra_group_id = intent.getStringExtra("extra_group_id");//获取群id
        try {
            // Long.valueOf throws NumberFormatException on null as well as on non-numeric text, so
            // an absent extra also ends at -1.
            groupId = Long.valueOf(extra_group_id);
        } catch (NumberFormatException numberFormatException) {
            groupId = -1;
        }
        //提取群成员
        allMembers = model.getMembersByIds(arrayList);//群总成员
        // Shows the full list at once, so the view's adapter must exist before this constructor
        // runs.
        view.showMembers(allMembers);
    }

    /**
     * 搜索关键字
     */
    private boolean matchesKeyword(WeixinInfo info, String keyWord) {
        if (StringUtils.isEmpty(keyWord)) {
            return true;
        }
        // Matching is a case-insensitive substring test over six fields that returns on the first
        // hit; for keyword "LI" a member named "Alice" matches through the name field.
        String lowCase = keyWord.toLowerCase();
        //匹配账号姓名
        String memberName = info.getMemberName();
        if (StringUtils.isNotEmpty(memberName) && memberName.toLowerCase().contains(lowCase)) {
            return true;
        }
        //匹配手机号
        String tel = info.getTelNum();
        if (StringUtils.isNotEmpty(tel) && tel.toLowerCase().contains(lowCase)) {
            return true;
        }
        //匹配工号
        String job = info.getJobNum();
        if (StringUtils.isNotEmpty(job) && job.toLowerCase().contains(lowCase)) {
            return true;
        }
        //匹配全名拼写
        String spell = info.getSpell();
        if (StringUtils.isNotEmpty(spell) && spell.toLowerCase().contains(lowCase)) {
            return true;
        }
        //匹配首字母拼写
        String firstSpell = info.getFirstSpell();
        if (StringUtils.isNotEmpty(firstSpell) && firstSpell.toLowerCase().contains(lowCase)) {
            return true;
        }
        //匹配短号
        String shortNum = info.getShortNum();
        if (StringUtils.isNotEmpty(shortNum) && shortNum.toLowerCase().contains(lowCase)) {
            return true;
        }
        return false;
    }

    @Override
    public void search(String keyWord) {
        if (StringUtils.isEmpty(keyWord)) {
            // Clearing the search restores the full list loaded at construction.
            view.showMembers(allMembers);
        } else {
            List showMembers = new ArrayList<>();
            // With no members loaded, a non-empty keyword leaves the displayed list unchanged.
            if (allMembers != null && !allMembers.isEmpty()) {
                for (WeixinInfo info : (List<WeixinInfo>) allMembers) {
                    if (matchesKeyword(info, keyWord)) {
                        showMembers.add(info);
                    }
                }
                view.showMembers(showMembers);
            }
        }
    }

    @Override
    public void delete() {
        // With nothing to remove or no valid group, the screen closes without a request or a
        // result.
        if (selectedMembers == null || selectedMembers.isEmpty() || groupId == -1) {
            activity.finish();
            return;
        }
        // hideLoading shows the loading dialog while the removal is pending; showLoading dismisses
        // it later.
        view.hideLoading();
        model.deleteMembers(activity, groupId, selectedMembers, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String result, long timestamp) {
                // A null result, such as the model's empty-selection shortcut, skips all local
                // updates but still closes the screen.
                if (result != null) {
                    view.showLoading();
                    TaskGroup taskGroup = JSON.parseObject(result, TaskGroup.class);
                    String memberID = LoginUtil.getMemberID();
                    ChatListInfo listinfo = MessageManager.getInstance(activity).getListInfoByListId("" + groupId, memberID);
                    // The server's member list after removal, stored locally and returned to the
                    // caller.
                    String newMembers = taskGroup.getTaskMembers();
                    //得到存储的移除成员的id
                    String delMemberId = "";
                    Iterator iterator = selectedMembers.iterator();
                    while (iterator.hasNext()) {
                        WeixinInfo weixinInfo = (WeixinInfo) iterator.next();
                        delMemberId += weixinInfo.getId() + ",";
                    }
                    // Drops the trailing comma, so ids 3 and 7 become "3,7".
                    if (delMemberId.endsWith(",")) {
                        delMemberId = delMemberId.substring(0, delMemberId.length() - 1);
                    }
                    //发送移除成员的群事件消息
                    new ChatManager(activity).sendGroupEventMessage(6, "" + groupId, LoginUtil.getMemberID(), delMemberId, "" + (timestamp - 1), LoginUtil.getMemberID());
                    if (listinfo != null) {
                        listinfo.setLoginNum(memberID);
                        listinfo.setReserve1(newMembers);
                        listinfo.setReserve2(taskGroup.getCreateUserTel());
                        MessageManager.getInstance(activity).updateListInfoNameById(listinfo);
                    }
                    Intent intent = new Intent().putExtra("extra_members", newMembers);
                    // The caller receives the new member string under the same extra key it used
                    // to pass members in.
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure the screen stays open with the selection intact, so the user can
                // retry.
                view.showToast2("删除失败");
                view.showLoading();
            }
        });
    }

    @Override
    public void deselectMember(WeixinInfo info) {
        // Routed through the view so the select adapter drops the member and reports back through
        // loadSelectedMembers.
        view.deselectMember(info);
    }

    @Override
    public void loadSelectedMembers() {
        // Takes the adapter's selection list itself, not a copy, then refreshes the count label
        // and the avatar strip.
        selectedMembers = view.getSelectedMembers();
        view.showDeleteCount(selectedMembers.size());
        view.showDeletedMembers(selectedMembers);
    }
}
