/*
 * Abstract base for the add-worker form. onCreate inflates company_add_worker, initViews looks up
 * the fields, and bindListeners wires the clicks and the name watcher before asking the subclass
 * for its presenter through createPresenter. The presenter talks back through IManageWorkerView.
 * Most setters, toasts and loading calls are wrapped in runOnUiThread, so they can be called from
 * a background thread. Clicks that the base switch does not handle are passed to the subclass's
 * onOtherClick.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.IManageWorkerPresenter;
import com.bramero.vwechat.managecompany.view.IManageWorkerView;
import com.bramero.vwechat.ui.BaseActivity;

public abstract class ManageWorkerActivity extends BaseActivity implements IManageWorkerView, View.OnClickListener, TextWatcher {

    /**
     * Package-private, unlike the other inputs, so subclasses in this package can read it
     * directly.
     */
    EditText phoneInput;

    private EditText userNameInput;

    private EditText jobInput;

    private TextView deptView;

    private View clearUserNameButton;

    /**
     * Null until bindListeners has run createPresenter, so subclasses cannot use it earlier in
     * onCreate.
     */
    IManageWorkerPresenter presenter;

    /**
     * Subclasses that override this need to call it, because bindListeners dereferences deptView
     * and clearUserNameButton.
     */
    protected void initViews() {
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.add_worker);
        userNameInput = (EditText) findViewById(R.id.user_name);
        phoneInput = (EditText) findViewById(R.id.phone_num);
        jobInput = (EditText) findViewById(R.id.job);
        deptView = (TextView) findViewById(R.id.dept);
        clearUserNameButton = findViewById(R.id.clear_user_name);
    }


    private void bindListeners() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.corp_contacts).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        deptView.setOnClickListener(this);
        clearUserNameButton.setOnClickListener(this);
        userNameInput.addTextChangedListener(this);
        // Created last, after every view and listener is in place, so the presenter can use the
        // view from its constructor.
        presenter = createPresenter();
    }

    protected abstract IManageWorkerPresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_add_worker);
        // initViews has to run before bindListeners, which registers listeners on the fields it
        // sets.
        initViews();
        bindListeners();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showLoading() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public String getWorkerPhone() {
        return userNameInput.getText().toString();
    }

    @Override
    public String getWorkerName() {
        return jobInput.getText().toString();
    }

    @Override
    public String getWorkerDept() {
        return phoneInput.getText().toString();
    }

    @Override
    public void setWorkerPhone(final String phone) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                phoneInput.setText(phone);
            }

        });
    }

    @Override
    public void setWorkerName(final String userName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                userNameInput.setText(userName);
            }
        });
    }

    @Override
    public void setWorkerDept(final String dept) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                jobInput.setText(dept);
            }
        });
    }


    @Override
    public void showToast2(final CharSequence toast) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast((String) toast);
            }
        });
    }

    public void showClearButton() {
        // Driven by afterTextChanged on the user name input.
        clearUserNameButton.setVisibility(View.VISIBLE);
    }

    public void hideClearButton() {
        // INVISIBLE keeps the button's space, so the input row does not shift as the button
        // toggles.
        clearUserNameButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showWorkerError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deptView.setText(message);
            }
        });
    }

    /**
     * Receives every clicked id the base switch does not handle, such as corp_contacts, save and
     * ll_upadte_tv.
     */
    protected abstract void onOtherClick(int id);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_user_name:
                presenter.loadWorkers();
                break;
            case R.id.a_topbar_left_btn:
                clearInputs();
                break;
            case R.id.dept:
                presenter.onBack();
                break;
            default:
                onOtherClick(v.getId());
                break;
        }
    }

    @Override
    public void clearInputs() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing "a" gives length 1 and shows the clear button; deleting back to empty hides it.
        if (s != null && s.length() > 0) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }
}
