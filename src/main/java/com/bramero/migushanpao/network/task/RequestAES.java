/*
 * Runs one request per instance on a fresh thread: the constructor stores its arguments and starts
 * it, and the thread hands HttpUtil's reply to ResponseUtils.doResponseAES, so callbacks arrive on
 * that thread.
 */
package com.bramero.migushanpao.network.task;

import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.network.utils.HttpUtil;

/**
 * AES方式的线程调用
 */
class RequestAES {

    private IRequestListener listener;
    private Object request;
    private String function;

    RequestAES(IRequestListener listener, Object request, String functionID) {
        this.listener = listener;
        this.request = request;
        this.function = functionID;

        new NetThread().start();
    }

    private class NetThread extends Thread {
        @Override
        public void run() {
            String returnStr = HttpUtil.getInstance().requestAES(request, function);
            ResponseUtils.doResponseAES(listener, returnStr);
        }
    }

}
