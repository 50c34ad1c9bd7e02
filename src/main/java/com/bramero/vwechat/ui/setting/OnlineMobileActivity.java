/*
 * Web screen titled "移动V厅" that asks a backend for a page URL and loads it into the inherited
 * webView. The request posts the login number and a fixed name to a base URL cached under
 * "VICURL", and runs in an AsyncTask behind a loading dialog. On a "200" reply the URL goes
 * through mHandler, which loads it and hides the full_ll overlay. Every failure path shows a toast
 * and the retry button, and reTry runs the same fetch again.
 */
package com.bramero.vwechat.ui.setting;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.im.BaseWebViewActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 移动v厅
 */
public class OnlineMobileActivity extends BaseWebViewActivity {
    LoadingDialog dlg;

    @Override
    protected void reTry() {
        getCustomerInfo();
    }

    @Override
    protected void onStartedMethod() {
        detail_title.setText("移动V厅");
        getCustomerInfo();
    }

    /**
     * The overlay stays up and the retry button stays hidden until the request settles.
     */
    private void getCustomerInfo() {
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);

        dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        dlg.show();

        new AsyncTask<Void, Integer, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> param = new HashMap<>();
                String url = ACache.get(OnlineMobileActivity.this).getAsString("VICURL");
                param.put("msisdn", LoginUtil.getLN());
                param.put("name", "meter");
                // The endpoint path is appended only when a base URL is cached; otherwise an empty
                // address is passed to AccessWeb.
                String resultStr = URLClientUtil.AccessWeb(param, url == null ? "" : url + "/VIC/vhall/getVhall");
                return resultStr;
            }


            @Override
            protected void onPostExecute(String result) {
                dlg.dismiss();
                try {
                    // When detect returns false, nothing else happens: the overlay stays visible
                    // and the retry button stays hidden.
                    if (detect(OnlineMobileActivity.this))
                        if (!"".equals(result) && result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a "result" value of exactly "200" leads to loading the page;
                            // any other value shows the retry state.
                            if (jsonObject.getString("result").equals("200")) {
                                String url = jsonObject.getString("url");
                                Message msg = new Message();
                                msg.obj = url;
                                msg.what = 0;
                                mHandler.sendMessage(msg);
                            } else {
                                showToast("连接异常，请重试！");
                                full_ll.setVisibility(View.VISIBLE);
                                retry_btn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String sendType = "连接异常，请检查网络！";
                            UIHelper.ToastMessage(OnlineMobileActivity.this, sendType);
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        }
                } catch (Exception r) {
                    showToast("连接异常，请重试！");
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }

            }

        }.execute();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    // Loads the URL that onPostExecute passed in msg.obj, then hides the overlay
                    // so the page shows.
                    webView.loadUrl("" + msg.obj);
                    full_ll.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
