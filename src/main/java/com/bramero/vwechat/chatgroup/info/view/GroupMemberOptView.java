/*
 * Lists the view callbacks shared by member operations: loading, toasts, data change and activity
 * access come from the parent interfaces, plus the exit button, dissolve text, member count and QR
 * layout.
 */
package com.bramero.vwechat.chatgroup.info.view;

import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.network.view.OnLoading;
import com.bramero.vwechat.network.view.OnToast;

public interface GroupMemberOptView extends OnLoading,OnToast,IDataChanged,IActivity {

    void hideExitButton();

    void setDissolveText();

    void setMemberCount(int count);

    void hideQrcodeLayout();
}
