/*
 * Shows a bulletin detail page in a WebView. On start it reads the bulletin id from the intent,
 * exposes countInfo to page scripts under the name recordlistener, and loads the address returned
 * for request 50. When webViewLoaded runs, request 52 is made, its reply is stored in countInfo,
 * and the countload.js asset is injected, so that script can read the value back through
 * getRecord. reTry instead sends request 53 and passes its result through mHandler, either as a
 * URL or as inline HTML.
 */
package com.bramero.library_tbs.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BulletinDetailBrowserActivity extends BaseBrowserActivity {

    String ggID = "";
    String fileName = "";
    /**
     * Holds the reply to request 52 and stays empty until that callback fires, so getRecord
     * returns an empty string if the page asks earlier.
     */
    String countInfo = "";

    Context ctx = this;

    class JSGetRecord {
        @JavascriptInterface
        public String getRecord() {
            return countInfo;
        }
    }

    /**
     * 加载 assets 中的 countload.js 脚本到当前页面.
     */
    private void addCountClickListener() {
        try {
            String addjs = getFromAssets("countload.js");
            // An empty asset or a missing webView skips the injection, and any exception is
            // printed and swallowed so the page stays usable.
            if (!TextUtils.isEmpty(addjs)) {
                if (webView != null) {
                    loadUrl(addjs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getInterfaceInfo() {
        // Keeps full_ll shown and retry_btn hidden while the request is pending; flags 1 and 4
        // bring the retry button back.
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(53,
                activity, new WebFlagCallback() {
                    @Override
                    public void willWork(int flag, Object data) {
                        // Flags 2 and 3 hand data to mHandler, which loads it as a URL (what 0) or
                        // as inline HTML (what 1); flags other than 1 to 4 are ignored.
                        Message msg = new Message();
                        if (flag == 1) {
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        } else if (flag == 2) {
                            msg.what = 0;
                            msg.obj = (String) data;
                            mHandler.sendMessage(msg);
                        } else if (flag == 3) {
                            msg.what = 1;
                            msg.obj = (String) data;
                            mHandler.sendMessage(msg);
                        } else if (flag == 4) {
                            showToast((String) data);
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }, ggID);
    }

    /**
     * Bound to the looper of the thread that creates the activity, so loads requested from the
     * callback run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadUrl(msg.obj + "");
                    break;
                case 1:
                    webView.loadData("" + msg.obj, "text/html; charset=UTF-8", null);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPageFinishMethed() {
        super.onPageFinishMethed();
    }

    @Override
    protected void onStartedMethod() {
        detail_title.setText("公告详情");
        ggID = getIntent().getStringExtra("id");
        app_name = getIntent().getStringExtra("app_name");
        fileName = getIntent().getStringExtra("fileName");
        // Registered before the first loadUrl because WebView exposes an added interface only to
        // pages loaded after the call.
        webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
        loadUrl(webListener.getAppInfoString(
                50,
                activity, ggID));
        // For Shandong the title is pinned to the fixed text: these clients replace any set
        // earlier and reset the title whenever the page reports one or finishes loading.
        if (WebStringUtils.isShandong(this)) {
            webView.setWebChromeClient(new WebChromeClient() {
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    detail_title.setText("公告详情");
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                //解决html中head中的title不为空，显示的是title的问题
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    detail_title.setText("公告详情");
                }

            });
        }
    }

    @Override
    protected void reTry() {
        getInterfaceInfo();
    }

    @Override
    protected void setLastReadNum() {
        super.setLastReadNum();
        webListener.getAppInfoNeedCallBack(52,
                activity, new WebCallback() {
                    @Override
                    public void willWork(Object data) {
                        // countInfo is assigned before the script is injected, so the script's
                        // getRecord call sees the new value.
                        countInfo = (String) data;
                        addCountClickListener();
                    }
                }, ggID);
    }

    public void webViewLoaded() {
        super.webViewLoaded();
        setLastReadNum();
        full_ll.setVisibility(View.GONE);
    }

}
