/*
 * One row of the step leaderboard: user identity, step total and rank as strings, avatar, like
 * state and like count, plus a type marking which kind of row it is.
 */
package com.bramero.migushanpao.bean;

/*
 * 步数排行榜
 */
public class StepRankingBean {
	
	
	 /**
	  * Values for the type field. TYPE_LOAD (-1) is distinct from the two values described in the
	  * field comment.
	  */
	 public static final int TYPE_CORP = 0;
	 public static final int TYPE_LOAD = -1;
	 public static final int TYPE_SELF = 1;
	
	private String userName;//用户名
	private String telNum;//电话号码
	private String userId;
	private String stepgauge;
	/** 排名 */
	private String rangking;
	/** 头像*/
	private String avatar;
	
	/**
	 * Local flag, separate from isLiked, that starts out false.
	 */
	private boolean clickLike = false;//是否点击了喜欢
	
	private int totalLikes;
	
	/**
	 * Defaults to 0, so a row with no type set counts as TYPE_CORP.
	 */
	private int type;//0 是全部用户， 1是当前用户
	
	/**
	 * An int and separate from clickLike; the two values are not kept in sync by this class.
	 */
	private int isLiked;//是否点击了喜欢
	
	
	public boolean isClickLike() {
		return clickLike;
	}

	public void setClickLike(boolean clickLike) {
		this.clickLike = clickLike;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public int getTotalLikes() {
		return totalLikes;
	}

	public void setTotalLikes(int totalLikes) {
		this.totalLikes = totalLikes;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getRangking() {
		return rangking;
	}

	public void setRangking(String rangking) {
		this.rangking = rangking;
	}

	public String getStepgauge() {
		return stepgauge;
	}

	public void setStepgauge(String stepgauge) {
		this.stepgauge = stepgauge;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
