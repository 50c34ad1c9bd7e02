/*
 * Shows the step settings: a check box whose state the presenter sets through checkedSwitch and
 * reads back through checkedSwich, and an entry that opens the personal-info editor. It is started
 * for a result, so the calling activity's onActivityResult runs when this screen closes.
 */
package com.bramero.vwechat.migushanpao.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.vwechat.migushanpao.presenter.impl.StepSettingPresenter;
import com.bramero.vwechat.migushanpao.view.IStepSettingView;
import com.bramero.vwechat.ui.BaseActivity;

public class StepSettingActivity extends BaseActivity implements IStepSettingView, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox check;
    private IStepSettingPresenter presenter;

    public static void start(Activity context) {
        Intent starter = new Intent(context, StepSettingActivity.class);
        // Request code 0 lets the caller's onActivityResult run on return; StepActivity's does not
        // check the code.
        context.startActivityForResult(starter, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.step_setting_layout);
        check = (CheckBox) findViewById(R.id.step_check);

        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.step_setting));
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        findViewById(R.id.person_info).setOnClickListener(this);
        presenter = new StepSettingPresenter(this, this);
        // The listener is attached after the presenter is built, so a checkedSwitch call made
        // while the presenter is being constructed is not echoed back through onCheckedChanged.
        check.setOnCheckedChangeListener(this);
    }

    @Override
    public void checkedSwitch(boolean checked) {
        // setChecked calls onCheckedChanged only when the state actually changes, so setting the
        // current value does not reach the presenter again.
        check.setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.checkedSwich(isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left:
                finish();
                break;
            case R.id.person_info:
                presenter.editPersonInfo();
                break;
            default:
                break;
        }
    }
}
