/*
 * Holds one meeting chat message as a serializable bean whose fields parallel the
 * meeting_msg_detail columns. Identity rests on uuid alone: equals and hashCode read only that
 * field, so two messages with the same uuid count as one in hashed collections. Ordering comes
 * separately from compareTo, which reads tvInfoTime as a number so message lists can be sorted by
 * time.
 */
package com.bramero.vwechat.ui.meeting.model;

import java.io.Serializable;

/**
 * 会议聊天详细信息
 * 
 */
public class MeetingMsgDetail implements Comparable<MeetingMsgDetail> ,Serializable{

	/**
	 * Fixed serialization version; changing it breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * uuid must be set before equals or hashCode is used, since both dereference it.
	 */
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	// 会议详细信息序号
	private int id;
	private String nameId;
	private String name;
	// 聊天内容
	private String content;
	// 显示图片
	private String showImage;
	// 音频信息
	private String audioInfo;
	// 消息时间
	private String chatTime;
	// 消息时间（可更改）
	private String tvInfoTime;
	// 消息时间描述
	private String tvInfoDes;
	// 是否为对方发来的消息
	private String isComeMsg;
	// 阅读状态
	private String state;
	// 会议Id
	private int meetingId;
	// 当前用户登录号码
	private String currentUser;
	// 会议详细内容发送状态
	private String sendState;
	// 消息类型
	private String msgType;
	// 保留字段
	private String reserver1;
	/**
	 * Further reserve strings with no use shown here.
	 */
	private String reserver2;
	private String reserver3;
	//唯一标识码
	private String uuid;

	public MeetingMsgDetail() {

	}

	/**
	 * Takes all nineteen fields in declaration order, with uuid last.
	 */
	public MeetingMsgDetail(int id, String nameId, String name, String content,
			String showImage, String audioInfo, String chatTime,
			String tvInfoTime, String tvInfoDes, String isComeMsg, String state,
			int meetingId, String currentUser, String sendState,
			String msgType, String reserver1, String reserver2,
			String reserver3,String uuid) {
		this.id = id;
		this.nameId = nameId;
		this.name = name;
		this.content = content;
		this.showImage = showImage;
		this.audioInfo = audioInfo;
		this.chatTime = chatTime;
		this.tvInfoTime = tvInfoTime;
		this.tvInfoDes = tvInfoDes;
		this.isComeMsg = isComeMsg;
		this.state = state;
		this.meetingId = meetingId;
		this.currentUser = currentUser;
		this.sendState = sendState;
		this.msgType = msgType;
		this.reserver1 = reserver1;
		this.reserver2 = reserver2;
		this.reserver3 = reserver3;
		this.uuid=uuid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameId() {
		return nameId;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowImage() {
		return showImage;
	}

	public void setShowImage(String showImage) {
		this.showImage = showImage;
	}

	public String getAudioInfo() {
		return audioInfo;
	}

	public void setAudioInfo(String audioInfo) {
		this.audioInfo = audioInfo;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getTvInfoTime() {
		return tvInfoTime;
	}

	public void setTvInfoTime(String tvInfoTime) {
		this.tvInfoTime = tvInfoTime;
	}

	public String getTvInfoDes() {
		return tvInfoDes;
	}

	public void setTvInfoDes(String tvInfoDes) {
		this.tvInfoDes = tvInfoDes;
	}

	public String getIsComeMsg() {
		return isComeMsg;
	}

	public void setIsComeMsg(String isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReserver1() {
		return reserver1;
	}

	public void setReserver1(String reserver1) {
		this.reserver1 = reserver1;
	}

	public String getReserver2() {
		return reserver2;
	}

	public void setReserver2(String reserver2) {
		this.reserver2 = reserver2;
	}

	public String getReserver3() {
		return reserver3;
	}

	public void setReserver3(String reserver3) {
		this.reserver3 = reserver3;
	}

	@Override
	public int compareTo(MeetingMsgDetail another) {
		// tvInfoTime must hold a decimal long; a null or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		long m1 = Long.parseLong(this.getTvInfoTime());
		long m2 = Long.parseLong(another.getTvInfoTime());
		// Comparison is numeric, not textual: "900" against "1200" gives -1, whereas
		// String.compareTo would place "900" after. Equal times give 0 even when the uuids differ.
		return m1 > m2 ? 1 : (m1 < m2 ? -1 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof MeetingMsgDetail){
			MeetingMsgDetail ob = (MeetingMsgDetail)o;
			// Another message is equal only when its uuid matches; every other field is ignored.
			return this.uuid.equals(ob.uuid);
		}
		// For null or any other type this falls to Object.equals, which is false because o cannot
		// be this object.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field equals compares, so equal messages share a hash code.
		return this.uuid.hashCode();
	}

}
