/*
 * Sends one group request over the Netty connection and reports its reply, or a timeout, to an
 * IRequestListener. Each static request method builds a receiver that subscribes to
 * MyGroupObservable and starts a NettyRequestThread. update() hands responses to onResponse, which
 * ignores replies carrying other request ids and ends the exchange on the first matching reply or
 * on the timeout signal. release() unsubscribes and clears the listener and the thread, so later
 * calls find no listener to notify.
 */
package com.bramero.vwechat.network.observer;

import com.bramero.vwechat.netty.VWTProtocol.MyGroup;
import com.bramero.vwechat.netty.VWTProtocol.Packet.Head;
import com.bramero.vwechat.netty.VWTProtocol.RequestAction;
import com.bramero.vwechat.netty.VWTProtocol.Response;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observable.MyGroupObservable;
import com.bramero.vwechat.network.task.NettyRequestThread;

import java.util.Observable;
import java.util.Observer;

public class MyGroupReceive implements Observer {
	/**
	 * Creating the object sends the request, because the NettyRequestThread constructor starts the
	 * send-and-timeout thread; it listens for the response first, which can come at once.
	 */
	private MyGroupReceive(IRequestListener requestListener, MyGroup myGroup, byte[] fileBytes) {
        listener = requestListener;
        requestId = myGroup.getRequestId();
        MyGroupObservable.getInstance().addObserver(this);
        requestThread = new NettyRequestThread(this, Head.MyGroup, myGroup.toByteString(), fileBytes);
    }

    /**
     * Works like the MyGroup constructor but sends a RequestAction under the RequestAction head.
     * Replies are still matched by the action's request id.
     */
    private MyGroupReceive(IRequestListener requestListener, RequestAction request, byte[] fileBytes) {
        listener = requestListener;
        requestId = request.getRequestId();
        MyGroupObservable.getInstance().addObserver(this);
        requestThread = new NettyRequestThread(this, Head.RequestAction, request.toByteString(), fileBytes);
    }

    public static void request(IRequestListener requestListener, MyGroup myGroup) {
        new MyGroupReceive(requestListener, myGroup, null);
    }

    public static void requestWithBytes(IRequestListener requestListener, MyGroup myGroup, byte[] fileByte) {
        new MyGroupReceive(requestListener, myGroup, fileByte);
    }

    public static void requestAction(IRequestListener requestListener, RequestAction request) {
        new MyGroupReceive(requestListener, request, null);
    }

	private IRequestListener listener;
	private NettyRequestThread requestThread;
	private final String requestId;

	private void release() {
        MyGroupObservable.getInstance().deleteObserver(this);

        listener = null;

        if (requestThread != null) {
            requestThread.release();
            requestThread = null;
        }
    }

	/** 我的群解析 */
	protected void onResponse(Response response) {
		// A null response is the timeout signal from NettyRequestThread. It reports failure code 2
		// without checking any request id, then releases.
		if (response == null) {// 超时
			if (listener != null) listener.onFailed(2);
			release();
            return;
        }
		if (!response.getRequestId().equals(requestId)) {
			return;
		}

        // A successful reply whose content does not parse as a MyGroup is passed to onSuccess as
        // the raw Response instead.
        if (response.getResponseCode() == 0) {
            try {
				MyGroup group = MyGroup.parseFrom(response.getResponseContent());
                if (listener != null) listener.onSuccess(group);
            } catch (Exception e) {
                if (listener != null) listener.onSuccess(response);
            }
        } else {
            if (listener != null) listener.onFailed(response.getResponseCode());
        }
        release();
    }

	@Override
	public void update(Observable observable, Object obj) {
        // The timeout path in NettyRequestThread calls update(null, null), which is told apart
        // from real Response objects here. Any other object is ignored.
        if (observable == null && obj == null) {
            onResponse(null);
        } else if (obj instanceof Response) {
            onResponse((Response) obj);
        }
    }
}
