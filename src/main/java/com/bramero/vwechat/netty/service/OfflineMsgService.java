/*
 * Replays the offline packets held in the application's allOfflineMsg collection. onHandleWork
 * creates the ChatManager and cache, then calls sendOfflineMessages. Each ImMessage in a packet's
 * offline list is rewrapped as its own REQUEST packet. Messages whose id is not cached go to
 * receiveMessage; cached ones only get a response sent back.
 */
package com.bramero.vwechat.netty.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.rennodor.utils.StringUtils;

/**
 * 离线消息重新处理
 * 
 */
public class OfflineMsgService extends JobIntentService {

	protected Context context = this;
	ChatManager chatManager;
	ACache cacheStore;

	public OfflineMsgService() {
	}

	public static void launch(Context context, Intent intent) {
		enqueueWork(context, OfflineMsgService.class, OfflineMsgService.class.hashCode(), intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		ConnUtil.logDebug(" OfflineMsgService...");
		chatManager = new ChatManager(context);
		cacheStore = ACache.get(context);
		sendOfflineMessages();
	}

	public void sendOfflineMessages() {

		for (CustomPacket customPacket : VWeChatApplication.getInstance().allOfflineMsg) {

			VWTProtocol.ImMessageList imMessageList = customPacket.getOfflineList();
			for (int i = 0; i < imMessageList.getImMessagesCount(); i++) {
				// 这里如果在次断线了..就不需要在发送了
				if (!LoginUtil.isWorkedUser(context)) {
					return;
				}
				VWTProtocol.ImMessage gm = imMessageList.getImMessages(i);
				// Starts from the packet's other fields, clears the file data and replaces head
				// and body. It is stored back so that getPacket and getCtx below refer to this
				// single message.
				VWTProtocol.Packet.Builder groupPackage = customPacket.getPacket().toBuilder();
				groupPackage.setFileData(ByteString.copyFromUtf8(""));
				groupPackage.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
				groupPackage.setHead(VWTProtocol.Packet.Head.ImMessage);
				groupPackage.setBody(gm.toByteString());
				customPacket.setPacket(groupPackage.build());

				// No cache entry for the message id means the message goes through receiveMessage.
				// Otherwise only a response carrying its request id is sent.
				if (StringUtils.isEmpty(cacheStore.getAsString(gm.getMsgId()))) {
					try {
						chatManager.receiveMessage(customPacket.getCtx(), customPacket.getPacket(), 2);
					} catch (InvalidProtocolBufferException e) {
						e.printStackTrace();
					}
				} else {
					ChatUtil.getInstance(context).sendResponse(customPacket.getCtx(), customPacket.getPacket(), gm.getRequestId());
				}

			}
			// A packet is removed only after all its messages were handled, followed by a
			// one-second pause; an interrupt merely ends that pause early.
			VWeChatApplication.getInstance().allOfflineMsg.remove(customPacket);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		stopSelf();

	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

}
