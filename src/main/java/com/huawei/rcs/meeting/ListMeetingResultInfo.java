/*
 * Carries one meeting entry from a meeting list result: the meeting ID and sub-meeting ID,
 * subject, scheduler name, start time, time zone, access number, account ID, expected length,
 * maximum size, media type and state. Setters are protected, so only the package and subclasses
 * fill it, and other code reads it through public getters.
 */
package com.huawei.rcs.meeting;

import java.io.Serializable;

public class ListMeetingResultInfo implements Serializable {
	private String meetingId;// meeting ID
	private String subject;// meeting subject
	private String schedulerName; // scheduler user name
	private String startTime; // start time
	private int timeZone; // time zone
	private String accessNumber; // virtual phone number
	private long length; // meeting expect duration
	private int size; // meeting max number
	private int mediaType; // meeting media type
	private int state;
	private String accountId;
	private int subMeetingId;

	/**
	 * The public no-argument constructor leaves every String field null and every number 0.
	 */
	public ListMeetingResultInfo() {

	}

	/**
	 * The parameter order differs from the field order: subMeetingId comes second, and accountId
	 * precedes the numeric values. Callers must follow this order, because several adjacent
	 * parameters share a type and would not be caught if swapped.
	 */
	protected ListMeetingResultInfo(String meetingId, int subMeetingId,
			String subject, String schedulerName, String startTime,
			String accessNumber, String accountId, int timeZone, long length,
			int size, int mediaType, int state) {

		this.meetingId = meetingId;
		this.subMeetingId = subMeetingId;
		this.subject = subject;
		this.schedulerName = schedulerName;
		this.startTime = startTime;
		this.accessNumber = accessNumber;
		this.timeZone = timeZone;
		this.length = length;
		this.size = size;
		this.mediaType = mediaType;
		this.state = state;
		this.accountId = accountId;

	}

	public int getTimeZone() {

		return timeZone;
	}

	protected void setTimeZone(int timeZone) {

		this.timeZone = timeZone;
	}

	public int getSize() {

		return size;
	}

	protected void setSize(int size) {

		this.size = size;
	}

	public int getMediaType() {

		return mediaType;
	}

	protected void setMediaType(int mediaType) {

		this.mediaType = mediaType;
	}

	public int getState() {

		return state;
	}

	protected void setState(int state) {

		this.state = state;
	}

	public long getLength() {

		return length;
	}

	/**
	 * The length is kept as a long, unlike the other int counters.
	 */
	protected void setLength(long length) {

		this.length = length;
	}

	public String getSubject() {

		return subject;
	}

	protected void setSubject(String subject) {

		this.subject = subject;
	}

	public String getSchedulerName() {

		return schedulerName;
	}

	protected void setSchedulerName(String schedulerName) {

		this.schedulerName = schedulerName;
	}

	public String getStartTime() {

		return startTime;
	}

	protected void setStartTime(String startTime) {

		this.startTime = startTime;
	}

	public String getMeetingId() {

		return meetingId;
	}

	protected void setMeetingId(String id) {

		meetingId = id;
	}

	public String getAccessNumber() {

		return accessNumber;
	}

	protected void setAccessNumber(String accessNumber) {

		this.accessNumber = accessNumber;
	}

	public String getAccountId() {

		return accountId;
	}

	protected void setAccountId(String accountId) {

		this.accountId = accountId;
	}

	public int getSubMeetingId() {

		return subMeetingId;
	}

	protected void setSubMeetingId(int subMeetingId) {

		this.subMeetingId = subMeetingId;
	}

}
