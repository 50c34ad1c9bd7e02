/*
 * Shows the account and security settings screen. onCreate creates SwitchAccUtils before
 * initViews, because initViews reads it to set the switch-account checkbox, whose later changes
 * are written back through updateRecord. Row clicks open the password and gesture screens, or a
 * browser page for account cancellation; the back button finishes the activity.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.SwitchAccUtils;
import com.bramero.vwechat.util.URLConnect;

/**
 * 帐号与安全
 */
public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener {

    private SwitchAccUtils switchAccUtils;

    private CheckBox switchAccountCheckBox;

    private void initViews() {
        findViewById(R.id.more_change_password_rl).setOnClickListener(this);
        findViewById(R.id.more_gestures_rl).setOnClickListener(this);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
        findViewById(R.id.zhzx).setOnClickListener(this);

        switchAccountCheckBox = findViewById(R.id.chk_switch_account);
        // The state is set before the listener is attached, so the initial value does not trigger
        // updateRecord.
        switchAccountCheckBox.setChecked(switchAccUtils.isCurrentAccountRecorded());
        switchAccountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchAccUtils.updateRecord(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is made on each click; only the navigation cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.more_back_btn:
                finish();
                break;
            case R.id.more_change_password_rl:
                intent.setClass(this, RevisePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.more_gestures_rl:
                intent.setClass(this, GesturesSetActivity.class);
                startActivity(intent);
                break;

            // 账号注销
            case R.id.zhzx:
                // Opens the cancellation H5 page in the shared browser activity with a fixed
                // title, the built URL, and hideRight set to true.
                intent.setClass(this, UnifiedBrowserActivity.class);
                intent.putExtra("app_name", "账号注销");
                intent.putExtra("url", URLConnect.createHtmlUrl("/h5/html/cancellation/index.html"));
                intent.putExtra("hideRight", true);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_and_security);

        // This must run before initViews, which dereferences switchAccUtils.
        switchAccUtils = new SwitchAccUtils(this);

        initViews();
    }
}
