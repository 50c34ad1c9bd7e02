/*
 * Presents the company-creation form: it reads the phone number, password and city list from the
 * starting Intent, validates the user, city and company name fields, and submits a Company through
 * CompanyModel. submit() only validates and passes the user name to the view's sensitive-word
 * check; the request itself is sent when createCompany() is called. On success the view is told to
 * go to login, and a -1053 failure also makes it show its no-data state.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.Company;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICompanyModel;
import com.bramero.vwechat.createcompany.model.impl.CompanyModel;
import com.bramero.vwechat.createcompany.view.ICreateCompanyView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class CreateCompanyPresenter implements ICreateCompanyPresenter {

    private final ICreateCompanyView view;
    private final ICompanyModel companyModel;
    private final IAutoLoginPresenter autoLoginPresenter;

    private final String phoneNum;
    private final String password;
    /**
     * Taken from the Intent's cities extra; it is null when that extra is absent, which selectCity
     * checks for.
     */
    private final List cities;

    // 只自动填充一次
    private boolean hasAutoFilled;

    /**
     * Both outcomes call showLoading(); failures show the server's responseDesc.
     */
    private final IRequestListener companyListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            HttpResponse response = (HttpResponse) result;
            view.showToast2(response.getResponseDesc());
            view.showLoading();
            if ("-1053".equals(response.getResponseCode())) {
                view.onNoData();
            }
        }

        @Override
        public void onSuccess(Object result) {
            view.showToast2("企业创建成功!");
            view.showLoading();
            view.gotoLogin();
        }
    };

    public CreateCompanyPresenter(ICreateCompanyView view, OnShowValidateDlg validateDlg, Intent data, Context context) {
        this.view = view;
        companyModel = new CompanyModel(companyListener);
        autoLoginPresenter = new AutoLoginPresenter(view, validateDlg, context);

        this.phoneNum = data.getStringExtra("phone_num");
        this.password = data.getStringExtra("password");
        this.cities = data.getStringArrayListExtra("cities");
    }

    @Override
    public void autoFillCorpName() {
        // Copies the user name into the company field once, and only while that field is empty;
        // after the first fill, later calls do nothing even if the user clears the field.
        String newUserName = view.getUserName();
        if (StringUtils.isEmpty(view.getCompanyName()) && !hasAutoFilled) {
            hasAutoFilled = true;
            view.setCompanyName(newUserName);
        }
    }

    @Override
    public void showCityList() {
        view.showCityChoice(cities);
    }

    @Override
    public void createCompany() {
        String newUserName = view.getUserName();
        String regionName = view.getCityName();
        String corpName = view.getCompanyName();

        Company company = new Company();
        company.setTelNum(phoneNum);
        company.setCorpName(corpName);
        company.setMemberName(newUserName);
        company.setRegionName(regionName);
        // Read from the application object, which AutoLoginPresenter fills from a -1024 login
        // response.
        company.setSessionId(VWeChatApplication.getInstance().getSessionId());
        companyModel.submitCompany(company);
    }

    @Override
    public void selectCity(int which) {
        List list = cities;
        // which must be non-negative; an index at or past the end, or a null list, leaves the city
        // unchanged.
        if (list != null && list.size() > which) {
            view.setCity((String) cities.get(which));
        }
    }

    @Override
    public void submit(Context context) {
        String newUserName = view.getUserName();
        // Fields are checked in the order user name, city, company name, stopping at the first
        // empty one with its own toast.
        if (StringUtils.isEmpty(newUserName)) {
            view.showToast2("请输入用户名");
            return;
        }

        if (StringUtils.isEmpty(view.getCityName())) {
            view.showToast2("请选择所在城市");
            return;
        }

        String corpName = view.getCompanyName();
        if (StringUtils.isEmpty(corpName)) {
            view.showToast2("请输入团队名称");
            return;
        }

        view.hideLoading();

        // Only the user name goes to the sensitive-word check here, tagged "username".
        view.checkSensitiveName(newUserName, "您注册的用户名含有敏感词，请修改后重新提交", "username");
    }
}
