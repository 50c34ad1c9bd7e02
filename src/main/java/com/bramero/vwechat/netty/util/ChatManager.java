/*
 * Turns incoming protocol messages and group events into stored chat rows and conversation list
 * entries, then raises notifications and UI broadcasts. receiveMessage parses a packet body,
 * compares its sequence with the cached last one to request gaps, gets or builds the list entry
 * through buildChatListInfo, fills a ChatEntity by message type and saves it; only a positive
 * insert id then updates the list, advances the sequence, notifies and acknowledges.
 * handleGroupMessage and the send*Message helpers write synthetic event lines into group
 * conversations and finish with broadcastRefresh. State kept between calls lives in the ACache
 * (sequences, mute and check flags, activation and remind markers) and in the remindMe field,
 * which receiveMessage sets before notifyIfNeeded reaches showNotification.
 */
package com.bramero.vwechat.netty.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.chatgroup.common.model.GroupSyncModel;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.sharepre.GroupSharedPre;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.ChatOp;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 处理所有接受的消息
 */
public class ChatManager {
	private final Context context;
	/**
	 * Key-value store used across calls: per-account "_sequence" numbers, per-list mute and
	 * "check" flags, group "Active" markers, remind flags and least-organization markers.
	 */
	private final ACache cache;
	private final MessageManager messageManager;
	private final GroupSharedPre groupSharedPre;
	private final MsgRelatedSharedPre msgRelatedSharedPre;
	private final WeixinService weixinService;
	/**
	 * Written by receiveMessage for each message that gets past buildChatListInfo and read later
	 * in the same call by showNotification to choose the @-mention title, so it only describes the
	 * message currently being processed.
	 */
	private boolean remindMe;

	public ChatManager(Context context) {
		this.context = context;
		cache = ACache.get(context);
		messageManager = MessageManager.getInstance(context);
		groupSharedPre = new GroupSharedPre(context);
		msgRelatedSharedPre = new MsgRelatedSharedPre(context);
		weixinService = new WeixinService();
	}

