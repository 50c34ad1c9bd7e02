/*
 * Uploads a single file on a new background thread via HttpUtil.requestFile, using a freshly
 * initialised CompanyBase and code "2502". It then passes the response string to
 * ResponseUtils.dispatch with the submit listener. The listener is read only when the thread
 * reaches dispatch, so it must be set before then.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.CompanyBase;
import com.bramero.vwechat.managecompany.model.ISubmitDocumentsModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.ResponseUtils;
import com.bramero.vwechat.util.HttpUtil;

import java.io.File;

public class SubmitDocumentsModel implements ISubmitDocumentsModel{
    private IRequestListener submitListener;


    @Override
    public void submitDocuments(final File file) {
        // A null file returns at once, and the listener is never notified.
        if (null == file)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompanyBase bean = new CompanyBase();
                bean.init();
                String responseCode = HttpUtil.getInstance().requestFile(bean, "2502",
                        file.getName(), file.getAbsolutePath());
                ResponseUtils.dispatch(submitListener, responseCode);

            }
        }).start();
    }

    public void setSubmitListener(IRequestListener submitListener) {
        this.submitListener = submitListener;
    }
}
