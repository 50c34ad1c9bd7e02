/*
 * Follows the same flow as the normal request runner, but the background thread calls
 * HttpUtil.requestAES and passes the reply to ResponseUtils.doResponseAES.
 */
package com.bramero.vwechat.network.task;

import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.managecompany.utils.ResponseUtils;
import com.bramero.vwechat.util.HttpUtil;

public class RequestThread {

    private String function;

    private IBusinessListener listener;

    private Object request;

    public RequestThread(IBusinessListener listener, Object request, String function) {
        this.listener = listener;
        this.request = request;
        this.function = function;

        // The fields are assigned first because the thread reads them as soon as it starts.
        NetThread thread = new NetThread();
        thread.start();
    }

    private class NetThread extends Thread {
        @Override
        public void run() {
            String result = HttpUtil.getInstance().requestAES(request, function);
            ResponseUtils.doResponseAES(listener, result);
        }
    }
}
