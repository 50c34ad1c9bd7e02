/*
 * Contract for the company-creation screen's presenter, implemented by CreateCompanyPresenter in
 * this package.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.content.Context;

public interface ICreateCompanyPresenter {
    void autoFillCorpName();

    void showCityList();

    void createCompany();

    void selectCity(int index);

    void submit(Context context);
}
