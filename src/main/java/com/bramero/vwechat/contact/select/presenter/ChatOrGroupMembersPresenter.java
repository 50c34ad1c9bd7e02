/*
 * Holds the member list for a member-selection screen and pushes lists to ISelectMembersActivity.
 * loadMembersByIds and refreshMembers load members through WeixinService and store them in
 * memberList. filterMembers then narrows that stored list, so one of the two loaders must run
 * first.
 */
package com.bramero.vwechat.contact.select.presenter;

import android.content.Context;

import com.bramero.vwechat.contact.select.view.ISelectMembersActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChatOrGroupMembersPresenter implements IChatOrGroupMembersPresenter {
    private final ISelectMembersActivity activity;
    private final WeixinService weixinService;
    private final Context context;
    private List memberList;
    private String key;

    public ChatOrGroupMembersPresenter(ISelectMembersActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        weixinService = new WeixinService(context);
    }

    @Override
    public void filterMembers(String key) {
        this.key = key;
        List searchMemberList = new ArrayList();
        new HashMap();
        if (StringUtils.isNotEmpty(key)) {
            for (WeixinInfo weixinInfo : (List<WeixinInfo>) memberList) {
                // Case-sensitive substring match on name, spell or phone, where any one field is
                // enough. For example, key "13" matches phone "13800000000".
                if (weixinInfo.getMemberName().contains(key) || weixinInfo.getSpell().contains(key) ||
                        weixinInfo.getTelNum().contains(key)) {
                    searchMemberList.add(weixinInfo);
                }
            }
            activity.showSelectedMembers(searchMemberList);
        } else {
            // An empty key shows the whole stored list again.
            activity.showSelectedMembers(memberList);
        }
    }

    @Override
    public void loadMembersByIds(String ids) {
        try {
            // The ids string "a,b" becomes ["a", "b"]. Any exception is printed, and memberList
            // and the view keep their previous state.
            String[] array = ids.split(",");
            List mIds = Arrays.asList(array);
            memberList = weixinService.getGroupAllMemberByIds(mIds);
            activity.showSelectedMembers(memberList);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void refreshMembers(ArrayList addIds, List deleteIds) {
        if(deleteIds!=null){
            // Removes ids that appear in both lists from the caller's addIds, changing that list
            // in place.
            addIds.removeAll(deleteIds);
        }
        // The result lists members for deleteIds first, then the remaining added members. It goes
        // to showMembers, not showSelectedMembers.
        memberList = weixinService.getGroupMemberByIds(deleteIds);
        memberList.addAll(weixinService.getGroupMemberByIds(addIds));
        activity.showMembers(memberList);

    }

}
