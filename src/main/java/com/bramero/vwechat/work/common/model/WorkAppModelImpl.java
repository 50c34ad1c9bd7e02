/*
 * Builds request payloads for workspace app data and hands each one to RequestFactor.sendRequest
 * with a code string, so results reach the caller's IRequestListener rather than a return value.
 * The detail and label requests send a string map of ids, while the two desk requests send an
 * AppSearchBaseBean, which also carries its appType. Every call reads the member id from LoginUtil
 * at call time, so a request follows whoever is logged in when it is made.
 */
package com.bramero.vwechat.work.common.model;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.work.common.bean.AppSearchBaseBean;

import java.util.HashMap;
import java.util.Map;

public class WorkAppModelImpl implements WorkAppModel {
    @Override
    public void getApplicationDetail(String appId, IRequestListener listener) {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("userId", LoginUtil.getMemberID());
        queryParam.put("appId", appId);
        // The appId goes into the map unchecked.
        RequestFactor.sendRequest(listener, queryParam, "1905");
    }

    @Override
    public void getApplicationLabels(IRequestListener listener) {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("userId", LoginUtil.getMemberID());
        RequestFactor.sendRequest(listener, queryParam, "1908");
    }

    @Override
    public void getDeskApplications(IRequestListener listener) {
        AppSearchBaseBean bean = new AppSearchBaseBean();
        bean.setUserId(LoginUtil.getMemberID());
        RequestFactor.sendRequest(listener, bean, "1904");
    }

    @Override
    public void getDeskPreApplications(IRequestListener listener) {
        AppSearchBaseBean bean = new AppSearchBaseBean();
        bean.setUserId(LoginUtil.getMemberID());
        RequestFactor.sendRequest(listener, bean, "1911");
    }

}
