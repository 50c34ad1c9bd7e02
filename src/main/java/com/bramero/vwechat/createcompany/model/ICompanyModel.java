package com.bramero.vwechat.createcompany.model;

import com.bramero.vwechat.createcompany.bean.Company;

/**
 * 确认企业接口
 */
public interface ICompanyModel {
    //创建企业
    void submitCompany(Company company);
}
