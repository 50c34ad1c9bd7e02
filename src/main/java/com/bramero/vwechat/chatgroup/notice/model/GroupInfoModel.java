/*
 * Reads a group's announcement text and time through a GroupsModel lookup. Sends a new
 * announcement through RequestNetty, which reports the outcome to the given listener.
 */
package com.bramero.vwechat.chatgroup.notice.model;

import android.app.Activity;

import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;

public class GroupInfoModel implements IGroupInfoModel{

    private final Activity activity;
    private final GroupsModel groupsModel = new GroupsModel();

    public GroupInfoModel(Activity activity) {
        this.activity = activity;
    }

    public String getAnnouncement2(String groupId) {
        // The group is looked up again on each call, and the result is dereferenced without a null
        // check.
        return groupsModel.getGroupById(groupId).getAnnouncement();
    }

    public long getAnnouncementTime2(String groupId) {
        return groupsModel.getGroupById(groupId).getAnnouncementTime();
    }

    public void updateAnnouncement(String groupId, String announcement, IRequestListener requestListener) {
        // Long.valueOf throws NumberFormatException when groupId is not a decimal number. The
        // outcome arrives only through requestListener.
        RequestNetty.publishGroupAnnouncement(announcement, Long.valueOf(groupId), requestListener);
    }
}
