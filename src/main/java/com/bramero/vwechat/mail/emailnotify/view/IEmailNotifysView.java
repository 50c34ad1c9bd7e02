/*
 * Screen callbacks the presenter drives: initial rows, count of prepended rows, the login-failure
 * dialog, and a redraw after a delete.
 */
package com.bramero.vwechat.mail.emailnotify.view;

import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public interface IEmailNotifysView {
	 void showEntities(List<ChatEntity> entities);
	 void onMoreLoaded(int insertCount);
	 void showLoginError();
	 void refreshList();

}
