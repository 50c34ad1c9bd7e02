/*
 * Shows the theother layout and replaces the back key with a local broadcast of action
 * "com.bramero.vwechat.V1" with type 4, letting a receiver decide what back means.
 */
package com.bramero.vwechat.ui.theother;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;

public class TestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar titleBar = new TitleBar();
		titleBar.init(this);
		setContentView(R.layout.theother);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the activity does not finish on its own; other keys are
		// left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i=new Intent("com.bramero.vwechat.V1");
			i.putExtra("type", 4);
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
			return true;
		}
		return false;
	}
	
}
