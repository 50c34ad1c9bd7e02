/*
 * Enterprise info form contract: load data, submit, pick a member level or region by list
 * position, and open the region picker.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface IEnterEnterpriseInfoPresenter {
    void loadData();
    void submitInfo();

    void onMemberLevelSelected(int position);

    void showRegionPicker();
    void onRegionSelected(int position);
}
