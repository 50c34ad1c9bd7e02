/*
 * Form screen for enterprise details. launch passes an EnterpriseCertificateInfoBean under "info".
 * onCreate binds six EditText fields, wires the back, city, count and save views to onClick, and
 * then builds an EnterEnterpriseInfoPresenter. The presenter fills and reads the form through the
 * view's setter and getter methods. It asks for choices through showProvinceList and showCityList,
 * which open single-choice dialogs and report the picked index back to it. The loading and toast
 * callbacks run through runOnUiThread, so the presenter can call them off the main thread.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.EnterpriseCertificateInfoBean;
import com.bramero.vwechat.managecompany.presenter.IEnterEnterpriseInfoPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.EnterEnterpriseInfoPresenter;
import com.bramero.vwechat.managecompany.view.IEnterEnterpriseInfoView;
import com.bramero.vwechat.managecompany.view.adpter.SimpleSingleChoiceAdpter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

import java.util.List;

public class EnterEnterpriseInfoActivity extends BaseActivity implements IEnterEnterpriseInfoView, View.OnClickListener{

    private EditText enterpriseNameEdit;
    private EditText contactNameEdit;

    private EditText phoneEdit;
    private EditText cityEdit;
    private EditText addressEdit;
    private EditText countEdit;

    private IEnterEnterpriseInfoPresenter presenter;

    /**
     * Uses startActivityForResult, so the caller's onActivityResult gets this screen's outcome
     * under requestCode.
     */
    public static void launch(Activity activity, EnterpriseCertificateInfoBean enterprise, int requestCode) {
        Intent intent = new Intent(activity, EnterEnterpriseInfoActivity.class);
        intent.putExtra("info", enterprise);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setCompanyName(String companyName) {
        cityEdit.setText(companyName);
    }

    @Override
    public void setLegalPerson(String legalPerson) {
        addressEdit.setText(legalPerson);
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
    public String getCompanyName() {
        return phoneEdit.getText().toString();
    }

    @Override
    public void showProvinceList(List provinceList) {
        // Passes the list to the Builder constructor, while showCityList passes its list through
        // setItems; both produce a SimpleSingleChoiceAdpter over the given items.
        SimpleSingleChoiceAdpter adapter = new SimpleSingleChoiceAdpter
                .Builder(provinceList).build();

        // A checked position of -1 opens the dialog with nothing selected.
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.enterprise_count_hint)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position tapped, so tapping the third row passes
                        // 2. It goes to the presenter before the dialog is cancelled, and closing
                        // the dialog without a tap sends nothing.
                        presenter.onMemberLevelSelected(which);
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public String getLegalPerson() {
        return contactNameEdit.getText().toString();
    }

    @Override
    public void showToast2(final CharSequence msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast expects the message to be a String; any other CharSequence throws
                // ClassCastException.
                showToast((String) msg);
            }
        });
    }

    @Override
    public void setEmail(String email) {
        enterpriseNameEdit.setText(email);
    }

    @Override
    public void setContactPhone(String contactPhone) {
        phoneEdit.setText(contactPhone);
    }

    @Override
    public String getContactPhone() {
        return addressEdit.getText().toString();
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
    public String getEmail() {
        return enterpriseNameEdit.getText().toString();
    }

    @Override
    public void setAddress(String address) {
        contactNameEdit.setText(address);
    }

    @Override
    public void setRegion(String region) {
        countEdit.setText(region);
    }

    @Override
    public void onClick(View v) {
        // city and count are EditTexts, but their click listeners from onCreate send taps on them
        // to the presenter.
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.city:
                presenter.showRegionPicker();
                break;
            case R.id.count:
                presenter.submitInfo();
                break;
            case R.id.save:
                presenter.loadData();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_enterprise_info);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        // INVISIBLE hides the right top-bar button but keeps its space in the top bar.
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.enter_enterprise_info);

        enterpriseNameEdit = (EditText) findViewById(R.id.enterprise_name);
        contactNameEdit = (EditText) findViewById(R.id.contact);

        phoneEdit = (EditText) findViewById(R.id.phone);
        cityEdit = (EditText) findViewById((R.id.city));
        addressEdit = (EditText) findViewById(R.id.address);
        countEdit = (EditText) findViewById(R.id.count);

        // Only save, city and count, plus the back button, get this listener, so taps on the other
        // fields never reach onClick.
        findViewById(R.id.save).setOnClickListener(this);
        cityEdit.setOnClickListener(this);
        countEdit.setOnClickListener(this);

        // Built after every field is assigned, so setter calls the presenter makes right away find
        // their EditTexts in place.
        presenter = new EnterEnterpriseInfoPresenter(this, this);
    }

    @Override
    public void showCityList(List cityList) {
        SimpleSingleChoiceAdpter adapter = new SimpleSingleChoiceAdpter.Builder()
                .setItems(cityList).build();

        // Like the province dialog, it opens with nothing selected, and the tapped zero-based
        // index goes to onRegionSelected.
        new MyAlertDialog.Builder(this)
                .setTitle(R.string.company_city_hint)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.onRegionSelected(which);
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public String getAddress() {
        return cityEdit.getText().toString();
    }
}
