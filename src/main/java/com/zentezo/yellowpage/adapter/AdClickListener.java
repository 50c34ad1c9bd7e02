/*
 * Opens the in-app web page for one ad when its view is tapped. The listener keeps the adapter and
 * an item index, and reads that entry from the adapter's ad list only at click time. It then
 * starts H5Activity with the entry's name as title, its URL and a url type of 1.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Intent;
import android.view.View;

import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.main.H5Activity;

/** 广告服务点击事件 */
class AdClickListener implements View.OnClickListener {

	final AutoImageCyclePagerAdapter adapter;
	final int position;

	AdClickListener(final AutoImageCyclePagerAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		@SuppressWarnings("unused")
		final String actId = adapter.adsList.get(position).getAct_id();
		final String actURL = adapter.adsList.get(position).getAct_URL();
		final String actName = adapter.adsList.get(position).getAct_name();

		final Intent intent = new Intent(adapter.context, H5Activity.class);
		intent.putExtra("title", actName);
		intent.putExtra("url", actURL);
		intent.putExtra("urltype", 1);
		adapter.context.startActivity(intent);

	}

}
