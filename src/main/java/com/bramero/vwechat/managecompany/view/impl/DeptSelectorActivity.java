/*
 * Screen for picking a department. launch passes a parent department id under "dept". onCreate
 * attaches a DeptSelectorAdpter to the list and builds a DeptSelectorPresenter bound to the
 * navigation view. The presenter sends department lists back through showEntranceList, which
 * replaces the adapter's contents. The adapter is given the same presenter object.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.DeptSelectorPresenter;
import com.bramero.vwechat.managecompany.view.IDeptSelectorView;
import com.bramero.vwechat.managecompany.view.adpter.DeptSelectorAdpter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;

import java.util.List;

public class DeptSelectorActivity extends BaseActivity implements IDeptSelectorView, View.OnClickListener{

    private DeptSelectorAdpter adapter;
    private IDeptSelectorPresenter presenter;

    /**
     * The parent arrives as a String id, while the other launchers here pass beans. The caller's
     * onActivityResult receives the outcome under requestCode.
     */
    public static void launch(Activity activity, String superDeptId, int requestCode) {
        Intent intent = new Intent(activity, DeptSelectorActivity.class);
        intent.putExtra("dept", superDeptId);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showEntranceList(List contacts) {
        // Each call replaces the adapter's whole list with the one the presenter delivers.
        adapter.setDeptList(contacts);
    }

    @Override
    public void refreshEntrance() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showToast2(CharSequence msg) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onBackPressed() {
        presenter.loadDepts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                // The top-bar back button goes through onBackPressed, so it and the system back
                // key run the same code.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_selector);

        // INVISIBLE hides the right top-bar button but keeps the space it takes up.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.dept_select);

        ListView deptList = (ListView) findViewById(R.id.dept_list);
        // The adapter exists before the presenter is built, so showEntranceList always has a
        // target.
        deptList.setAdapter((adapter = new DeptSelectorAdpter()));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

        DeptSelectorPresenter p = new DeptSelectorPresenter(this, this);
        // bindNavigation exists on the concrete DeptSelectorPresenter, so it is called before the
        // object is stored in the interface-typed field.
        p.bindNavigation((AddressNavigationView) findViewById(R.id.navigate));

        presenter = p;
        adapter.setPresenter(p);
    }
}
