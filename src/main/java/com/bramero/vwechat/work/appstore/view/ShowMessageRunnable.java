/*
 * Runnable that, when run, shows its message text on its WorkAppStoreActivity through UIHelper.
 */
package com.bramero.vwechat.work.appstore.view;

import com.bramero.vwechat.util.UIHelper;

class ShowMessageRunnable implements Runnable{
	WorkAppStoreActivity activity;
	String message;	

	@Override
	public void run() {
		UIHelper.showMessage(activity, message);
		
	}

}
