/*
 * Screen that only runs the base activity's creation, with no layout or behavior of its own.
 */
package com.bramero.vwechat.ui.commonality;

import android.os.Bundle;

import com.bramero.vwechat.ui.BaseActivity;

public class CommonalityMainActivity extends  BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
