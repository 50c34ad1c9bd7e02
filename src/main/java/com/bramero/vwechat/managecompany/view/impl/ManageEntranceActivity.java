/*
 * Management screen for a team's departments and members. onCreate inflates enterprise_manage,
 * sends every button to onClick and sets up a list backed by DeptPersonAdpter. It then creates a
 * ManageEntrancePresenter bound to the navigation view. From then on the presenter drives the
 * screen through IManageEntranceView callbacks such as showEntranceList, showEmptyState and
 * refreshEntrance. Button clicks, list taps and activity results are all forwarded to the
 * presenter, except the more button, which opens ManageSetActivity, and the invite entry, which
 * opens ShareInfoActivity.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IManageEntrancePresenter;
import com.bramero.vwechat.managecompany.presenter.impl.ManageEntrancePresenter;
import com.bramero.vwechat.managecompany.view.IManageEntranceView;
import com.bramero.vwechat.managecompany.view.adpter.DeptPersonAdpter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;

import java.util.List;

public class ManageEntranceActivity extends BaseActivity implements IManageEntranceView,
        View.OnClickListener,AdapterView.OnItemClickListener {

    private View certificationButton;

    private DeptPersonAdpter deptAdapter;

    private IManageEntrancePresenter presenter;

    /**
     * No new-task flag is added, so callers pass an Activity context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageEntranceActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.enterprise_manage);

        certificationButton = findViewById(R.id.certification);
        certificationButton.setOnClickListener(this);

        findViewById(R.id.add_worker).setOnClickListener(this);
        findViewById(R.id.add_sub_dept).setOnClickListener(this);
        findViewById(R.id.set_dept).setOnClickListener(this);
        findViewById(R.id.yqcy).setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(getString(R.string.more));
        // Invisible views receive no touches, so the ll_upadte_tv branch in onClick only runs
        // while this view is shown.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.manage_dept_worker);

        deptAdapter = new DeptPersonAdpter();
        ListView addressList = (ListView) findViewById(R.id.address_list);
        addressList.setAdapter(deptAdapter);
        addressList.setOnItemClickListener(this);

        // Kept as the concrete type first because bindNavigation is called on it before it is
        // stored under the interface type.
        ManageEntrancePresenter presenter = new ManageEntrancePresenter(this, this);
        presenter.bindNavigation((AddressNavigationView) findViewById(R.id.navigate));
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the presenter after the base class has handled it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showEmptyState() {
        certificationButton.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast2(CharSequence toast) {
        // The cast requires callers to pass a String; any other CharSequence throws
        // ClassCastException.
        showToast((String) toast);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showEntranceList(List list) {
        // Replaces the list's items with whatever the presenter sends.
        deptAdapter.setItems(list);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_worker:
                presenter.deleteDept(null);
                break;
            case R.id.add_sub_dept:
                presenter.editDept(null);
                break;
            case R.id.set_dept:
                presenter.addDept(null);
                break;
            case R.id.certification:
                presenter.loadEntrance();
                break;
            case R.id.ll_upadte_tv:
                // Started through the ctx field inherited from BaseActivity.
                Intent setIntent = new Intent(ctx, ManageSetActivity.class);
                ctx.startActivity(setIntent);
                break;
            case R.id.yqcy:
                Intent yqcy = new Intent(this, ShareInfoActivity.class);
                startActivity(yqcy);
                break;
            case R.id.a_topbar_left_btn:
                presenter.loadDepts();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is cast to BaseContactBean, so every item in deptAdapter must be of that
        // type.
        presenter.removeDept((BaseContactBean) parent.getItemAtPosition(position));
    }

    @Override
    public void refreshEntrance() {
        certificationButton.setVisibility(View.GONE);
    }
}
