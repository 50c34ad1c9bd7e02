/*
 * Click listener that queues a MoreActivity$16$1 task on the shared App.executor instead of
 * running the work inside onClick.
 */
package com.zentezo.yellowpage.main;

import android.view.View;

class MoreActivity$16 implements View.OnClickListener {
	final MoreActivity activity;

	MoreActivity$16(final MoreActivity moreActivity) {
		this.activity = moreActivity;
	}

	@Override
	public void onClick(final View v) {
		App.executor.execute(new MoreActivity$16$1(this));
	}
	
}
