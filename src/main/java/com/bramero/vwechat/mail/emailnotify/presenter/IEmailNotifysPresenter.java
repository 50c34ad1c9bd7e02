/*
 * Actions the notification screen forwards to its presenter: delete, login, row tap, paging and
 * reload.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import com.bramero.vwechat.ui.im.model.ChatEntity;

public interface IEmailNotifysPresenter {
	 void  deleteEntity(ChatEntity entity);
	 void startLogin();
	 void handleEntityClick(ChatEntity entity);
	 void loadMore();
	 void refresh();

}
