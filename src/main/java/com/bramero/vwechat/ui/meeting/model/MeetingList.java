/*
 * Holds one meeting entry as a serializable bean: identifiers, descriptive text, remote and local
 * file locations, creator and related-person data, and three reserve strings. Beyond getters and
 * setters, its only logic is a hashCode that mixes every field.
 */
package com.bramero.vwechat.ui.meeting.model;

import java.io.Serializable;

public class MeetingList implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Separate from meetingId; both are ints and both feed hashCode.
	 */
	private int id;
	// 会议Id
	private int meetingId;
	// 会议主题
	private String meetingTheme;
	// 会议内容
	private String meetingContent;
	// 会议文件网络地址
	private String meetingFile;
	// 会议文件本地地址
	private String meetingFileLocal;
	// 会议创建时间
	private String meetingTime;
	// 会议类型
	private String meetingType;
	// 会议关联人名字
	private String meetingAboutName;
	// 会议关联人UserId
	private String meetingAboutToUserID;
	// 会议创建者Id
	private String meetingCreaterId;
	// 会议创建者
	private String meetingCreator;
	// 会议导入文件网络地址
	private String meetingImport;
	// 会议导入文件本地地址
	private String meetingImportLocal;
	// 保留字段
	private String reserver1;
	/**
	 * Further reserve strings like reserver1; no code here gives them a meaning.
	 */
	private String reserver2;
	private String reserver3;

	/**
	 * Sets every field except meetingAboutToUserID, which stays null until its setter is called.
	 */
	public MeetingList(int id, int meetingId, String meetingTheme,
			String meetingContent, String meetingFile, String meetingFileLocal,
			String meetingTime, String meetingType, String meetingAboutName,
			String meetingCreaterId, String meetingCreator,
			String meetingImport, String meetingImportLocal, String reserver1,
			String reserver2, String reserver3) {
		this.id = id;
		this.meetingId = meetingId;
		this.meetingTheme = meetingTheme;
		this.meetingContent = meetingContent;
		this.meetingFile = meetingFile;
		this.meetingFileLocal = meetingFileLocal;
		this.meetingTime = meetingTime;
		this.meetingType = meetingType;
		this.meetingAboutName = meetingAboutName;
		this.meetingCreaterId = meetingCreaterId;
		this.meetingCreator = meetingCreator;
		this.meetingImport = meetingImport;
		this.meetingImportLocal = meetingImportLocal;
		this.reserver1 = reserver1;
		this.reserver2 = reserver2;
		this.reserver3 = reserver3;
	}

	/**
	 * Leaves ints at 0 and strings null, which hashCode's null checks accept.
	 */
	public MeetingList() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getMeetingTheme() {
		return meetingTheme;
	}

	public void setMeetingTheme(String meetingTheme) {
		this.meetingTheme = meetingTheme;
	}

	public String getMeetingContent() {
		return meetingContent;
	}

	public void setMeetingContent(String meetingContent) {
		this.meetingContent = meetingContent;
	}

	public String getMeetingFile() {
		return meetingFile;
	}

	public void setMeetingFile(String meetingFile) {
		this.meetingFile = meetingFile;
	}

	public String getMeetingFileLocal() {
		return meetingFileLocal;
	}

	public void setMeetingFileLocal(String meetingFileLocal) {
		this.meetingFileLocal = meetingFileLocal;
	}

	public String getMeetingTime() {
		return meetingTime;
	}

	public void setMeetingTime(String meetingTime) {
		this.meetingTime = meetingTime;
	}

	public String getMeetingType() {
		return meetingType;
	}

	public void setMeetingType(String meetingType) {
		this.meetingType = meetingType;
	}

	public String getMeetingAboutName() {
		return meetingAboutName;
	}

	public void setMeetingAboutName(String meetingAboutName) {
		this.meetingAboutName = meetingAboutName;
	}

	public String getMeetingAboutToUserID() {
		return meetingAboutToUserID;
	}

	/**
	 * The only place meetingAboutToUserID is assigned, since the full constructor skips it.
	 */
	public void setMeetingAboutToUserID(String meetingAboutToUserID) {
		this.meetingAboutToUserID = meetingAboutToUserID;
	}

	public String getMeetingCreaterId() {
		return meetingCreaterId;
	}

	public void setMeetingCreaterId(String meetingCreaterId) {
		this.meetingCreaterId = meetingCreaterId;
	}

	public String getMeetingCreator() {
		return meetingCreator;
	}

	public void setMeetingCreator(String meetingCreator) {
		this.meetingCreator = meetingCreator;
	}

	public String getMeetingImport() {
		return meetingImport;
	}

	public void setMeetingImport(String meetingImport) {
		this.meetingImport = meetingImport;
	}

	public String getMeetingImportLocal() {
		return meetingImportLocal;
	}

	public void setMeetingImportLocal(String meetingImportLocal) {
		this.meetingImportLocal = meetingImportLocal;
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
	public int hashCode() {
		// Multiplies by 31 and adds each of the seventeen fields in alphabetical order, with a
		// null string counting as 0.
		final int prime = 31;
		int result = 1;
		// Example: id 5 makes the result 31*1+5 = 36; a null meetingAboutName then gives 36*31+0 =
		// 1116. Int arithmetic wraps on overflow, so large results can turn negative without
		// error.
		result = prime * result + id;
		// Because every field feeds the hash, an instance held in a HashMap or HashSet should not
		// be modified while stored.
		result = prime * result
				+ (meetingAboutName == null ? 0 : meetingAboutName.hashCode());
		result = prime
				* result
				+ (meetingAboutToUserID == null ? 0 : meetingAboutToUserID
						.hashCode());
		result = prime * result
				+ (meetingContent == null ? 0 : meetingContent.hashCode());
		result = prime
				* result
				+ (meetingCreaterId == null ? 0 : meetingCreaterId.hashCode());
		result = prime * result
				+ (meetingCreator == null ? 0 : meetingCreator.hashCode());
		result = prime * result
				+ (meetingFile == null ? 0 : meetingFile.hashCode());
		result = prime * result
				+ (meetingFileLocal == null ? 0 : meetingFileLocal.hashCode());
		// meetingId is an int and enters the sum directly, like id.
		result = prime * result + meetingId;
		result = prime * result
				+ (meetingImport == null ? 0 : meetingImport.hashCode());
		result = prime
				* result
				+ (meetingImportLocal == null ? 0 : meetingImportLocal
						.hashCode());
		result = prime * result
				+ (meetingTheme == null ? 0 : meetingTheme.hashCode());
		result = prime * result
				+ (meetingTime == null ? 0 : meetingTime.hashCode());
		result = prime * result
				+ (meetingType == null ? 0 : meetingType.hashCode());
		result = prime * result
				+ (reserver1 == null ? 0 : reserver1.hashCode());
		result = prime * result
				+ (reserver2 == null ? 0 : reserver2.hashCode());
		result = prime * result
				+ (reserver3 == null ? 0 : reserver3.hashCode());
		return result;
	}

}
