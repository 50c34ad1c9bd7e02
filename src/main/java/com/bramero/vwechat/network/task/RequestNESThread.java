/*
 * Sends one request on a background thread that the constructor starts: HttpUtil.requestNormal
 * gets the reply string, and ResponseUtils.doResponseNES receives it with the listener on that
 * same thread.
 */
package com.bramero.vwechat.network.task;

import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.managecompany.utils.ResponseUtils;
import com.bramero.vwechat.util.HttpUtil;

public class RequestNESThread {

    private String function;

    private IBusinessListener listener;

    private Object request;

    public RequestNESThread(IBusinessListener listener, Object request, String function) {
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
            String result = HttpUtil.getInstance().requestNormal(request, function);
            ResponseUtils.doResponseNES(listener, result);
        }
    }
}
