/*
 * Adds showing the member grid and quitting the group page to the member-operation view.
 */
package com.bramero.vwechat.chatgroup.chatdetial.view;

import com.bramero.vwechat.chatgroup.info.view.GroupMemberOptView;

import java.util.List;

public interface GroupChatMemberView extends GroupMemberOptView {

    void showMembers(List members);

    void quitGroup();
}
