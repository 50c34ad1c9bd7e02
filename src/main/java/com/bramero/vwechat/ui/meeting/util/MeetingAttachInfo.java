/*
 * Plain data holder for one meeting attachment: an existence flag, the meeting identifier it
 * belongs to, and the attachment's name and URL. Every field is read and written only through its
 * getter and setter, and the setters do no checks.
 */
package com.bramero.vwechat.ui.meeting.util;

public class MeetingAttachInfo {
	/**
	 * A primitive boolean, so it reads false until setExist is called.
	 */
	private boolean Exist;// 是否存在
	private String MeetingFlag;// 会议标识
	private String MeetingAttachName;
	private String MeetingAttachUrl;

	/** 获取是否存在 **/
	public boolean isExist() {
		return Exist;
	}

	/** 设置是否存在 **/
	public void setExist(boolean exist) {
		Exist = exist;
	}

	public String getMeetingFlag() {
		return MeetingFlag;
	}

	public void setMeetingFlag(String meetingFlag) {
		MeetingFlag = meetingFlag;
	}

	public String getMeetingAttachName() {
		return MeetingAttachName;
	}

	public void setMeetingAttachName(String meetingAttachName) {
		MeetingAttachName = meetingAttachName;
	}

	public String getMeetingAttachUrl() {
		return MeetingAttachUrl;
	}

	public void setMeetingAttachUrl(String meetingAttachUrl) {
		MeetingAttachUrl = meetingAttachUrl;
	}

}
