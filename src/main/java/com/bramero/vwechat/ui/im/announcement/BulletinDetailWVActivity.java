/*
 * Shows one announcement in a WebView. onStartedMethod loads the H5 news page with the
 * announcement id and member id, and registers a JavaScript bridge that gives the page the
 * countInfo text. When the base class reports the page loaded, webViewLoaded requests the read
 * count (request code "2003") in the background, stores either the count or an error text in
 * countInfo, and then injects countload.js so the page can pick it up. reTry runs a separate fetch
 * (code "2002") of the announcement HTML, writes it to a file, and passes either the file URL or
 * the raw HTML to mHandler, which loads it on the UI thread.
 */
package com.bramero.vwechat.ui.im.announcement;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.BaseWebViewActivity;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.util.HashMap;

/**
 * 企业信息层：公告详情界面----- webView
 */
public class BulletinDetailWVActivity extends BaseWebViewActivity {
    LoadingDialog dlg;
    String ggID = "";
    String fileName = "";
    /**
     * Text the page reads through recordlistener.getRecord(). It is empty until setLastReadNum's
     * request completes, and afterwards holds either "阅读人数 N" or an error message.
     */
    String countInfo = "";
    Context ctx = this;

    /**
     * Retry re-runs the content fetch, not the initial page load from onStartedMethod.
     */
    @Override
    protected void reTry() {
        getInterfaceInfo();
    }

    @Override
    protected void onStartedMethod() {
        detail_title.setText("公告详情");
        ll_more.setVisibility(View.INVISIBLE);
        ggID = getIntent().getStringExtra("id");
        fileName = getIntent().getStringExtra("fileName");
        // The bridge must be registered before loadUrl so that the page's scripts can already find
        // "recordlistener" while the page is loading.
        webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
        // Announcement id and member id are added as query parameters to the URL that
        // createHtmlUrl builds. The id comes from the "id" intent extra and can be null if the
        // caller did not set it.
        webView.loadUrl(URLConnect.createHtmlUrl("/h5/html/news/index.html") + "&id=" + ggID + "&userid=" + LoginUtil.getMemberID());
    }

    @Override
    protected void onPageFinishMethed() {
        super.onPageFinishMethed();
    }

    // 向网页中添加js
    private void addCountClickListener() {
        // The asset text is passed straight to loadUrl, so countload.js runs inside the current
        // page. A read failure or any other exception is only logged, and the page then never asks
        // for the count.
        try {
            //获取assets目录下的js，做成字符串
            String imageloadJS = getFromAssets("countload.js");
            if (!TextUtils.isEmpty(imageloadJS) && webView != null) {
                webView.loadUrl(imageloadJS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the page has loaded (see webViewLoaded). The network call happens in
     * doInBackground, while countInfo is set and the script is injected in onPostExecute on the UI
     * thread.
     */
    @Override
    protected void setLastReadNum() {
        super.setLastReadNum();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String
                        > param = new HashMap<String, String>();
                param.put("id", ggID);
                return HttpUtil.getInstance().requestAES(param, "2003", false);
            }

            protected void onPostExecute(String result) {
                try {
                    // The result is handled only when detect(...) returns true. The finally block
                    // below still injects the script in every case.
                    if (detect(BulletinDetailWVActivity.this)) {

                        if (("").equals(result) || result == null) {
                            countInfo = "连接异常，请重试！";
                            addCountClickListener();
                            return;
                        }
                        JSONObject jsonObject = JSON.parseObject(result);
                        // A missing response_code throws here and is handled by the catch block,
                        // so the page shows the error text instead of a count.
                        if (jsonObject.getString("response_code").equals("0000")) {

                            String readNum = AllUtil.getNeedJson(ctx, jsonObject)
                                    .getString("announcementRecord");
                            // For example, if announcementRecord is "12", the page receives "阅读人数
                            // 12".
                            countInfo = "阅读人数 " + readNum;
                        } else {
                            countInfo = "连接异常，请重试！";
                        }
                    }
                } catch (Exception e) {
                    countInfo = "连接异常，请重试！";
                    return;
                } finally {
                    //获取数量成功或异常时都要刷新
                    addCountClickListener();
                }
            }

        }.execute();
    }

    /**
     * Fetches the announcement body (request code "2002") while the full_ll overlay and a loading
     * dialog are shown. On an empty reply, an error code, or an exception, it shows a message and
     * the retry button, and reTry calls this method again.
     */
    private void getInterfaceInfo() {
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        dlg = new LoadingDialog(BulletinDetailWVActivity.this, R.style.dialogNeed,
                "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String
                        > param = new HashMap<String, String>();

                param.put("id", ggID);
                return HttpUtil.getInstance().requestAES(param, "2002", false);
            }

            protected void onPostExecute(String result) {
                // The dialog is dismissed first, so it closes on every outcome, including when
                // detect(...) returns false.
                dlg.dismiss();
                try {
                    if (detect(BulletinDetailWVActivity.this)) {

                        if (("").equals(result) || result == null) {
                            String sendType = "连接异常，请检查网络！";
                            UIHelper.ToastMessage(BulletinDetailWVActivity.this, sendType);
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                            return;
                        }

                        final JSONObject jsonObject = JSON.parseObject(result);

                        if (jsonObject.getString("response_code").equals("0000")) {

                            String htmlStr = AllUtil.getNeedJson(ctx, jsonObject).getString(
                                    "announcementInfo");
                            // GGUtil writes the HTML to a file named by the "fileName" extra. If
                            // that file is found, its URL is loaded (what 0); otherwise the HTML
                            // string itself is loaded (what 1).
                            GGUtil.writeHTML(fileName, htmlStr);
                            Message msg = new Message();
                            if (new File("file:///mnt/sdcard/V_WeChat/.HTML_INFO/" + fileName).exists()) {
                                msg.what = 0;
                                msg.obj = "file:///mnt/sdcard/V_WeChat/.HTML_INFO/" + fileName;
                            } else {
                                msg.what = 1;
                                msg.obj = htmlStr;
                            }
                            mHandler.sendMessage(msg);
                        } else {
                            showToast(jsonObject.getString("response_desc"));
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }

        }.execute();
    }

    /**
     * Called once the base class reports the page has loaded. Only then is the read-count request
     * started and the overlay hidden.
     */
    @Override
    public void webViewLoaded() {
        super.webViewLoaded();
        setLastReadNum();
        full_ll.setVisibility(View.GONE);
    }

    class JSGetRecord {
        @JavascriptInterface
        public String getRecord() {
            return countInfo;
        }
    }

    /**
     * Handler() binds to the Looper of the thread that creates the activity, normally the main
     * thread, so the webView calls in handleMessage run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    webView.loadUrl("" + msg.obj);
                case 1:
                    webView.loadData("" + msg.obj, "text/html; charset=UTF-8", null);
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
