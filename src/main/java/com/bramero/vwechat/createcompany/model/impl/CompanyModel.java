/*
 * Submits a Company to the server on a worker thread and reports success or failure to an
 * IRequestListener on the main thread.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.createcompany.bean.Company;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICompanyModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CompanyModel implements ICompanyModel {

    private final IRequestListener requestListener;

    public CompanyModel(IRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * The blocking requestRSA call with request code "6034" runs off the main thread, and its
     * reply is handled in a Runnable posted to the main looper. An empty reply leads to onFailed
     * with a blank HttpResponse. Otherwise the text is parsed into an HttpResponse, and only
     * response code "0000" counts as success, reported with a null payload. Any other code passes
     * the parsed response to onFailed, so the caller can read its code and description.
     */
    @Override
    public void submitCompany(final Company company) {
        final Executor checkVersionExecutor = Executors.newSingleThreadExecutor();
        final Handler mHandler = new Handler(Looper.getMainLooper());
        checkVersionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = HttpUtil.getInstance().requestRSA(company, "6034");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestListener == null) return;
                        if (StringUtils.isEmpty(result)) {
                            requestListener.onFailed(new HttpResponse());
                        } else {
                            HttpResponse response = JSON.parseObject(result, HttpResponse.class);
                            if ("0000".equals(response.getResponseCode())) {
                                requestListener.onSuccess(null);
                            } else {
                                if (requestListener != null) {
                                    requestListener.onFailed(response);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
