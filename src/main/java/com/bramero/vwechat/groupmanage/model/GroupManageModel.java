/*
 * Data access for group member management: removes members from a group through the group
 * operation client and loads member records by id.
 */
package com.bramero.vwechat.groupmanage.model;

import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;

public class GroupManageModel implements IGroupManageModel {
    @Override
    public void deleteMembers(Context context, long groupId, List members, GroupOp.ResultCallback callback) {
        // Ids are joined with commas and no trailing comma; for members with ids 12 and 34 the
        // string is "12,34".
        StringBuilder sb = new StringBuilder();
        if (members != null && !members.isEmpty()) {
            for (WeixinInfo info : (List<WeixinInfo>) members) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getId());
            }
            GroupOp.getInstance(context).removeMembers(groupId, LoginUtil.getMemberID(), sb.toString(), callback);
        } else {
            // There is nothing to remove, so the callback succeeds at once with a null result and
            // no request is sent.
            callback.onSuccess(null, System.currentTimeMillis());
        }
    }

    @Override
    public List getMembersByIds(ArrayList ids) {
        return new WeixinService().getGroupMemberByIds(ids);
    }
}
