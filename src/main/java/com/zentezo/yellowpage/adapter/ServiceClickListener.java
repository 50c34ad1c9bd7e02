/*
 * Opens a service's web page when its grid cell is tapped. The listener holds the service entity
 * itself rather than an index. On click it puts the service's name, path and id, a url type of 0
 * and a "secondpage" origin into a Bundle, then starts H5Activity with it.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.H5Activity;

/** 服务项点击事件 */
class ServiceClickListener implements View.OnClickListener {

	final SvcGridViewAdapter adapter;
	final ServiceEntity service;

	ServiceClickListener(final SvcGridViewAdapter adapter, final ServiceEntity service) {
		this.adapter = adapter;
		this.service = service;
	}

	@Override
	public void onClick(final View view) {
		// 服务地址
		final String url = service.getPath();
		final Intent intent = new Intent(adapter.context, H5Activity.class);
		final Bundle extras = new Bundle();
		extras.putString("title", service.getName());
		extras.putString("url", url);
		extras.putInt("urltype", 0);
		extras.putString("lastPage", "secondpage");
		extras.putString("serviceId", service.getId());
		intent.putExtras(extras);
		adapter.context.startActivity(intent);
	}

}
