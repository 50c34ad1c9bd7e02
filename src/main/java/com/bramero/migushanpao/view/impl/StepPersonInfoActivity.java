/*
 * Form for the user's height, weight, sex and step target, filled and read by
 * StepPersonInfoPresenter through the setters and getters. The submit button hands off to the
 * presenter's submit, and the back arrow closes the screen. The presenter may report from another
 * thread, so toast and loading calls are posted to the UI thread. A text watcher trims the weight
 * field to one decimal digit, or to three integer digits, as the user types.
 */
package com.bramero.migushanpao.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.migushanpao.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.migushanpao.presenter.impl.StepPersonInfoPresenter;
import com.bramero.migushanpao.utils.LoadingDialog;
import com.bramero.migushanpao.view.IStepPersonInfoView;

import java.util.Locale;

public class StepPersonInfoActivity extends Activity implements IStepPersonInfoView ,View.OnClickListener, TextWatcher{
    private EditText stepHeight;
    private EditText stepWeight;
    private RadioGroup stepSex;
    private EditText stepTarget;
    private IStepPersonInfoPresenter presenter;
	private LoadingDialog mLoadingDialog;
    private final int DECIMAL_DIGITS = 1;

    public static void start(Context context){
        Intent intent = new Intent(context, StepPersonInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_person_info_layout);
        new TitleBar().getTitleBarColor(this);
		// Created before initialize builds the presenter, so a startLoading call from the
		// presenter finds the dialog.
		mLoadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
        initialize();
    }

    private void initialize() {
        stepHeight = (EditText) findViewById(R.id.step_height);
        stepWeight = (EditText) findViewById(R.id.step_weight);
        stepTarget = (EditText) findViewById(R.id.step_target);
        stepSex = (RadioGroup) findViewById(R.id.step_sex);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.person_info));

        // Only the weight field is watched; height and target get no trimming.
        stepWeight.addTextChangedListener(this);

        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.toolbar_left).setOnClickListener(this);

        // The presenter is built last, after every field it may fill through the setters.
        presenter = new StepPersonInfoPresenter(this);
    }

    @Override
	public void Toast(final CharSequence toast) {
		// Posted to the UI thread so the presenter may call it from a background thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(StepPersonInfoActivity.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

    @Override
    public int getHeight() {
        try{
        	// Empty or non-numeric text returns 0 instead of throwing; target and weight behave
        	// the same way.
        	return Integer.parseInt(stepHeight.getText().toString());
        }catch (NumberFormatException e){
        	return 0;
        }
    }

    @Override
    public int getSex() {
        // Returns 1 for the man button; the woman button, or no selection (id -1), gives 0.
        return stepSex.getCheckedRadioButtonId() == R.id.sex_man ? 1 : 0;
    }

    @Override
    public int getTarget() {
        try{
        	return Integer.parseInt(stepTarget.getText().toString());
        }catch (NumberFormatException e){
        	return 0;
        }
    }

    @Override
    public double getWeight() {
		try {
			return Double.parseDouble(stepWeight.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
	   }
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                presenter.submit();
                break;
            case R.id.toolbar_left:
                onBack();
                break;
        }
    }

    @Override
    public void setHeight(int height) {
    	// Zero or negative values leave the field untouched.
    	if (height > 0){
			stepHeight.setText(String.valueOf(height));
    	}
    }

    @Override
    public void setSex(int sex) {
        // Any value other than 1 selects the woman button.
        stepSex.check(sex == 1 ? R.id.sex_man : R.id.sex_woman);
    }

    @Override
    public void setTarget(int target) {
		if (target > 0){
			stepTarget.setText(String.valueOf(target));
		}
    }

    @Override
    public void setWeight(double weight) {
    	if (weight > 0.0){
			// Locale.US keeps the decimal separator a dot, which parseDouble in getWeight reads
			// back; 62.46 is shown as "62.5".
			stepWeight.setText(String.format(Locale.US, "%.1f", weight));
    	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // weight keeps at most one decimal digit, or at most three integer digits
        if(s.length() > 0){
            // In "65.27" the dot is at 2 and 3 < 4, so the text is cut to "65.2", while "65.2"
            // passes. Without a dot, "1234" is cut to "123". setText calls this watcher again on
            // the trimmed text, which then passes unchanged, and the cursor is moved to the end.
            int index = s.toString().indexOf(".");
            if(index != -1){
                if(index + 1 < s.length() -1){
                    stepWeight.setText(s.subSequence(0, index + 2));
                    stepWeight.setSelection(stepWeight.getText().length());
                }
            }else if(s.length() > 3) {
                stepWeight.setText(s.subSequence(0, 3));
                stepWeight.setSelection(stepWeight.getText().length());
            }
        }
    }

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
    public void startLoading() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            	// Runs on the UI thread, since the presenter may start loading from a background
            	// thread.
            	showLoadingDialog();
            }
        });

    }

    @Override
    public void stopLoading() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }
    
	private void showLoadingDialog() {
		// Skips the dialog when the activity is finishing or has no window, and drops any
		// exception the dialog throws.
		if (getWindow() != null && !isFinishing()) {
			try {
				mLoadingDialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void dismissLoadingDialog() {
		if (getWindow() != null && !isFinishing()) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				try {
					mLoadingDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
}
