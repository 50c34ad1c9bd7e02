/*
 * Model contract for removing group members asynchronously and for resolving member records from a
 * list of member ids.
 */
package com.bramero.vwechat.groupmanage.model;

import android.content.Context;

import com.bramero.vwechat.netty.operate.GroupOp;

import java.util.ArrayList;
import java.util.List;

public interface IGroupManageModel {
    void deleteMembers(Context context, long groupId, List members, GroupOp.ResultCallback callback);

    List getMembersByIds(ArrayList ids);
}
