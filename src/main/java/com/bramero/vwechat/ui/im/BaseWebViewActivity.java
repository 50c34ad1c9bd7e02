package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bramero.library_tbs.view.BaseBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

/**
 * The app's own web screens (service numbers, notices, the online hall, H5 pages): the web library's browser, with
 * the app's cache, the more button, a network check, and the page's clients (ServiceWebViewClient,
 * ServiceWebChromeClient) set up in initWebView, which subclasses extend.
 */
public class BaseWebViewActivity extends BaseBrowserActivity {
	protected Context ctx = this;
	protected ACache mcache;
	protected View ll_more;
	protected ServiceWebChromeClient chromeClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcache = ACache.get(this);
		ll_more = findViewById(R.id.ll_more);
		initView();
		initWebView();
	}

	void initView() {
	}

	public void initWebView() {
		webView.setWebViewClient(new ServiceWebViewClient());
		chromeClient = new ServiceWebChromeClient();
		webView.setWebChromeClient(chromeClient);
	}

	/** The member the page acts for: uid, or the logged-in member when none is given. */
	public String getCurrentUser(String uid) {
		return StringUtils.isEmpty(uid) ? LoginUtil.getMemberID(ctx) : uid;
	}

	/** Whether the network can be used; a toast says so when it can't. */
	public boolean detect(Activity activity) {
		if (!NetworkUtils.isConnected(activity)) {
			Toast.makeText(activity, activity.getString(R.string.network_unavailable_retry), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** Keeps links in the page and tells the screen when a page has loaded. */
	public class ServiceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onPageFinishMethed();
			webViewLoaded();
		}
	}

	/** Shows the page's title and hands the page's file pickers to openFileChooser. */
	public class ServiceWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (StringUtils.isEmpty(app_name) && StringUtils.isNotEmpty(title)) {
				shareTitle = title;
				detail_title.setText(title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			String[] types = fileChooserParams.getAcceptTypes();
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				}
			}, types.length > 0 ? types[0] : null, null);
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, null);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg, acceptType, null);
		}

		/** No picker of its own: the page gets no file. */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			uploadMsg.onReceiveValue(null);
		}
	}
}
