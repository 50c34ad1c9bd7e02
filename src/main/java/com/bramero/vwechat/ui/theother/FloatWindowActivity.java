/*
 * Settings screen with one checkbox that mirrors the float-window preference. initViews reads the
 * stored value from the application's SharePreferenceUtil, and each toggle writes the new state
 * back immediately; the back button finishes the screen.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;

/**
 * 设置-浮窗设置
 */

public class FloatWindowActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox floatWindowCheckBox;
    private SharePreferenceUtil spUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_floatwindow);
        spUtil = VWeChatApplication.getInstance().getSpUtil();
        initViews();
    }
    private void initViews(){
        floatWindowCheckBox = (CheckBox) findViewById(R.id.cb_floatwindow);
        // The stored value is applied before the listener is attached, so the initial check does
        // not trigger a write.
        floatWindowCheckBox.setChecked(spUtil.isFloatWindowEnabled());
        floatWindowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spUtil.setFloatWindow(isChecked);
            }
        });
        // The activity itself is the click handler, and the back button is the only view
        // registered with it.
        findViewById(R.id.more_back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        new Intent();
        if(view.getId() == R.id.more_back_btn ){
            finish();
        }
    }

}
