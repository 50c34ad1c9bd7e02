/*
 * Display row for one like: the liker's phone, name and avatar, the like time, and a ready-made
 * relative-time label. It is the element type that GetWeiXinService.getGroupMemberByPhones
 * returns.
 */
package com.bramero.migushanpao.bean;

/**
 * bean showlike
 * 
 *
 */
public class StepLikeShowBean {
	private String likeId;
	/** 电话*/
	private String likeTel;
	/** 时间*/
	private String likeTime;
	/** 头像*/
	private String likeAvater;
	/** 名称*/
	private String likeName;
	/** 距离该记录时间差如：1天前*/
	private String timeLag;
	
	public String getTimeLag() {
		return timeLag;
	}

	public void setTimeLag(String timeLag) {
		this.timeLag = timeLag;
	}

	public String getLikeName() {
		return likeName;
	}

	public void setLikeName(String likeName) {
		this.likeName = likeName;
	}


	public String getLikeAvater() {
		return likeAvater;
	}

	public void setLikeAvater(String likeAvater) {
		this.likeAvater = likeAvater;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}

	public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	public String getLikeTel() {
		return likeTel;
	}

	public void setLikeTel(String likeTel) {
		this.likeTel = likeTel;
	}

}
