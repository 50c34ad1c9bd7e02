/*
 * Asks for an address with request 56 when started or retried, and loads it. The WebFlagCallback
 * forwards flag 2 data to mHandler, which loads it and hides full_ll. Flags 1 and 3 leave full_ll
 * shown and bring back retry_btn, flag 3 also shows a connection-error toast, and other flags are
 * ignored.
 */
package com.bramero.library_tbs.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bramero.library_tbs.WebFlagCallback;

/**
 * 移动V厅界面
 */
public class OnlineMobileBrowserActivity extends BaseBrowserActivity {


    /**
     * Created with the looper of the thread that builds the activity, so the load runs there
     * whatever thread delivers the callback; msg.obj is turned into text by string concatenation.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadUrl(msg.obj + "");
                    full_ll.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取移动V厅地址，成功后加载该地址.
     */
    private void getCustomerInfo() {
        // full_ll stays up and retry_btn stays hidden until the request reports back.
        full_ll.setVisibility(View.VISIBLE);
        retry_btn.setVisibility(View.GONE);
        webListener.getAppInfoNeedFlagCallBack(56, activity,
                new WebFlagCallback() {

                    @Override
                    public void willWork(int flag, Object data) {
                        if (flag == 1) {
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        } else if (flag == 2) {
                            Message msg = new Message();
                            msg.obj = data;
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        } else if (flag == 3) {
                            showToast("连接异常，请重试！");
                            full_ll.setVisibility(View.VISIBLE);
                            retry_btn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onStartedMethod() {
        detail_title.setText("移动V厅");
        getCustomerInfo();
    }

    @Override
    protected void reTry() {
        getCustomerInfo();
    }
}
