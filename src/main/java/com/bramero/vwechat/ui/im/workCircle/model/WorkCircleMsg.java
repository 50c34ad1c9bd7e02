/*
 * Holds one work-circle message as plain string fields. Two messages are equal when their ids are
 * equal, and hashCode follows the same id. Sorting uses sendDate parsed as a long, newest first,
 * so sendDate must be a numeric string.
 */
package com.bramero.vwechat.ui.im.workCircle.model;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class WorkCircleMsg implements Comparable<WorkCircleMsg>{
	private String msg_type;
	private String msg_content;
	private String fromNum;
	private String id;
	private String sendDate;
	private String type;
	private String content;
	private String filePath;
	private String replayID;

	@Override
	public boolean equals(Object o) {
		if(o instanceof WorkCircleMsg){
			WorkCircleMsg workCircleMsg = (WorkCircleMsg)o;
			// The id of this object must be non-null, or this call throws a NullPointerException.
			return this.id.equals(workCircleMsg.getId());
		}
		// Any other type falls back to Object identity, so it is never equal to this message.
		return super.equals(o);
	}

	public String getContent() {
		return content;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getFromNum() {
		return fromNum;
	}
	public String getId() {
		return id;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public String getReplayID() {
		return replayID;
	}
	public String getSendDate() {
		return sendDate;
	}
	public String getType() {
		return type;
	}
	@Override
	public int hashCode() {
		// This hash follows the id just as equals does, so hash sets and maps hold one entry per
		// id.
		return id.hashCode();
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setFromNum(String fromNum) {
		this.fromNum = fromNum;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public void setReplayID(String replayID) {
		this.replayID = replayID;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int compareTo(WorkCircleMsg o) {
		/**
		 * 定义排序规则：按时间从大到小，即最新发出的消息在最前面
		 */
		long ss = Long.parseLong(this.getSendDate());
		// Take this = 1700 and o = 1600: the result is -1, so this message sorts first. A null or
		// non-numeric sendDate throws NumberFormatException.
		long mm = Long.parseLong(o.getSendDate());

		if(ss > mm)
			return -1;
		else if(ss < mm)
			return 1;
		else
			return 0;
	}
}
