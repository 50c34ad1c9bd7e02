/*
 * Exposes member-level and region lists as raw lists, plus submission of a CompanyInfo;
 * implementations decide when the lists get filled.
 */
package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.managecompany.bean.CompanyInfo;

import java.util.List;

public interface IEnterpriseInfoModel {
    List getMemberLevels();
    List getRegions();

    void submitCompanyInfo(CompanyInfo companyBase);
}
