/*
 * Sends one Netty request on a new thread, then signals a timeout. The constructor starts
 * TimeThread. It sends the body alone, or with the file bytes when any are given, sleeps 60
 * seconds, and then calls observer.update(null, null). release() clears the observer, head and
 * body. After release, the thread skips sending if it has not sent yet and always skips the
 * timeout call.
 */
package com.bramero.vwechat.network.task;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.VWTProtocol.Packet.Head;
import com.bramero.vwechat.netty.connection.ChatConnection;

import java.util.Observer;

/**
 * netty请求封装：加超时定时
 */
@NotProguard
public class NettyRequestThread {
	
	private Observer observer;
	private Head head;
	private ByteString body;
	private final byte[] fileByte;
	private final int outTime;
	private TimeThread timeThread;

	public NettyRequestThread(Observer obser, Head hd, ByteString bd, byte[] fileData) {
		this(obser, hd, bd, fileData, 60);
	}

	public void release() {
		timeThread = null;
		observer = null;
		head = null;
		body = null;
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			if (head != null && body != null) {
				if (fileByte == null || fileByte.length <= 0) {
					ChatConnection.getInstance().sendRequestBody(head, body);
				} else {
					ChatConnection.getInstance().sendFileRequest(null, head, body, fileByte);
				}
			}
			try {
				Thread.sleep(outTime * 1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (observer != null) observer.update(null, null);
		}
	}

	private NettyRequestThread(Observer obser, Head hd, ByteString bd, byte[] data, int sec) {
		observer = obser;
		outTime = sec;

		body = bd;
		head = hd;
		fileByte = data;

		timeThread = new TimeThread();
		timeThread.start();
	}
}
