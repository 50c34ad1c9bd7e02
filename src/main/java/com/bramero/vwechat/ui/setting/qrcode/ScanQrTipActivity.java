/*
 * Displays a tip text passed in the launching intent under the scan_qr_tip extra, and closes when
 * the back bar is tapped. onCreate calls VWeChatApplication.applySavedLanguage before
 * super.onCreate and setContentView, then binds the views before showTip, which needs tipText.
 * When the extra is missing, setText receives null and the text shows empty.
 */
package com.bramero.vwechat.ui.setting.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

public class ScanQrTipActivity extends Activity {

    private LinearLayout moreBackButton;
    private TextView tipText;

    private void exitPage() {
        finish();
    }

    private void initViews() {
        moreBackButton = (LinearLayout) findViewById(R.id.more_back_btn);
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    private void showTip() {
        String tip = getIntent().getStringExtra("scan_qr_tip");
        tipText.setText(tip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_tip);
        initUi();
        showTip();
    }

    private void initUi() {
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        moreBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }
}
