/*
 * Adds add and delete button visibility to the member-operation callbacks, plus a member preview
 * capped at a given limit.
 */
package com.bramero.vwechat.chatgroup.info.view;

import java.util.List;

public interface IGroupMemberView extends GroupMemberOptView{

    void showAddMemberButton();

    void hideAddMemberButton();

    void showDeleteMemberButton();

    void hideDeleteMemberButton();

    void showMemberPreview(List members, int limit);
    
}
