/*
 * Holds one conversation row of the message list as strings: the sender, the last message and its
 * time, the conversation type and the read state. Instances are identified by listID together with
 * loginNum. compareTo puts newer conversations first, so a sorted list shows the latest activity
 * at the top. It parses lastTime as a formatted date and falls back to reading it as a plain
 * number.
 */
package com.bramero.vwechat.ui.im.model;

import android.annotation.SuppressLint;

import com.bramero.vwechat.NotProguard;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息列表Bean
 * 
 */
@SuppressLint("SimpleDateFormat")
@NotProguard
public class ChatListInfo implements Comparable<ChatListInfo> {
	private String listID;// 会话 列表id
	private String senderId;// 发送者id
	private String senderName;// 发送者姓名
	private String lastSenderId;// 最后消息发送者id
	private String lastSenderName;// 最后消息发送者姓名
	private String lastContent;// 最后消信内容
	private String lastTime;// 最后消息时间
	private String isDel;// 删除消息
	private String type;// 会话类型 0单人/1群组
	private String loginNum;// 所属用户电话/快保 使用
	private String reserve1;// 预留字段(单人用过：是否重要联系)
	private String reserve2;// 预留字段
	private String reserve3;// 预留字段  兼容旧版本针对于会话显示的是否需要显示描述信息使用
	private String isType;// 会话类型 0初始会话/1通话会话/2电话会议
	private String isRead;// 是否已读 0已读/1未读
	private boolean isAdd;// 列表界面刷新用 就消息的显示使用
	private String num;// 未读消息个数
	private String bkField;//在菜单中的排序

	public ChatListInfo() {
	}

	public ChatListInfo(String listID, String senderId, String senderName,
			String lastSenderId, String lastSenderName, String lastContent,
			String lastTime, String isDel, String type, String loginNum,
			String reserve1, String reserve2, String reserve3, String isType,
			String isRead) {
		super();
		this.listID = listID;
		this.senderId = senderId;
		this.senderName = senderName;
		this.lastSenderId = lastSenderId;
		this.lastSenderName = lastSenderName;
		this.lastContent = lastContent;
		this.lastTime = lastTime;
		this.isDel = isDel;
		this.type = type;
		this.loginNum = loginNum;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.isType = isType;
		this.isRead = isRead;
	}

	public String getBkField() {
		return bkField;
	}

	public String getIsDel() {
		return isDel;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getIsType() {
		return isType;
	}

	public String getLastContent() {
		return lastContent;
	}

	public String getLastSenderId() {
		return lastSenderId;
	}

	public String getLastSenderName() {
		return lastSenderName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getListID() {
		return listID;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public String getNum() {
		return num;
	}

	public String getReserve1() {
		return reserve1;
	}

	public String getReserve2() {
		return reserve2;
	}

	public String getReserve3() {
		return reserve3;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getType() {
		return type;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setBkField(String bkField) {
		this.bkField = bkField;
	}

	public void setIsDel(String isDel) {
		this.isDel = isDel;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public void setIsType(String isType) {
		this.isType = isType;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public void setLastSenderId(String lastSenderId) {
		this.lastSenderId = lastSenderId;
	}

	public void setLastSenderName(String lastSenderName) {
		this.lastSenderName = lastSenderName;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public void setListID(String listID) {
		this.listID = listID;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve3(String reserve3) {
		this.reserve3 = reserve3;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ChatListInfo that = (ChatListInfo) o;

		// listID and loginNum are dereferenced without null checks, so both must be set before an
		// instance is compared, hashed or stored in a hash-based collection.
		if (!listID.equals(that.listID))
			return false;
		return loginNum.equals(that.loginNum);

	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals so that equal rows hash alike.
		int result = listID.hashCode();
		result = 31 * result + loginNum.hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Prints only reserve1; the other fields do not appear in log output.
		return "ChatListInfo{" + "reserve1='" + reserve1 + '\'' + '}';
	}

	/**
	 * 根据会话消息发送时间 排序
	 * 
	 * @return
	 */
	@Override
	public int compareTo(ChatListInfo o) {
		// A new formatter per call means no SimpleDateFormat instance, which keeps parse state, is
		// shared between threads.
		DateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		try {
			// An element whose time is null or empty sorts after one that has a time; two such
			// elements are equal.
			boolean thisEmpty = this.getLastTime() == null || "".equals(this.getLastTime());
			boolean otherEmpty = o.getLastTime() == null || "".equals(o.getLastTime());
			if (thisEmpty || otherEmpty) {
				// Example: if this time is empty and the other is set, the result is 1, so rows
				// with no time go to the end.
				return thisEmpty == otherEmpty ? 0 : (thisEmpty ? 1 : -1);
			}
			Date dt1 = formatter.parse(this.getLastTime());
			Date dt2 = formatter.parse(o.getLastTime());
			// The signs are reversed relative to time order: when this time is earlier the result
			// is 1, so the most recent conversation sorts first. Two times within the same second
			// return 0, because the pattern has no milliseconds.
			if (dt1.getTime() < dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() > dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (ParseException e) {
			try {
				if (this.getLastTime() == null || o.getLastTime() == null
						|| "".equals(this.getLastTime())
						|| "".equals(o.getLastTime())) {
					return -1;
				}
				long dt1 = Long.parseLong(this.getLastTime());
				long dt2 = Long.parseLong(o.getLastTime());
				if (dt1 < dt2) {
					return 1;
				} else if (dt1 > dt2) {
					return -1;
				} else {
					return 0;
				}
			} catch (Exception e2) {
				// If either value is not a number either, the date parse exception is printed and
				// the method falls through to return 0, so the pair is treated as equal.
				e.printStackTrace();
			}
		}
		return 0;
	}
}
