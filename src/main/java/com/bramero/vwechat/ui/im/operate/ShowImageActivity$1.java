package com.bramero.vwechat.ui.im.operate;

import android.view.View;

import com.bramero.vwechat.R;

/**
 * 关闭查看图片页面
 */
class ShowImageActivity$1 implements View.OnClickListener {
	final ShowImageActivity activity;

	ShowImageActivity$1(ShowImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Closes the image viewer using the same push animation as the other screens.
		activity.finish();
		activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
}
