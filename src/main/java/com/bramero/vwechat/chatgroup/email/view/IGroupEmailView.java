/*
 * Presenter-facing view contract for member lists, messages, and selection.
 */
package com.bramero.vwechat.chatgroup.email.view;

import java.util.List;

public interface IGroupEmailView {
    void showMembers(List members);

    void addSelectedMembers(List members);

    void showToast(String msg);

    List getSelectedMembers();

    void setSelectedMembers(List members);
}
