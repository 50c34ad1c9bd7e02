/*
 * Serializable data holder for one question-and-answer entry: a numeric question id, the content,
 * the reply text, and the names and ids of the sending user and the replied-to user. It has only
 * getters and setters with no checks.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

import java.io.Serializable;

@NotProguard
public class RequestionAnswerInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible class
	 * changes; changing it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID= -2407441983190940422L;

	/**
	 * The only numeric field, so it reads 0, not null, when never set.
	 */
	private int quest_Id;

	private String reply_Content;
	
	private String reply_user_Id;
	
	private String content;
	
	private String from_User_Name;
	
	private String from_User_Id;
	
	private String reply_user_Name;

	public String getContent() {
		return content;
	}

	public String getFrom_User_Id() {
		return from_User_Id;
	}

	public String getFrom_User_Name() {
		return from_User_Name;
	}

	public int getQuest_Id() {
		return quest_Id;
	}

	public String getReply_Content() {
		return reply_Content;
	}

	public String getReply_user_Id() {
		return reply_user_Id;
	}

	public String getReply_user_Name() {
		return reply_user_Name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFrom_User_Id(String from_User_Id) {
		this.from_User_Id = from_User_Id;
	}

	public void setFrom_User_Name(String from_User_Name) {
		this.from_User_Name = from_User_Name;
	}

	public void setQuest_Id(int quest_Id) {
		this.quest_Id = quest_Id;
	}

	public void setReply_Content(String reply_Content) {
		this.reply_Content = reply_Content;
	}

	public void setReply_user_Id(String reply_user_Id) {
		this.reply_user_Id = reply_user_Id;
	}

	public void setReply_user_Name(String reply_user_Name) {
		this.reply_user_Name = reply_user_Name;
	}

	


	
}
