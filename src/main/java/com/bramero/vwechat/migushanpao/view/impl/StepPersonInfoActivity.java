/*
 * Edits the step user's sex, height, weight and daily step target through StepPersonInfoPresenter,
 * which reads and fills the form through the getters and setters here. Each getter parses its text
 * field and returns 0 when the text is empty or not a number. Each setter skips values that are
 * zero or negative, so the field keeps its current text. A text watcher limits the weight field's
 * length and decimals as the user types.
 */
package com.bramero.vwechat.migushanpao.view.impl;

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

import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.presenter.IStepPersonInfoPresenter;
import com.bramero.vwechat.migushanpao.presenter.impl.StepPersonInfoPresenter;
import com.bramero.vwechat.migushanpao.view.IStepPersonInfoView;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.Locale;

public class StepPersonInfoActivity extends BaseActivity implements IStepPersonInfoView, View.OnClickListener, TextWatcher {

    private EditText stepWeight, stepHeight, stepTarget;
    private RadioGroup stepSex;
    private IStepPersonInfoPresenter presenter;

    /**
     * Number of digits allowed after the decimal point in the weight field.
     */
    private final int DECIMAL_DIGITS = 1;

    public static void start(Context context) {
        Intent starter = new Intent(context, StepPersonInfoActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_person_info_layout);
        initialize();
    }

    @Override
    public int getSex() {
        // Returns 1 only when the sex_man button is checked; sex_woman or no selection gives 0.
        return stepSex.getCheckedRadioButtonId() == R.id.sex_man ? 1 : 0;
    }

    @Override
    public void setSex(int sex) {
        // 1 selects sex_man; any other value, including 0, selects sex_woman.
        stepSex.check(sex == 1 ? R.id.sex_man : R.id.sex_woman);
    }

    @Override
    public int getHeight() {
        int height = 0;
        try {
            // Empty text throws NumberFormatException too, so a blank field reads as 0.
            height = Integer.parseInt(stepHeight.getText().toString());
        } catch (NumberFormatException e) {

        }
        return height;
    }

    @Override
    public void setHeight(int height) {
        if (height > 0) {
            stepHeight.setText(String.valueOf(height));
        }
    }

    @Override
    public double getWeight() {
        double weight = 0.0;
        try {
            weight = Double.parseDouble(stepWeight.getText().toString());
        } catch (NumberFormatException e) {

        }
        return weight;
    }

    @Override
    public void setWeight(double weight) {
        if (weight > 0.0) {
            // Locale.US keeps '.' as the separator, which getWeight's parseDouble and the '.'
            // check in onTextChanged both rely on; 65.25 shows as "65.3".
            stepWeight.setText(String.format(Locale.US, "%.1f", weight));
        }
    }

    @Override
    public int getTarget() {
        int target = 0;
        try {
            target = Integer.parseInt(stepTarget.getText().toString());
        } catch (NumberFormatException e) {

        }
        return target;
    }

    @Override
    public void setTarget(int target) {
        if (target > 0) {
            stepTarget.setText(String.valueOf(target));
        }
    }

    @Override
    public void onBack() {
        finish();
    }

    private void initialize() {
        stepHeight = (EditText) findViewById(R.id.step_height);
        stepWeight = (EditText) findViewById(R.id.step_weight);
        stepTarget = (EditText) findViewById(R.id.step_target);
        stepSex = (RadioGroup) findViewById(R.id.step_sex);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.person_info));
        // Only the weight field is watched; height and target have no length limits here.
        stepWeight.addTextChangedListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        presenter = new StepPersonInfoPresenter(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                presenter.submit();
                break;
            case R.id.toolbar_left:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void toast(final String toast) {
        // The toast, loading and cancelLoading methods post their work with runOnUiThread, so
        // callers on any thread can use them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StepPersonInfoActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void loading(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void cancelLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Weight input: at most DECIMAL_DIGITS decimals, or three digits without a decimal point
        if (s.length() > 0) {
            int index = s.toString().indexOf(".");
            if (index != -1) {
                // Example: "65.37" has the dot at index 2, and 2 + 1 < 5 - 1, so the text is cut
                // to subSequence(0, 4) = "65.3".
                if (index + DECIMAL_DIGITS < s.length() - 1) {
                    // setText runs this watcher again, but the shortened text passes the check, so
                    // it stops after one extra pass.
                    stepWeight.setText(s.subSequence(0, index + DECIMAL_DIGITS + 1));
                    // setText puts the cursor back at the start, so it is moved to the end to let
                    // typing continue.
                    stepWeight.setSelection(stepWeight.getText().length());
                }
            } else {
                if (s.length() > 3) {
                    // Example: "1234" becomes "123". With a dot present this limit is not applied,
                    // so "123.4" is accepted.
                    stepWeight.setText(s.subSequence(0, 3));
                    stepWeight.setSelection(stepWeight.getText().length());
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
