/*
 * A step settings screen with one checkbox and a personal-info entry, both forwarded to a
 * presenter. onCreate sets the layout and title bar, hooks the back and info clicks, creates the
 * presenter and then attaches the checkbox listener. checkedSwitch lets the presenter set the
 * checkbox state.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramero.migushanpao.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.migushanpao.presenter.IStepSettingPresenter;
import com.bramero.migushanpao.presenter.impl.StepSettingPresenter;
import com.bramero.migushanpao.view.IStepSettingView;

public class StepSettingActivity extends Activity implements IStepSettingView,CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    private CheckBox check;
    private IStepSettingPresenter presenter;

    /**
     * Launch helper; the screen takes no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity,StepSettingActivity.class));
    }

    @Override
    public void checkedSwitch(boolean checked) {
        // Once the listener is attached, a change made here calls onCheckedChanged, which passes
        // the new value back to the presenter.
        check.setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.checkedSwich(isChecked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar's left button closes the screen.
        if(id== R.id.toolbar_left){
            finish();
        }else if(id == R.id.person_info){
            presenter.editPersonInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_setting_layout);
        TitleBar bar = new TitleBar();
        bar.getTitleBarColor(this);
        check = (CheckBox) findViewById(R.id.step_check);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.step_setting));
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        findViewById(R.id.person_info).setOnClickListener(this);
        presenter = new StepSettingPresenter(this,this);
        // Attached after the presenter exists, so a state the presenter sets while being
        // constructed does not call back into it.
        check.setOnCheckedChangeListener(this);
    }
}
