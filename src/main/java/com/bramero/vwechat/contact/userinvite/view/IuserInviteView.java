/*
 * Lets the invite presenter show members and toasts, and read the selection.
 */
package com.bramero.vwechat.contact.userinvite.view;

import android.content.Context;

import java.util.List;

public interface IuserInviteView {
    void showMembers(List members);
    void setPagingEnabled(boolean b);
    Context getContext();
    List getSelectedMembers();
    void showToast(String content);
}
