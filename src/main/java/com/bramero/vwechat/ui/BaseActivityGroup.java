/*
 * Base for ActivityGroup screens. It applies the title bar, passes itself to
 * ActivityManager.addActivity on create and removeActivity on destroy, and writes the cache
 * "start" flag.
 */
package com.bramero.vwechat.ui;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;

public class BaseActivityGroup extends ActivityGroup {
	private final String TAG = BaseActivityGroup.class.getSimpleName();
	private ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new TitleBar().applyTitleBar(this);
		cache = ACache.get(this);
		ActivityManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	@Override
	protected void onPause() {
		// Set to "false" before super.onPause. onResume sets it back to "true".
		cache.put("start", "false");
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		cache.put("start", "true");

	}

}
