/*
 * Unless the current user's cached email-reminder flag is off, closes stored mail connections and
 * updates account state, then, if a mail user is logged in, reloads the email list, refreshes mail
 * and starts the loop service.
 */
package com.bramero.vwechat.ui.theother;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;

class RemindSyncTask implements Runnable {
	/**
	 * Must be set before run, which reads its cache at once.
	 */
	RemindSetActivity activity;

	@Override
	public void run() {
		String isOpen = activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND");
		activity.cache.getAsString(LoginUtil.getLN()+"_EMAIL_REMIND_TIME");
		// Only the exact string "false" disables; a missing key (null) proceeds.
		if(!"false".equals(isOpen)) {
			EmailStoreModel.getInstance().closeConnections();
			EmailNotifyUtilModel.getInstance().handleAccountState();
			// When logged out, connections are still closed but nothing reloads.
			if(MailConfigModel.isLoggedIn()){
				DatabaseService.getInstance().queryEmailList(MailConfigModel.getUserName(),null);
				MailReceiverService.getInstance().refreshEmail();
				RegularlyLoopService.start();
			}
		}
	}
}
