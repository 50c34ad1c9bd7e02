/*
 * Shows the bundled demo page using only the base activity's WebView setup.
 */
package com.bramero.vwechat.ui.im;

public class H5SupportActivity extends BaseWebViewActivity {

	@Override
	public void initWebView() {
		super.initWebView();
		webView.loadUrl("file:///android_asset/demo.html");
	}

}
