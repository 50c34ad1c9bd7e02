/*
 * A form for setting a department's name and parent department. start launches it for a result,
 * with the chosen BaseContactBean under the extra "dept". onCreate wires the buttons and creates
 * SetDeptPresenter. The presenter reads the name through getDeptName, writes through setDeptName
 * and showDeptError, and receives this activity's results. Toast and loading callbacks are moved
 * onto the UI thread; setDeptName and showDeptError are not.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.ISetDeptPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.SetDeptPresenter;
import com.bramero.vwechat.managecompany.view.ISetDeptView;
import com.bramero.vwechat.ui.BaseActivity;

public class SetDeptActivity extends BaseActivity implements ISetDeptView, View.OnClickListener {

    private EditText deptNameInput;

    private TextView superDeptView;

    private ISetDeptPresenter presenter;

    /**
     * putExtra accepts the bean only because BaseContactBean is Serializable or Parcelable.
     */
    public static void start(Activity activity, BaseContactBean contact, int requestCode) {
        Intent intent = new Intent(activity, SetDeptActivity.class);
        intent.putExtra("dept", contact);
        // The caller gets requestCode back in its own onActivityResult when this screen finishes.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_setting);

        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.set_dept);
        deptNameInput = (EditText) findViewById(R.id.dept_name);
        superDeptView = (TextView) findViewById(R.id.dept_super_name);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.commit_Btn).setOnClickListener(this);
        findViewById(R.id.clear_user_name).setOnClickListener(this);

        // Created after every view is looked up and listener registered, so the presenter can use
        // the view straight away.
        presenter = new SetDeptPresenter(this, this);
    }

    @Override
    public void showLoading() {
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
    public void setDeptName(final String name) {
        // Not wrapped in runOnUiThread, unlike the toast and loading calls, so it has to be called
        // on the UI thread.
        superDeptView.setText(name);
    }


    @Override
    public String getDeptName() {
        return deptNameInput.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens this one launches are passed to the presenter after the base class
        // has handled them.
        presenter.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_upadte_tv:
                presenter.loadDeptList();
                break;
            case R.id.commit_Btn:
                presenter.saveDept();
                break;
            case R.id.clear_user_name:
                // Passing an empty string through showDeptError empties the name input.
                showDeptError("");
                break;
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.dept_super_name:
                presenter.selectParentDept();
                break;
        }
    }

    @Override
    public void showDeptError(String error) {
        // Writes the message into the name input itself, replacing whatever the user typed.
        deptNameInput.setText(error);
    }

}
