/*
 * Plain data holder for a remind record: message and remind keys, a creation time, and the names
 * and ids of sender and receiver. All fields are strings with matching getters and setters and no
 * validation, so any of them may be null when unset.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class RemindInfo {

	private String receiver;
	
	private String pk_message;
	
	/**
	 * Kept as text; no date format is parsed or checked here.
	 */
	private String createtime;
	
	private String pk_remind;
	
	private String sender;
	
	private String senderid;
	
	private String receiverid;
	
	public String getCreatetime() {
		return createtime;
	}
	public String getPk_message() {
		return pk_message;
	}
	public String getPk_remind() {
		return pk_remind;
	}
	public String getReceiver() {
		return receiver;
	}
	public String getReceiverid() {
		return receiverid;
	}
	public String getSender() {
		return sender;
	}
	public String getSenderid() {
		return senderid;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setPk_message(String pk_message) {
		this.pk_message = pk_message;
	}
	public void setPk_remind(String pk_remind) {
		this.pk_remind = pk_remind;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public void setReceiverid(String receiverid) {
		this.receiverid = receiverid;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}
	
	
}
