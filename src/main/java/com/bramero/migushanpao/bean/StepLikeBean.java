/*
 * Plain record of one like: who liked (likeTelnum), when, which step date, the liked phone number,
 * and user and corp ids, all held as strings.
 */
package com.bramero.migushanpao.bean;

/**
 * 点赞记录
 *
 */
public class StepLikeBean {
	private String userId;
	private String corpId;
	private String likeId;
	private String likeTelnum;
	private String likeTime;
	private String stepDate;
	private String telNum;
	
	/**
	 * Leaves every field null so that it can be filled through the setters.
	 */
	public StepLikeBean(){
		
	}

	/**
	 * The parameter order is alphabetical by name and differs from the field order; likeTime comes
	 * before likeTelnum, so callers that swap those two strings will get no compile error.
	 */
	public StepLikeBean(String corpId, String likeId, String likeTime, String likeTelnum, String stepDate, String telNum, String userId) {
		super();
		this.corpId = corpId;
		this.likeId = likeId;
		this.likeTime = likeTime;
		this.likeTelnum = likeTelnum;
		this.stepDate = stepDate;
		this.telNum = telNum;
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	public String getLikeTelnum() {
		return likeTelnum;
	}

	public void setLikeTelnum(String likeTelnum) {
		this.likeTelnum = likeTelnum;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}

	public String getStepDate() {
		return stepDate;
	}

	public void setStepDate(String stepDate) {
		this.stepDate = stepDate;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}
	
}