	/**
	 * Writes the group's no-actives text as one detail line in the group conversation. For
	 * least-organization groups it first stores a "true" flag keyed by group id plus member id,
	 * which handleGroupMessage checks so such a group's detail line is written once per member.
	 * The sender falls back to the creator id when from is empty.
	 */
	private void saveGroupDetail(VWTProtocol.MyGroup group) {
		// This local instance is obtained from the application context and shadows the field for
		// the rest of the method.
		MessageManager messageManager = MessageManager.getInstance(VWeChatApplication.getApplication());
		if (group.getIsLeastOrganization()) {
			cache.put(group.getGroupId() + LoginUtil.getMemberID(), "true");
		}
		String from = group.getFrom();
		if (StringUtils.isEmpty(from)) {
			from = group.getCreateUserId();
		}
		ChatEntity chatEntity = createChatEntity(String.valueOf(group.getServerTime()), from);
		chatEntity.setNameId(from);
		chatEntity.setLoginNum(group.getToRoleId());
		String listId = IMGroupUtil.encodeGroupId(group.getGroupId());
		chatEntity.setListId(listId);
		try {
			chatEntity.setContent(group.getNoActives());
			// Replaces the portrait code that createChatEntity set before the row is saved.
			chatEntity.setProtrait(18);
			messageManager.saveDetailInfos(chatEntity);
		} catch (Exception e) {
			// A failed save is only logged; the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Sets the text of a group dissolve/exit line from the numeric from field. A from that doesn't
	 * parse stays 0, giving the default text from groupStatusText and keeping the name set by
	 * createChatEntity. Example: from "-3009" gives "退出群组，群组解散" with the operation members' names
	 * joined by "、"; "-3010" names the creator; any other non-zero code clears the name.
	 */
	private void fillGroupContent(ChatEntity chatEntity, VWTProtocol.MyGroup group) {
		int from = 0;
		try {
			from = Integer.valueOf(group.getFrom());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		chatEntity.setContent(groupStatusText(from));
		if (from != 0) {
			if (from == -3009) {
				chatEntity.setName(getMemberNames(group.getOperationMembers().split(",")));
				chatEntity.setNameId(group.getOperationMembers());
			} else if (from == -3010) {
				chatEntity.setNameId(group.getCreateUserId());
				chatEntity.setName(getDisplayName(group.getCreateUserId(), ""));
			} else {
				chatEntity.setName("");
			}
		}
		// Least-organization groups always show the fixed admin label as sender, overriding
		// whichever branch ran above.
		if (group.getIsLeastOrganization()) {
			chatEntity.setName("管理员");
			chatEntity.setNameId(group.getCreateUserId());
		}
	}

	/**
	 * Builds the base row for synthetic group lines: random UUID, the given time as both chat and
	 * display time, incoming and state "true". The sender name comes from getDisplayName, so an
	 * unknown or empty id yields "佚名"; callers then set content, loginNum and listId.
	 */
	private ChatEntity createChatEntity(String time,String fromId) {
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setProtrait(8);
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatEntity.setChatTime(String.valueOf(time));
		chatEntity.setTvInfoTime(String.valueOf(time));
		chatEntity.setNameId(fromId);
		chatEntity.setName(getDisplayName(fromId,""));
		chatEntity.setIsComeMsg("true");
		chatEntity.setState("true");
		chatEntity.setReserve1("200");
		chatEntity.setReserve3("0");
		return chatEntity;
	}

	/**
	 * Same base row as createChatEntity, but with a fixed system label as the name instead of a
	 * contact lookup.
	 */
	private ChatEntity createSystemEntity(String time,String fromId) {
		ChatEntity chatEntity = new ChatEntity();
		chatEntity.setProtrait(8);
		chatEntity.setUuid(UUID.randomUUID().toString());
		chatEntity.setChatTime(String.valueOf(time));
		chatEntity.setTvInfoTime(String.valueOf(time));
		chatEntity.setNameId(fromId);
		chatEntity.setName("系统消息：");
		chatEntity.setIsComeMsg("true");
		chatEntity.setState("true");
		chatEntity.setReserve1("200");
		chatEntity.setReserve3("0");
		return chatEntity;
	}

	/**
	 * Posts a notification for one list unless the cache key TASK_IS_SOUND plus listId holds
	 * exactly "true". The title is the @-mention form when remindMe is set, otherwise the generic
	 * new-message title. If the class lookup throws, nothing is posted.
	 */
	private void showNotification(String loginNum, String Name, String content, String listId) {
		Class notifyClass;
		try {
			notifyClass = Class.forName("com.bramero.vwechat.LoginActivity");

			String isSound = cache.getAsString(Constant.TASK_IS_SOUND + listId);
			// 已设置为不通知
			if (isSound != null && !"".equals(isSound) && isSound.equals("true")) {
				return;
			}
			if (remindMe) {
				sendNotify(R.drawable.icon_v, Name + "在群聊中@了你", content, notifyClass, listId, loginNum);
			} else {
				sendNotify(R.drawable.icon_v, "收到新短消息", content, notifyClass, listId, loginNum);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps a numeric status to display text: -3007 and -3008 share one text, -3009 has its own,
	 * and every other value, 0 included, gets the default.
	 */
	public static String groupStatusText(int value) {
		switch (value) {
		case -3009:
			return "退出群组，群组解散";
		case -3007:
		case -3008:
			return "管理员已更新群成员，群组已解散";
		default:
			return "已解散群组";
		}
	}

	/**
	 * 生成 left 与 right 之间（不含两端）的数字，以逗号分隔，如 2,6 --> 3,4,5
	 */
	private String rangeIds(long left, long right) {
		// Builds the list by appending "i," for each value strictly between the bounds; for left
		// 2, right 6 the loop adds 3, 4 and 5.
		String str = "";
		for (long i = left + 1; i < right; i++) {
			str += i + ",";
		}

		// Drops the single trailing comma ("3,4,5," to "3,4,5"); when right is at most left + 1
		// the loop never runs and "" is returned.
		if (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * Resolves fileName inside the account's ".voice" directory and throws IOException when its
	 * canonical path does not lie under that directory, e.g. for "../a.amr". Type 3 callers treat
	 * the throw as failure and return without saving; type 8 callers ignore it and keep going.
	 */
	private File voiceFile(String loginNum, String fileName) throws IOException {
		File dir = new File(Constant.filePath(loginNum) + ".voice/");
		File file = new File(dir, fileName);
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return file;
	}

	/**
	 * Looks up names for the ids and swaps the comma separators for "、"; any exception from the
	 * lookup gives "".
	 */
	private String getMemberNames(String[] colleageIds) {
		try {
			return new WeixinService().getMemberNameStrsAll(colleageIds).replace(",", "、");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the list entry a received message belongs to, or null to mean "acknowledge but don't
	 * store". Single chats (target type 1) always get a fresh or existing entry keyed by the
	 * sender's session key. Task and group messages parse the embedded TaskGroup JSON and return
	 * null when the member string is null on a new entry or empty on an existing one; a new
	 * non-group entry whose members don't contain loginNum also yields null after its stored list
	 * row is deleted.
	 */
	private ChatListInfo buildChatListInfo(VWTProtocol.ImMessage message, String loginNum) {
		ChatListInfo resultBean = null;
		if (1 == message.getTargetType()) {
			String listId = IMUtil.toSessionKey(message.getFrom());
			ChatListInfo info = messageManager.getListInfoByListId(listId, loginNum);
			if (info == null) {
				info = new ChatListInfo();
				info.setIsDel("false");
				info.setListID(listId);
				info.setSenderId(message.getFrom());
				info.setSenderName(message.getUserName());
				info.setLastTime("" + message.getServerTime());
				// With no account number the owner falls back to the list id minus its first
				// character.
				if(StringUtils.isEmpty(loginNum)){
					loginNum = listId.substring(1, listId.length());
				}
				info.setLoginNum(loginNum);
				info.setReserve1(message.getFrom());
				info.setReserve2(info.getLoginNum());
				info.setReserve3(message.getServerTime() + "");
				info.setType("1");
				info.setIsType("1");
				info.setIsRead("0");
				info.setAdd(true);
			} else {
				info.setSenderName(message.getUserName());
				info.setLoginNum(loginNum);
				info.setIsDel("false");
				info.setAdd(false);
			}

			return info;
		}
		// Backslashes are stripped from the embedded JSON before parsing; a parse failure
		// propagates to receiveMessage.
		TaskGroup group = JSON.parseObject(message.getTaskGroup().toStringUtf8().replace("\\", ""), TaskGroup.class);
		String groupListId = String.valueOf(group.getTaskId());
		// Group chats (target type 3) use the encoded group id and sync the group's details before
		// the list lookup.
		if (3 == message.getTargetType()) {// 处理群聊
			groupListId = IMGroupUtil.encodeGroupId(group.getTaskId());
			GroupSyncModel.syncGroup(group, loginNum, message.getServerTime());
		}

		ChatListInfo tempInfo = messageManager.getListInfoByListId(groupListId, loginNum);

		// The cached "<taskId>Active" marker makes the invite event line be written at most once
		// per task id. Members exclude the creator's number, with doubled commas collapsed, and
		// the line is stamped one less than the message's server time, placing it earlier in time
		// order.
		if (group.isFirstActive() && StringUtils.isEmpty(cache.getAsString(group.getTaskId() + "Active"))) {
			cache.put(group.getTaskId() + "Active", "true");
			String members = group.getTaskMembers().replace(group.getCreateUserTel(), "").replace(",,", ",");
			sendGroupEventMessage(4, group.getTaskId() + "", group.getCreateUserTel(), members,
					(message.getServerTime() - 1) + "", loginNum);
		}
		if (tempInfo == null) {
			ChatListInfo info = new ChatListInfo();
			info.setIsDel("false");
			info.setListID(groupListId);
			info.setSenderId(group.getTaskName());
			info.setSenderName(group.getTaskName());
			info.setLastTime("" + message.getServerTime());
			info.setLoginNum(loginNum);
			if (!StringUtils.isEmpty(group.getTaskMembers())) {
				info.setReserve1(group.getTaskMembers());
			}
			info.setReserve2(group.getCreateUserTel());
			info.setReserve3(message.getServerTime() + "");
			if (3 == message.getTargetType()) {
				info.setBkField(group.getAvatar());
			}
			info.setType(String.valueOf(message.getTargetType()));
			info.setIsType("1");
			info.setIsRead("0");
			if (group.getTaskMembers() == null)
				return null;
			// Group chats are always kept; task lists are kept only when the member string
			// contains loginNum.
			if (group.getTaskMembers().contains(loginNum) || 3 == message.getTargetType()) {
				info.setAdd(true);
				resultBean = info;
			} else {
				messageManager.deleteInfoByList(groupListId, loginNum);
			}
		} else {
			if (StringUtils.isEmpty(group.getTaskMembers())) {
				return null;
			}

			// The stored per-list timestamp guards against older messages overwriting newer group
			// details. Example: stored 1000 and message 900 keep the stored name and members;
			// message 1100 rewrites them and saves 1100. A stored 0 always counts as no record.
			long currentTime = groupSharedPre.getGroup(groupListId);
			if (currentTime != 0 && currentTime >= message.getServerTime()) {
				tempInfo.setIsDel("false");
				tempInfo.setLoginNum(loginNum);
				tempInfo.setAdd(false);
				resultBean = tempInfo;
			} else {
				groupSharedPre.saveGroup(groupListId, message.getServerTime());
				tempInfo.setSenderId(group.getTaskName());
				tempInfo.setSenderName(group.getTaskName());
				tempInfo.setLastTime(message.getServerTime() + "");
				tempInfo.setReserve1(group.getTaskMembers());
				tempInfo.setReserve2(group.getCreateUserTel());
				if (3 == message.getTargetType()) {
					tempInfo.setBkField(group.getAvatar());
				}
				tempInfo.setSenderName(group.getTaskName());
				tempInfo.setLoginNum(loginNum);
				tempInfo.setIsDel("false");
				tempInfo.setAdd(false);
				resultBean = tempInfo;
			}
		}
		return resultBean;
	}

	/**
	 * Delegates posting to NotifyMessageHandler with the icon, title, text, listId and loginNum.
	 */
	private void sendNotify(int iconId, String contentTitle, String contentText, Class GoalClass, String listId,
							String loginNum) {
		NotifyMessageHandler.getInstance().postNotification(iconId, contentTitle, contentText, listId, loginNum);
	}

	/**
	 * Prefers the name supplied in the message; otherwise looks the id up through WeixinService
	 * and falls back to "佚名" when that returns empty.
	 */
	private String getDisplayName(String memberID, String userName) {
		String name = "";
		if (StringUtils.isEmpty(userName)) {
			name = new WeixinService().getWeixinMenberNameByID(memberID, context);
			if (StringUtils.isEmpty(name)) {
				name = "佚名";
			}
		} else {
			name = userName;
		}
		return name;
	}

	/**
	 * Upserts one conversation list entry for each group in the sync list, with the group's "to"
	 * field as the owner. Groups of type 3 use the encoded group id and the rest use the raw task
	 * id; new entries are stored with type "2". After the loop the handler always gets a message
	 * with what 99 and arg1 10, even for an empty list.
	 */
	public void syncGroupList(VWTProtocol.ImGroupList list, Handler handler) {
		int size = list.getTaskGroupsCount();
		for (int i = 0; i < size; i++) {
			VWTProtocol.TaskGroup singleGroup = list.getTaskGroups(i);
			String loginNum = singleGroup.getTo();
			String groupListId = singleGroup.getType() == 3?IMGroupUtil.encodeGroupId(singleGroup.getTaskId()):String.valueOf(singleGroup.getTaskId());
			ChatListInfo info = messageManager.getListInfoByListId(groupListId, loginNum);
			if(info !=null ){
				info.setIsDel("false");
				info.setLoginNum(loginNum);
				info.setSenderId(singleGroup.getTaskName());
				info.setSenderName(singleGroup.getTaskName());
				info.setReserve1(singleGroup.getTaskMembers());
				info.setReserve2(singleGroup.getCreateUserTel());
				messageManager.updateListInfoNameById(info);
			}else{
				info = new ChatListInfo();
				info.setIsDel("false");
				info.setListID(groupListId);
				info.setSenderId(singleGroup.getTaskName());
				info.setSenderName(singleGroup.getTaskName());
				info.setLoginNum(loginNum);
				info.setReserve1(singleGroup.getTaskMembers());
				info.setReserve2(singleGroup.getCreateUserTel());
				info.setType("2");
				info.setIsType("1");
				info.setIsRead("0");
				messageManager.saveListInfos(info);
			}
		}
		Message reboundMessage = new Message();
		reboundMessage.what = 99;
		reboundMessage.arg1 = 10;
		handler.sendMessage(reboundMessage);
	}

	/**
	 * Notifies unless the cache key "check" plus listId holds exactly "true": a missing, empty or
	 * any other value such as "false" leads to notifyNewMessage.
	 */
	void notifyIfNeeded(ChatEntity entity, int type) {
		if (cache.getAsString("check" + entity.getListId()) == null
				|| "".equals(cache.getAsString("check" + entity.getListId()))) {
			notifyNewMessage(entity, type);
		} else if (!cache.getAsString("check" + entity.getListId()).equals("true")) {
			notifyNewMessage(entity, type);
		}
	}

	/**
	 * Stores one message as a detail row without notification, sequence tracking or
	 * acknowledgement. Direction is decided by comparing from with the logged-in member id. Only
	 * single chats get a list entry created here when missing. Unlike receiveMessage, file
	 * payloads come only from the Base64 content, the state is "true" and the ack portrait code is
	 * 2.
	 */
	public void saveMessage(VWTProtocol.ImMessage message) {
		String loginNum = LoginUtil.getMemberID(context);
		ChatEntity chatEntity = new ChatEntity();
		String listId;
		if (1 == message.getTargetType()) {
			String partnerId;
			// Outgoing single messages are filed under the recipient's session key and incoming
			// ones under the sender's, so both directions land in the same conversation.
			if (message.getFrom().equals(LoginUtil.getMemberID(context))) {
				listId = IMUtil.toSessionKey(message.getTo());
				partnerId = message.getTo();
				chatEntity.setIsComeMsg("false");
			} else {
				listId = IMUtil.toSessionKey(message.getFrom());
				partnerId = message.getFrom();
				chatEntity.setIsComeMsg("true");
			}
			ChatListInfo info = messageManager.getListInfoByListId(listId, loginNum);
			if (info == null) {
				info = new ChatListInfo();
				info.setIsDel("false");
				info.setListID(listId);
				info.setSenderId(partnerId);
				info.setSenderName(getDisplayName(partnerId,""));
				info.setLastTime("" + message.getServerTime());
				info.setLoginNum(loginNum);
				info.setReserve1(partnerId);
				info.setReserve2(info.getLoginNum());
				info.setReserve3(message.getServerTime() + "");
				info.setType("1");
				info.setIsType("1");
				info.setIsRead("0");
				messageManager.saveListInfos(info);
			}
		} else {
			// Outgoing task/group messages use the "to" field as list id and incoming ones the
			// task id; target type 3 then encodes either into the group list id.
			if (message.getFrom().equals(LoginUtil.getMemberID(context))) {
				listId = message.getTo();
				chatEntity.setIsComeMsg("false");
			} else {
				listId = message.getTaskId() + "";
				chatEntity.setIsComeMsg("true");
			}
			if (message.getTargetType() == 3) {
				listId = IMGroupUtil.encodeGroupId(listId);
			}
		}

		chatEntity.setUuid(message.getMsgUUID());
		chatEntity.setChatTime(message.getTime() + "");
		// A server time of 0 falls back to the client time for the displayed timestamp.
		if (message.getServerTime() == 0) {
			chatEntity.setTvInfoTime(message.getTime() + "");
		} else {
			chatEntity.setTvInfoTime(message.getServerTime() + "");
		}

		chatEntity.setContent123(message.getContent());
		chatEntity.setContent(message.getContent());
		chatEntity.setListId(listId);
		chatEntity.setNameId(message.getFrom());
		chatEntity.setName(getDisplayName(message.getFrom(), message.getUserName()));
		chatEntity.setLoginNum(loginNum);
		chatEntity.setProtrait(0);
		if (message.getNeedAck()) {
			chatEntity.setProtrait(2);
		}
		chatEntity.setAudioInfo("");
		chatEntity.setShowImage("");
		chatEntity.setState("true");
		chatEntity.setTvInfoDes("");
		chatEntity.setReserve1("200");
		if (message.getType() == 1) {
			chatEntity.setShowImage("");
			chatEntity.setReserve3("1");

			if (StringUtils.isNotEmpty(message.getEmoticon())) {
				chatEntity.setTvInfoDes(message.getEmoticon());
			}
		} else if (message.getType() == 2) {// 图片

			// Image bytes are decoded and re-encoded into audioInfo, while content is replaced by
			// the "temp" marker.
			byte[] imageBytes = Base64.decode(message.getContent(), Base64.NO_WRAP);

			chatEntity.setContent("temp");
			chatEntity.setAudioInfo(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
			chatEntity.setTvInfoDes(message.getFileOriginalName());
			chatEntity.setReserve2(message.getFileAddr().replace(",", "/"));
			chatEntity.setReserve3("2");

		} else if (message.getType() == 3) {// 音频

			byte[] voiceBytes = Base64.decode(message.getContent(), Base64.NO_WRAP);
			String audioUrl = Constant.filePath(loginNum) + ".voice/" + message.getFileOriginalName();
			try {
				// The voice file is written before any field is filled; if writing fails or
				// voiceFile rejects the name, the method returns and nothing is saved.
				FileUtils.writeByteArrayToFile(voiceFile(loginNum, message.getFileOriginalName()), voiceBytes);
				chatEntity.setContent(Base64.encodeToString(voiceBytes, Base64.NO_WRAP));
				chatEntity.setShowImage(message.getCapacity());
				chatEntity.setAudioInfo(message.getFileOriginalName());
				chatEntity.setTvInfoDes(message.getFileOriginalName());
				chatEntity.setReserve2(message.getFileAddr().replace(",", "/"));
				chatEntity.setReserve3("3");
			} catch (Exception e) {
				return;
			}

		} else if (message.getType() == 4) {// GPS
			chatEntity.setShowImage(message.getCapacity());
			chatEntity.setAudioInfo("");
			chatEntity.setReserve3("4");
		} else if (message.getType() == 5) {// 视频
			try {
				byte[] imageBytes = Base64.decode(message.getContent(), Base64.NO_WRAP);

				chatEntity.setContent("temp");
				chatEntity.setAudioInfo(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
				chatEntity.setTvInfoDes(message.getFileOriginalName());
				chatEntity.setShowImage(message.getCapacity());
				chatEntity.setReserve2(message.getFileAddr().replace(",", "/"));
				chatEntity.setReserve3("5");
			} catch (Exception e) {
				return;
			}
		} else if (message.getType() == 6) {// 普通文件

			try {
				chatEntity.setContent("");
				chatEntity.setTvInfoDes(message.getFileOriginalName());
				chatEntity.setShowImage(message.getCapacity());
				chatEntity.setReserve2(message.getFileAddr().replace(",", "/"));
				chatEntity.setReserve3("6");

			} catch (Exception e) {
				return;
			}
		} else if (message.getType() == 7) {// 名片
			chatEntity.setReserve3("7");
			try {
				chatEntity.setTvInfoDes(getDisplayName(message.getContent(), message.getRelatedName()));
				chatEntity.setShowImage("");
				chatEntity.setAudioInfo("");
			} catch (Exception e) {
				return;
			}
		} else if (message.getType() == 8) {// 分享
			chatEntity.setReserve3("8");
			chatEntity.setContent(message.getCapacity());
			chatEntity.setTvInfoDes(message.getShortpath());
			byte[] voiceBytes = null;
			try {
				// A share whose content fails to decode is not saved, but a failed file write is
				// ignored and the path is still stored in audioInfo.
				voiceBytes = Base64.decode(message.getContent(), Base64.NO_WRAP);
			} catch (Exception e) {
				return;
			}

			String audioUrl = Constant.filePath(loginNum) + ".voice/" + message.getFileOriginalName();
			try {
				FileUtils.writeByteArrayToFile(voiceFile(loginNum, message.getFileOriginalName()), voiceBytes);
			} catch (IOException e) {
			}
			chatEntity.setAudioInfo(audioUrl);
			chatEntity.setShowImage(message.getFullpath());
		}
		// The insert id is not checked, so a rejected row is dropped silently.
		messageManager.saveDetailInfos(chatEntity).intValue();
	}

	/**
	 * Handles one incoming chat packet end to end; type 1 means a live push that is checked for
	 * sequence gaps, and type 2 skips advancing the stored sequence. The response is sent only
	 * when the message is filtered out by buildChatListInfo, saved with a positive id, or the save
	 * returns -2.
	 */
	public void receiveMessage(ChannelHandlerContext ctx, VWTProtocol.Packet pack, int type) throws InvalidProtocolBufferException {
		VWTProtocol.ImMessage mMsg = VWTProtocol.ImMessage.parseFrom(pack.getBody());
		String loginNum = StringUtils.defaultIfEmpty(mMsg.getTo());
		Log.d("receives the message", "接收消息:" + mMsg.getContent());
		// Gap detection: a missing or non-numeric cached sequence leaves left at 0, which turns
		// the check off. Example: cached 5 and incoming 9 request "6,7,8"; cached 5 and incoming 6
		// request nothing.
		long left = 0, right = mMsg.getSequence();
		try {
			left = Long.valueOf(cache.getAsString(loginNum + "_sequence"));
		} catch (NumberFormatException e) {
			left = 0;
		}

		if (type == 1 && left != 0) {
			if (right - left != 1) {
				ChatUtil.getInstance(context).requestMissingSeqs(loginNum, rangeIds(left, right));
			}
		}

		// A null entry means the message is filtered out: acknowledge it so it isn't redelivered,
		// and store nothing.
		ChatListInfo info = buildChatListInfo(mMsg, loginNum);
		if (info == null) {
			ChatUtil.getInstance(context).sendResponse(ctx, pack, mMsg.getRequestId());
			return;
		}

		// remindMe is true only when isRemind is "true" and the content contains "@" plus this
		// account's own display name plus a space; a match also stores a per-list remind flag in
		// the cache.
		try {
			String remind = mMsg.getIsRemind();
			String tip = "@" + new WeixinService().getWeixinMenberNameByID(loginNum, context) + " ";
			if (remind.equals("true")) {
				if (mMsg.getContent().contains(tip)) {
					remindMe = true;
				} else {
					remindMe = false;
				}
			} else
				remindMe = false;
			if (remindMe) {
				cache.put(loginNum + "_remind_" + info.getListID(), "true");
			}
		} catch (Exception e) {

		}

		ChatEntity entity = new ChatEntity();
		entity.setUuid(mMsg.getMsgUUID());
		entity.setChatTime(mMsg.getTime() + "");
		entity.setTvInfoTime(mMsg.getServerTime() + "");
		entity.setContent123(mMsg.getContent());
		entity.setContent(mMsg.getContent());
		entity.setIsComeMsg("true");
		entity.setListId(info.getListID());
		entity.setNameId(mMsg.getFrom());
		entity.setName(getDisplayName(mMsg.getFrom(), mMsg.getUserName()));
		entity.setLoginNum(loginNum);
		entity.setProtrait(0);
		// Messages needing an ack are recorded as waiting under their UUID and get portrait 4; a
		// positive destroy time then overrides it with 16, which notifyNewMessage shows as a
		// whisper.
		if (mMsg.getNeedAck()) {
			msgRelatedSharedPre.saveWaitRelated(loginNum, mMsg.getMsgUUID());
			entity.setProtrait(4);
		}
		if (mMsg.getDestroyTime() > 0) {
			entity.setProtrait(16);
		}
		entity.setAudioInfo("");
		entity.setShowImage("");
		// Received rows start with state "false", unlike rows saved by saveMessage.
		entity.setState("false");
		entity.setTvInfoDes("");
		entity.setReserve1("200");

		try {
			// The sender's avatar is refreshed only when the app's avatar map doesn't already
			// contain it; failures are ignored.
			if (StringUtils.isNotEmpty(mMsg.getAvatar())) {
				if (!VWeChatApplication.getInstance().avatarMap.contains(mMsg.getAvatar())) {
					weixinService.updateWeixinPicByID(mMsg.getFrom(), mMsg.getAvatar(), context);
				}
			}
		} catch (Exception ex) {
		}

		if (mMsg.getType() == 1) {
			entity.setShowImage("");
			entity.setReserve3("1");
			if (StringUtils.isNotEmpty(mMsg.getEmoticon())) {
				entity.setTvInfoDes(mMsg.getEmoticon());
			}
		} else if (mMsg.getType() == 2) {// 图片
			// Packet file data is preferred; the Base64 content is decoded only when the packet
			// carries no bytes and content is non-empty.
			byte[] imageBytes = pack.getFileData().toByteArray();
			if (imageBytes.length == 0 && !StringUtils.isEmpty(mMsg.getContent())) {
				imageBytes = Base64.decode(mMsg.getContent(), Base64.NO_WRAP);
			}

			// Only original-quality pictures get their capacity value in showImage.
			if (mMsg.getIsOriginalPic()) {
				entity.setShowImage(mMsg.getCapacity());
			}

			entity.setContent("temp");
			entity.setAudioInfo(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
			entity.setTvInfoDes(mMsg.getFileOriginalName());
			entity.setReserve2(mMsg.getFileAddr().replace(",", "/"));
			entity.setReserve3("2");

		} else if (mMsg.getType() == 3) {// 音频

			byte[] voiceBytes = pack.getFileData().toByteArray();
			if (voiceBytes.length == 0 && !StringUtils.isEmpty(mMsg.getContent())) {
				voiceBytes = Base64.decode(mMsg.getContent(), Base64.NO_WRAP);
			}

			String audioUrl = Constant.filePath(loginNum) + ".voice/" + mMsg.getFileOriginalName();
			try {
				// A failed write, including a name rejected by voiceFile, returns before saving,
				// so no response is sent for this message.
				FileUtils.writeByteArrayToFile(voiceFile(loginNum, mMsg.getFileOriginalName()), voiceBytes);
				entity.setContent(Base64.encodeToString(voiceBytes, Base64.NO_WRAP));
				entity.setShowImage(mMsg.getCapacity());
				entity.setAudioInfo(mMsg.getFileOriginalName());
				entity.setTvInfoDes(mMsg.getFileOriginalName());
				entity.setReserve2(mMsg.getFileAddr().replace(",", "/"));
				entity.setReserve3("3");
			} catch (Exception e) {
				return;
			}

		} else if (mMsg.getType() == 4) {// GPS
			entity.setShowImage(mMsg.getCapacity());
			entity.setAudioInfo("");
			entity.setReserve3("4");
		} else if (mMsg.getType() == 5) {// 视频
			try {
				byte[] imageBytes = pack.getFileData().toByteArray();
				if (imageBytes.length == 0 && !StringUtils.isEmpty(mMsg.getContent())) {
					imageBytes = Base64.decode(mMsg.getContent(), Base64.NO_WRAP);
				}

				entity.setContent("temp");
				entity.setAudioInfo(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
				entity.setTvInfoDes(mMsg.getFileOriginalName());
				entity.setShowImage(mMsg.getCapacity());
				entity.setReserve2(mMsg.getFileAddr().replace(",", "/"));
				entity.setReserve3("5");
			} catch (Exception e) {
				return;
			}
		} else if (mMsg.getType() == 6) {// 普通文件

			try {
				entity.setContent("");
				entity.setTvInfoDes(mMsg.getFileOriginalName());
				entity.setShowImage(mMsg.getCapacity());
				entity.setReserve2(mMsg.getFileAddr().replace(",", "/"));
				entity.setReserve3("6");

			} catch (Exception e) {
				return;
			}
		} else if (mMsg.getType() == 7) {// 名片

			entity.setReserve3("7");

			try {
				entity.setTvInfoDes(getDisplayName(mMsg.getContent(), mMsg.getRelatedName()));
				entity.setShowImage("");
				entity.setAudioInfo("");
			} catch (Exception e) {
				return;
			}
		} else if (mMsg.getType() == 8) {// 分享
			entity.setReserve3("8");
			entity.setContent(mMsg.getCapacity());
			entity.setTvInfoDes(mMsg.getShortpath());
			byte[] voiceBytes = null;
			// A share whose content fails to decode returns early and is never acknowledged; a
			// failed file write is ignored.
			try {
				voiceBytes = Base64.decode(mMsg.getContent(), Base64.NO_WRAP);
			} catch (Exception e) {
				return;
			}

			String audioUrl = Constant.filePath(loginNum) + ".voice/" + mMsg.getFileOriginalName();
			try {
				FileUtils.writeByteArrayToFile(voiceFile(loginNum, mMsg.getFileOriginalName()), voiceBytes);
			} catch (IOException e) {
			}
			entity.setAudioInfo(audioUrl);
			entity.setShowImage(mMsg.getFullpath());
		}

		// A retract discards everything built above and stores a fresh row that refers to the
		// retracted message instead.
		if (mMsg.getIsRetract()) {
			entity = new ChatEntity();
			fillRetractEntity(entity, mMsg);
		}

		// Every follow-up depends on the insert id: positive means a new row, -2 only triggers the
		// response, and any other value leaves the list, sequence and notification untouched and
		// sends no response.
		int in_ID = messageManager.saveDetailInfos(entity).intValue();
		LogFileUtil.getInstance().writeDefaultLog("in_ID:" + in_ID + "--msg_ID:" + mMsg.getMsgUUID());
		if (in_ID > 0) {
			// New entries from buildChatListInfo are inserted and existing ones updated.
			if (info.isAdd()) {
				messageManager.saveListInfos(info);
			} else {
				messageManager.updateListInfos(info);
			}
			// The sequence advances only after a successful save, so the next live message is
			// compared against the last stored one.
			if (type != 2) {
				cache.put(loginNum + "_sequence", mMsg.getSequence() + "");
			}
			notifyIfNeeded(entity, mMsg.getTargetType());
			NotifyMessageHandler.getInstance().sendEmptyMessage(16);
			ChatUtil.getInstance(context).sendResponse(ctx, pack, mMsg.getRequestId());
		} else if (in_ID == -2) {
			ChatUtil.getInstance(context).sendResponse(ctx, pack, mMsg.getRequestId());
		}
	}

	/**
	 * Records the server's response under its request id in ChatOp's msgState map, where the
	 * sending side can look up the delivery result.
	 */
	public void handleResponse(VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
		VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
		Log.d("receives the message", "消息接受响应：" + response.getRequestId());
		ChatOp.getInstance(context).msgState.put(response.getRequestId(), response);
	}

	/**
	 * Writes a plain text line into a group conversation; a null group or empty text does nothing,
	 * and an insert id of -1 stops before the refresh broadcast.
	 */
	public void addGroupText(GroupBean group, String text, long time) {
		if (group == null || StringUtils.isEmpty(text)) {
			return;
		}
		ChatEntity chatEntity = createChatEntity(String.valueOf(time),"");
		chatEntity.setName("");
		chatEntity.setContent(text);
		chatEntity.setLoginNum(group.getRoleId());
		chatEntity.setListId(IMGroupUtil.encodeGroupId(group.getGroupId()));
		try {
			int inID = messageManager.saveDetailInfos(chatEntity).intValue();
			if (inID == -1) {
				return;
			}
			broadcastRefresh(IMGroupUtil.encodeGroupId(group.getGroupId()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a group change into an event line in that group's conversation. Type 1 with no-actives
	 * text first saves a detail line, once per member for least-organization groups. An event line
	 * is built only when the group is active or the type is 2, 4 or 14; other cases only clear the
	 * sync flag for least-organization groups of type 8. The type parameter matters only for type
	 * 12, where 0 suppresses the line.
	 */
	public void handleGroupMessage(VWTProtocol.MyGroup group, long serverTime, int type){
		if (group.getType() == 1 && !StringUtils.isEmpty(group.getNoActives())) {
			if (group.getIsLeastOrganization()) {
				if (!"true".equals(cache.getAsString(group.getGroupId() + LoginUtil.getMemberID()))) {
					saveGroupDetail(group);
				}
			}else{
				saveGroupDetail(group);
			}
		}
		if (group.getActive() == 1 || group.getType() == 14
				|| group.getType() == 4 || group.getType() == 2) {

			String from = group.getFrom();
			if (StringUtils.isEmpty(from)) {
				from = group.getCreateUserId();
			}
			// 有扫码创建者时，以其作为消息的发送者
			String nameId = from;
			if (StringUtils.isNotEmpty(group.getQRCodeCreater())){
				nameId = group.getQRCodeCreater();
			}
			ChatEntity chatEntity = createChatEntity(String.valueOf(serverTime),nameId);
			chatEntity.setLoginNum(group.getToRoleId());
			String listId = IMGroupUtil.encodeGroupId(group.getGroupId());
			chatEntity.setListId(listId);
			try {
				// Compares the raw from field, not the creator fallback, with the receiving role
				// to decide whether this account caused the event.
				boolean isFromMe = group.getFrom().equals(group.getToRoleId());
				switch (group.getType()) {

				case 1:
					// Least-organization groups write no creation line.
					if (group.getIsLeastOrganization())
						return;
					chatEntity.setContent("创建了群组");
					break;
				case 2:
					chatEntity.setContent("修改了群名为\"" + group.getGroupName() + "\"");
					break;
				case 3:
					fillGroupContent(chatEntity, group);
					GroupSyncModel.saveSyncTime(serverTime, group.getToRoleId(), group.getGroupId());
					break;
				case 4:
					// The personal invite text is used only when the operation members string
					// equals the receiving role exactly; with several members the names are
					// listed.
					if (group.getToRoleId().equals(group.getOperationMembers())) {
						chatEntity.setContent("邀请您加入群组");
					} else {
						chatEntity.setContent(String.format("邀请%s加入群组", getMemberNames(group.getOperationMembers().split(","))));
					}
					break;
				case 5:
					// The removal text is used only when the creator acted and that is this
					// account. Otherwise the sender is cleared, and an own exit counts as
					// dissolving the group when the member list splits into fewer than three
					// entries, e.g. "a,b".
					if (group.getFrom().equals(group.getCreateUserId()) && isFromMe) {
						chatEntity.setContent(String.format("将%s移出群组", getMemberNames(group.getOperationMembers().split(","))));
					} else {
						chatEntity.setName("");
						chatEntity.setNameId("");
						if (isFromMe) {
							chatEntity.setContent("您已退出群组");
							try {
								int len = group.getGroupMembers().split(",").length;
								if (len < 3) {
									chatEntity.setContent("您已退出群组，群组解散");
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else {
							chatEntity.setContent(String.format("%s退出群组", getMemberNames(group.getOperationMembers().split(","))));
						}
					}
					break;
				case 8:
					// An own exit uses the destroy flag to choose the text; for others, a
					// non-least-organization group that isn't destroyed shows the removal text,
					// and every other case falls through to fillGroupContent.
					if (isFromMe) {
						if (group.getDestroy() == 1) {
							chatEntity.setContent("已退出群组,群组解散");
						} else {
							chatEntity.setContent("已退出群组");
						}
					} else {
						if (!group.getIsLeastOrganization() && group.getDestroy() != 1) {
							chatEntity.setContent("将您移出群组");
						} else {
							fillGroupContent(chatEntity, group);
						}
					}

					GroupSyncModel.saveSyncTime(serverTime, group.getToRoleId(), group.getGroupId());
					break;
				case 9:
					chatEntity.setContent("恢复了群组");
					break;
				case 10:
					chatEntity.setContent("管理员已更新群成员点击查看");
					chatEntity.setProtrait(17);
					break;
				case 12:
					// Type 12 writes a line only when the caller's type is non-zero; otherwise it
					// returns before any list or detail write.
					if (type == 0){
						return;
					}
					chatEntity.setContent("管理员已更新群成员点击查看");
					chatEntity.setProtrait(17);
					break;
				case 14:
					long qrcode_groupId = group.getGroupId();
					String qrcode_creator = group.getQRCodeCreater();
					String qrcode_owner_id = group.getOperationMembers();
					String inviteContent = "";
					String names = new WeixinService().getMemberNameStrsAll(new String[] { qrcode_owner_id }).replace(",", "");
					// The invite text depends on whether this account made the QR code and whether
					// it also owns the group: owner and creator together get the confirm prompt, a
					// non-owner creator is told to wait for the owner, and everyone else sees who
					// is inviting.
					if(qrcode_creator.equals(LoginUtil.getMemberID())){
						if(group.getCreateUserId().equals(LoginUtil.getMemberID())){
							inviteContent = "“你”邀请1位朋友加入群组[去确认]";
						}else {
							inviteContent = "“" + names + "”进入群组的邀请已经发送给群主，请等待群主确认";
						}
					}else{
						String inviteName = new WeixinService().getMemberNameStrsAll(new String[] { qrcode_creator }).replace(",", "");
						inviteContent = "“" + inviteName +"”想邀请1位加入群聊";
					}
					chatEntity.setContent(inviteContent);
					chatEntity.setLoginNum(group.getToRoleId());
					String friendSessionListId = IMGroupUtil.encodeGroupId(qrcode_groupId);
					chatEntity.setListId(friendSessionListId);
					chatEntity.setNameId(group.getCreateUserId());
					// 邀请人放入audioInfo，被邀请人放入tvInfoDes
					chatEntity.setContent(inviteContent);
					chatEntity.setAudioInfo(qrcode_creator);
					chatEntity.setTvInfoDes(qrcode_owner_id);

					// Only the group owner records the list id in a semicolon-terminated unread
					// invite string, growing e.g. "a;" to "a;b;".
					if (group.getCreateUserId().equals(LoginUtil.getMemberID())){
						String friendUnRead = ACache.get().getAsString("_invite_un_read_");
						if (friendUnRead != null){
							friendUnRead += chatEntity.getListId() +";";
							ACache.get().put("_invite_un_read_",friendUnRead);
						}else {
							ACache.get().put("_invite_un_read_",chatEntity.getListId() +";");
						}
					}

					chatEntity.setProtrait(20);
					break;
				default:
					// Any type without a case above writes nothing.
					return;
				}
				// A missing list entry is inserted; an existing one is updated only when its
				// delete flag is not "false", so a visible entry keeps its stored group details.
				ChatListInfo bean = messageManager.getListInfoByListId(IMGroupUtil.encodeGroupId(group.getGroupId()),
						group.getToRoleId());
				if (bean == null) {
					messageManager.insertGroupChatList(new GroupBean(group));
				}else{

					if(!"false".equals(bean.getIsDel())) {
						messageManager.updateGroupChatList(new GroupBean(group));
					}
				}
				int inID = messageManager.saveDetailInfos(chatEntity).intValue();
				// An insert id of -1 stops before any broadcast.
				if (inID == -1) {
					return;
				}
				broadcastRefresh(IMGroupUtil.encodeGroupId(group.getGroupId()));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				// After a saved event a second V3 broadcast carries the member count from
				// splitting the group members and type 1004, followed by another V2 broadcast;
				// failures here are ignored.
				Intent groupListIntent = new Intent("com.bramero.vwechat.V3");
				groupListIntent.putExtra("TASKID", IMGroupUtil.encodeGroupId(group.getGroupId()));
				int count = group.getGroupMembers().split(",").length;
				groupListIntent.putExtra("personCount", count);
				groupListIntent.putExtra("type", 1004);
				context.sendBroadcast(groupListIntent);

				Intent intent = new Intent("com.bramero.vwechat.V2");
				intent.putExtra("type", 3);
				context.sendBroadcast(intent);
			} catch (Exception ex) {

			}
		} else {
			// Inactive least-organization groups clear their sync flag when they receive a type 8
			// event.
			if (group.getIsLeastOrganization()) {
				if (group.getType() == 8) {
					new GroupMinModel().clearSyncFlag(group);
				}
			}

		}

	}

	/**
	 * Sends two broadcasts: V3 with the list id under TASKID and type 3, then V2 with type 3.
	 */
	public void broadcastRefresh(String listId){
		Intent groupListIntent = new Intent("com.bramero.vwechat.V3");
		groupListIntent.putExtra("TASKID", listId);
		groupListIntent.putExtra("type", 3);
		context.sendBroadcast(groupListIntent);

		Intent intent = new Intent("com.bramero.vwechat.V2");
		intent.putExtra("type", 3);
		context.sendBroadcast(intent);
	}

	/**
	 * Writes a rename line whose sender is loginNum and owner is myMemberId; only type 2 gets the
	 * rename text and every other type saves an empty line. Returns true only after a save that
	 * didn't return -1 and the refresh broadcast.
	 */
	public boolean sendGroupRenameMessage(int type, int groupType, String listId, String loginNum, String time, String myMemberId, String content) {
		ChatEntity chatEntity = createChatEntity(time,loginNum);
		chatEntity.setLoginNum(myMemberId);

		try {
			chatEntity.setListId(listId);
			chatEntity.setContent(type == 2 ? "修改了群名为\"" + content + "\"" : "");
			int inID = messageManager.saveDetailInfos(chatEntity).intValue();
			if (inID == -1) {
				return false;
			}
			broadcastRefresh(listId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes a membership event line whose text is chosen by type; content carries comma-separated
	 * member ids where names are needed. Type 8 returns false without saving, and a type with no
	 * branch saves an empty line. Example: type 6 with content containing myMemberId shows
	 * "将您移出了群聊"; otherwise the removed members are named.
	 */
	public boolean sendGroupEventMessage(int type, String listId,String loginNum, String content, String time, String myMemberId) {
		ChatEntity chatEntity = createChatEntity(time,loginNum);
		chatEntity.setLoginNum(myMemberId);

		try {
			chatEntity.setListId(listId);
			String displayStr = "";
			if (type == 4) {
				displayStr = "邀请" + getMemberNames(content.split(",")) + "加入了群聊";
			} else if (type == 5) {
				displayStr = "退出了群聊";
			} else if (type == 6) {
				if (content.contains(myMemberId)) {
					displayStr = "将您移出了群聊";
				} else {
					displayStr = "将" + getMemberNames(content.split(",")) + "移出了群聊";
				}
			}else if ( type == 7){
				displayStr = "通过扫描二维码加入了群聊";
			}else if ( type == 8){
				return false;
			} else if ( type == 0){
				displayStr = "通过扫描二维码加入了群聊，群聊参与人还有：" + getMemberNames(content.split(","));
			} else if ( type == -1){
				displayStr = "邀请您加入了群聊，群聊参与人还有：" + getMemberNames(content.split(","));
			}
			chatEntity.setContent(displayStr);
			int inID = messageManager.saveDetailInfos(chatEntity).intValue();
			if (inID == -1) {
				return false;
			}
			broadcastRefresh(listId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Writes a line with content shown as-is under the fixed system label; returns false when the
	 * insert id is -1 or saving throws.
	 */
	public boolean sendSystemMessage(String listId,String loginNum, String time,String myMemberId,String message){
		ChatEntity chatEntity = createSystemEntity(time,loginNum);
		chatEntity.setLoginNum(myMemberId);
		try {
			chatEntity.setListId(listId);
			chatEntity.setContent(message);
			int inID = messageManager.saveDetailInfos(chatEntity).intValue();
			if (inID == -1) {
				return false;
			}
			broadcastRefresh(listId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fills a retract marker row: the UUID is the sender id plus "_" plus the message UUID, so it
	 * doesn't reuse the original row's UUID. The list id follows the same keys as
	 * buildChatListInfo: session key for single chats, encoded group id for target type 3, raw
	 * task id otherwise.
	 */
	public void fillRetractEntity(ChatEntity entity, VWTProtocol.ImMessage msg) {
		entity.setUuid(msg.getFrom() + "_" + msg.getMsgUUID());
		entity.setProtrait(5);
		entity.setLoginNum(msg.getTo());
		String time = msg.getServerTime() + "";
		if (StringUtils.isEmpty(time)) {
			time = System.currentTimeMillis() + "";
		}
		entity.setChatTime(time);
		entity.setTvInfoTime(time);
		entity.setIsComeMsg("true");
		if (msg.getTargetType() == 1) {
			entity.setListId(IMUtil.toSessionKey(msg.getFrom()));
		} else if (msg.getTargetType() == 3) {
			entity.setListId(IMGroupUtil.encodeGroupId(msg.getTaskId()));
		} else {
			entity.setListId(String.valueOf(msg.getTaskId()));
		}
		entity.setNameId(msg.getFrom());
		entity.setContent(msg.getMsgId());// 要撤回的消息ID
		// An empty user name falls back to the contact lookup, which in turn falls back to "佚名".
		if (StringUtils.isEmpty(msg.getUserName())) {
			entity.setName(getDisplayName(msg.getFrom(), ""));
		} else {
			entity.setName(msg.getUserName());
		}
		entity.setState("true");
		entity.setReserve1("200");
		entity.setReserve3("0");
	}

	/**
	 * Picks the notification text by comparing the row's reserve3 code with the ChatType values:
	 * media and location rows get a bracket label, card and share rows a sentence built from
	 * tvInfoDes, and anything else the raw content123. Portraits 16 and 9 always get the whisper
	 * text.
	 */
	void notifyNewMessage(ChatEntity entity, int type) {
		String content = entity.getContent123();
		if (ChatType.LOCATION.getValue().equals(entity.getReserve3())) {
			content = "[定位]";
		} else if (ChatType.IMAGE.getValue().equals(entity.getReserve3())) {
			content = "[图片]";
		} else if (ChatType.VOICE.getValue().equals(entity.getReserve3())) {
			content = "[语音]";
		} else if (ChatType.VIDEO.getValue().equals(entity.getReserve3())) {
			content = "[视频]";
		} else if (ChatType.FILE.getValue().equals(entity.getReserve3())) {
			content = "[文件]";
		} else if (ChatType.CARD.getValue().equals(entity.getReserve3())) {
			content = "发来了" + entity.getTvInfoDes() + "的名片。";
		} else if (ChatType.SHARE.getValue().equals(entity.getReserve3())) {
			content = "向你分享了" + entity.getTvInfoDes();
		}

		if (entity.getProtrait() == 16 || entity.getProtrait() == 9) {
			content = "你收到了一条悄悄话";
		}
		// Single chats (type 1) show the text alone; other chats prefix it with the sender name
		// and a colon.
		if (1 == type) {
			showNotification(entity.getLoginNum(), entity.getName(), content, entity.getListId());
		} else {
			showNotification(entity.getLoginNum(), entity.getName(), entity.getName() + ":" + content,
					entity.getListId());
		}

	}

}
