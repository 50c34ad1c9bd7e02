/*
 * Holds one task-list row: the task and row ids, login and sender details, the last message with
 * its time, and the delete, type, direction and result flags. It implements Serializable, so
 * instances can be written with Java serialization. Each field has a plain getter and setter.
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

/**
 * model封装任务信息
 */
@NotProguard
public class TaskListInfo implements Serializable {

	/**
	 * mId and mTaskId are ints, so an instance whose setters were never called reports 0 for both.
	 */
	private int mId;// 对应的id

	private int mTaskId;// 任务id

	private String mLoginNum;// 登录账号

	private String mSendId;// 发送人id

	private String mSendName;// 发送人姓名

	private String mLastContent;// 最后发送的内容

	private String mLastTime;// 最后发送的时间

	/**
	 * The delete, type and direction flags are strings; their values are not interpreted here.
	 */
	private String mIsDel;// 是否删除

	private String mType;// 类型是否抄送
	
	private String misCome;//是否是我的
	
	/**
	 * Result code for whether the message was sent, stored as received.
	 */
	private String resultCode;//信息是否发送成功的标识码
	
	/**
	 * The accessor is named getMisCome to match the field misCome.
	 */
	public String getMisCome()
	{
		return misCome;
	}

	public String getResultCode()
	{
		return resultCode;
	}
	
	public int getmId() {
		return mId;
	}

	public String getmIsDel() {
		return mIsDel;
	}

	public String getmLastContent() {
		return mLastContent;
	}
	public String getmLastTime() {
		return mLastTime;
	}

	public String getmLoginNum() {
		return mLoginNum;
	}
	public String getmSendId() {
		return mSendId;
	}

	public String getmSendName() {
		return mSendName;
	}
	public int getmTaskId() {
		return mTaskId;
	}
	public String getmType() {
		return mType;
	}
	
	public void setMisCome(String misCome)
	{
		this.misCome = misCome;
	}
	
	public void setResultCode(String resultCode)
	{
		this.resultCode = resultCode;
	}
	
	public void setmId(int mId) {
		this.mId = mId;
	}
	public void setmIsDel(String mIsDel) {
		this.mIsDel = mIsDel;
	}
	public void setmLastContent(String mLastContent) {
		this.mLastContent = mLastContent;
	}
	public void setmLastTime(String mLastTime) {
		this.mLastTime = mLastTime;
	}
	public void setmLoginNum(String mLoginNum) {
		this.mLoginNum = mLoginNum;
	}
	public void setmSendId(String mSendId) {
		this.mSendId = mSendId;
	}
	public void setmSendName(String mSendName) {
		this.mSendName = mSendName;
	}
	public void setmTaskId(int mTaskId) {
		this.mTaskId = mTaskId;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
}
