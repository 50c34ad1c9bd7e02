/*
 * View contract that the presenter uses to hand the member list to the screen.
 */
package com.bramero.vwechat.chatgroup.members.view;

import com.bramero.vwechat.network.view.IActivity;

import java.util.List;

public interface IGroupMembersView extends IActivity{
    void showMembers(List members);
}
