/*
 * Serializable holder for one meeting's data, carried between the local MEETING_INFO table and the
 * server calls in MeetingService, with each field reached only through its getter and setter.
 */
package com.bramero.voipapp.model.meeting;

import java.io.Serializable;

public class MeetingInfo implements Serializable {

	private String meetingTitle;
	// 参会人
	private String meetingPersons;
	// 会议开始时间
	private String meetingStartDate;
	// 会议编号
	private String meetingIds;
	// 用户名
	private String userName;
	// 会议id
	private int meetingId;
	/**
	 * The access number and chair password are filled only from a create-meeting reply, and
	 * insertMeetingInfo does not write them to the table.
	 */
	private String accessNum;
	private String chairPwd;
	//omp会议以下字段
	private String confToken;

	/**
	 * The token returned by createMeetingOmp, which every later OMP request sends as confToken.
	 */
	public String getConfToken() {
		return confToken;
	}

	public void setConfToken(String confToken) {
		this.confToken = confToken;
	}

	public String getChairPwd() {
		return chairPwd;
	}
	public void setChairPwd(String chairPwd) {
		this.chairPwd = chairPwd;
	}
	public String getAccessNum() {
		return accessNum;
	}
	public void setAccessNum(String accessNum) {
		this.accessNum = accessNum;
	}
	
	/**
	 * This is the local table key used by update and delete, while meetingIds holds the server's
	 * identifier that OMP calls send as confId.
	 */
	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingTitle() {
		return meetingTitle;
	}

	public void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
	}

	public String getMeetingPersons() {
		return meetingPersons;
	}

	public void setMeetingPersons(String meetingPersons) {
		this.meetingPersons = meetingPersons;
	}

	public String getMeetingStartDate() {
		return meetingStartDate;
	}

	public void setMeetingStartDate(String meetingStartDate) {
		this.meetingStartDate = meetingStartDate;
	}

	public String getMeetingIds() {
		return meetingIds;
	}

	public void setMeetingIds(String meetingIds) {
		this.meetingIds = meetingIds;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
