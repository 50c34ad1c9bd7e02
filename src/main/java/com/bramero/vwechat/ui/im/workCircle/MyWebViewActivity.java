package com.bramero.vwechat.ui.im.workCircle;

import android.os.Bundle;

import com.bramero.vwechat.ui.im.BaseWebViewActivity;

/**
 * A web page opened from a scanned code: the "url" extra, titled "app_name" or else the page's own title.
 */
public class MyWebViewActivity extends BaseWebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localHtml();
	}
}
