/*
 * Plain holder for one reply recipient. Every field is a string, each with a getter and a setter,
 * and nothing is checked or converted.
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.NotProguard;

/**
 * Model封装回复人信息
 */
@NotProguard
public class ReciverInfo
{
	/**
	 * The read state is kept as text; this class does not fix which values it may take.
	 */
	private String mReadOrNot;// 阅读状态（是否阅读过）
	private String mReciverAccount;// 回复人的账号
	private String mReciverName;// 回复人的姓名
	private String mReciverPhotoUrl;// 回复人的头像
	private String mReplyContent;// 回复内容
	/**
	 * The reply time is stored as given, with no format enforced.
	 */
	private String mTime;// 回复时间
	/**
	 * Phone number of the replier. Its accessors drop the "m" prefix the other fields' accessors
	 * keep.
	 */
	private String replyTelNum;//手机号
	
	public String getReplyTelNum()
	{
		return replyTelNum;
	}

	public String getmReadOrNot()
	{
		return mReadOrNot;
	}
	
	public String getmReciverAccount()
	{
		return mReciverAccount;
	}
	
	public String getmReciverName()
	{
		return mReciverName;
	}
	
	public String getmReciverPhotoUrl()
	{
		return mReciverPhotoUrl;
	}
	
	public String getmReplyContent()
	{
		return mReplyContent;
	}
	
	public String getmTime()
	{
		return mTime;
	}
	
	public void setReplyTelNum(String replyTelNum)
	{
		this.replyTelNum = replyTelNum;
	}
	
	public void setmReadOrNot(String mReadOrNot)
	{
		this.mReadOrNot = mReadOrNot;
	}
	
	public void setmReciverAccount(String mReciverAccount)
	{
		this.mReciverAccount = mReciverAccount;
	}
	
	public void setmReciverName(String mReciverName)
	{
		this.mReciverName = mReciverName;
	}
	
	public void setmReciverPhotoUrl(String mReciverPhotoUrl)
	{
		this.mReciverPhotoUrl = mReciverPhotoUrl;
	}
	
	public void setmReplyContent(String mReplyContent)
	{
		this.mReplyContent = mReplyContent;
	}
	
	public void setmTime(String mTime)
	{
		this.mTime = mTime;
	}
	
}
