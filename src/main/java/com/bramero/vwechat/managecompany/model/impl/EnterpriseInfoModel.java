/*
 * Holds the data for the enterprise info form, filled from an Intent and read back by callers.
 * loadFromIntent parses the Parcelable "info" extra: JSON strings become a CompanyInfo, a list of
 * region strings and a MemberLevelBean list. The getters return whatever loadFromIntent left,
 * which is null for any field it never set, so it must run first. submitCompanyInfo sends a
 * CompanyInfo through RequestFactor with the listener from setListener.
 */
package com.bramero.vwechat.managecompany.model.impl;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.managecompany.bean.CompanyInfo;
import com.bramero.vwechat.managecompany.bean.EnterpriseCertificateInfoBean;
import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseInfoModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseInfoModel implements IEnterpriseInfoModel{
    private IRequestListener listener;
    private List memberLevelList;
    private List regionList;
    private CompanyInfo companyInfo;


    @Override
    public List getMemberLevels() {
        return memberLevelList;
    }

    @Override
    public List getRegions() {
        return regionList;
    }

    @Override
    public void submitCompanyInfo(CompanyInfo companyBase) {
        RequestFactor.sendRequest(listener, companyBase, "2501");
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    /**
     * A missing extra leaves every field untouched. Any exception, including malformed JSON, is
     * caught and printed, so fields parsed before the failure keep their new values while later
     * ones keep their old ones.
     */
    public void loadFromIntent(Intent intent) {
        try {
            EnterpriseCertificateInfoBean info = intent.getParcelableExtra("info");
            if (null != info) {// 加载进来
                String corpPrefectInfo = info.getCorpPrefectInfo();
                if (StringUtils.isNotEmpty(corpPrefectInfo)) {
                    companyInfo = JSON.parseObject(corpPrefectInfo, CompanyInfo.class);
                }

                // An empty region string leaves regionList as it was, which may still be null.
                if (StringUtils.isNotEmpty(info.getRegionInfo()))
                    regionList = JSON.parseArray(info.getRegionInfo(), String.class);
                // 企业人员规模
                String memberLevelStr = info.getMemberLevel();
                // Unlike regions, an empty member-level string does not leave the list unset: a
                // single default level with id "1" is supplied instead.
                if (StringUtils.isNotEmpty(memberLevelStr)) {
                    memberLevelList = JSON.parseArray(memberLevelStr, MemberLevelBean.class);
                } else {
                    memberLevelList = new ArrayList();
                    MemberLevelBean bean = new MemberLevelBean();
                    bean.setId("1");
                    bean.setDesc("1-50人");
                    memberLevelList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(IRequestListener l) {
        listener = l;
    }
}
