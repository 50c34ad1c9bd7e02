package com.bramero.vwechat.work.detail.view;

import android.content.DialogInterface;

import com.bramero.vwechat.VWeChatApplication;

/**
 * Cancelling the loading dialog marks back navigation and stops the pending request.
 */
class AppDetailActivity$10 implements DialogInterface.OnCancelListener {
	AppDetailActivity activity;

	@Override
	public void onCancel(DialogInterface dialog) {
		VWeChatApplication.getInstance().isBack = Boolean.TRUE;

		activity.presenter.cancelRequest();
	}

}
