/*
 * View contract for the remove-members screen, adding member list, selection strip and count
 * updates to the shared request view calls.
 */
package com.bramero.vwechat.groupmanage.view;

import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IGroupDeleteMemberView extends RequestView {
    List getSelectedMembers();

    void deselectMember(WeixinInfo info);

    void showMembers(List members);

    void showDeletedMembers(List members);

    void showDeleteCount(int size);
}
