/*
 * Screen for entering a new sub-department under a given parent department. launch puts the parent
 * bean in the Intent under "dept" and starts the screen for a result. onCreate reuses the
 * dept_setting layout with some of its controls hidden, wires the clicks, and then builds an
 * AddSubDeptPresenter. The presenter reads the typed name through getSubDeptName and writes the
 * parent's name through setSubDeptName, and activity results are passed on to it. The loading and
 * toast callbacks post their work through runOnUiThread, so the presenter can call them from any
 * thread.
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
import com.bramero.vwechat.managecompany.presenter.IAddSubDeptPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.AddSubDeptPresenter;
import com.bramero.vwechat.managecompany.view.IAddSubDeptView;
import com.bramero.vwechat.ui.BaseActivity;

public class AddSubDeptActivity extends BaseActivity implements IAddSubDeptView, View.OnClickListener{

    private EditText nameEdit;
    private TextView superNameView;

    private IAddSubDeptPresenter presenter;

    /**
     * Uses startActivityForResult, so the caller's onActivityResult receives this screen's
     * outcome, matched by requestCode.
     */
    public static void launch(Activity activity, BaseContactBean superDept, int requestCode) {
        Intent intent = new Intent(activity, AddSubDeptActivity.class);
        intent.putExtra("dept", superDept);
        activity.startActivityForResult(intent, requestCode);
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
    public void showToast2(final CharSequence msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast expects the message to be a String; any other CharSequence, such as a
                // Spanned, throws ClassCastException here.
                showToast((String) msg);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first, and then the presenter gets it. presenter is
        // assigned only in onCreate, so this depends on onCreate having run.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.dept_super_name:
                presenter.submitDept();
                break;
            case R.id.ll_upadte_tv:
                presenter.cancelDept();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_setting);

        // The shared layout's commit button and opt_bg view are removed from this screen, and its
        // right top-bar button is relabelled to the finish text.
        findViewById(R.id.commit_Btn).setVisibility(View.GONE);
        findViewById(R.id.opt_bg).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.add_sub_dept);

        nameEdit = (EditText) findViewById(R.id.dept_name);
        superNameView = (TextView )findViewById(R.id.dept_super_name);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        superNameView.setOnClickListener(this);

        // Built last, after every view field is assigned and every listener is set, so any view
        // call the presenter makes from its constructor finds nameEdit and superNameView ready.
        presenter = new AddSubDeptPresenter(this, this);
    }

    @Override
    public void setSubDeptName(String subDeptName) {
        superNameView.setText(subDeptName);
    }

    @Override
    public String getSubDeptName() {
        // Returns the typed text untrimmed; an empty field gives an empty string.
        return nameEdit.getText().toString();
    }
}
