/*
 * Sets up a title bar and the extends list layout, gets an ACache, and listens for the
 * "com.bramero.extends.weixin" action from onCreate until onDestroy unregisters it.
 */
package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;

public class WeixinExtendsSelectActivity extends Activity {
	private ACache cache;

	private IntentFilter intentFilter;
	private Broad receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new TitleBar().setup(this);
		this.setContentView(R.layout.weixin_extends_list);
		cache = ACache.get(this);
		receiver = new Broad();
		intentFilter = new IntentFilter("com.bramero.extends.weixin");
		this.registerReceiver(receiver, intentFilter);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	/**
	 * onReceive has no body, so matching broadcasts change nothing.
	 */
	public class Broad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
