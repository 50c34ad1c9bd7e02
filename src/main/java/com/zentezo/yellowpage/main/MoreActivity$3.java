/*
 * Click listener that queues a MoreActivity$3$1 task on the shared App.executor instead of running
 * the work inside onClick.
 */
package com.zentezo.yellowpage.main;

import android.view.View;

class MoreActivity$3 implements View.OnClickListener {
	final MoreActivity activity;

	MoreActivity$3(final MoreActivity moreActivity) {
		this.activity = moreActivity;
	}

	@Override
	public void onClick(final View v) {
		App.executor.execute(new MoreActivity$3$1(this));
	}
	
}
