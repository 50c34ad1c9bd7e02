/*
 * Maps each chat message type code to the bracketed label shown for it, with lookups from a code
 * to its constant or to its label. Unknown codes, including null, resolve to TEXT or to the label
 * [未知].
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.NotProguard;

/**
 * 说明： 聊天消息类型枚举<br>
 * 0其他类型 1文字  2 图片 3 语音 4 地理位置 5视频 6文件 7名片 8分享 10图文消息<br>
 */
@NotProguard
public enum ChatType {
	OTHER("[其他类型]","0"),
	TEXT("[文字]","1"),
	IMAGE("[图片]","2"),
	VOICE("[语音]","3"),
	LOCATION("[位置]","4"),
	VIDEO("[视频]","5"),
	FILE("[文件]","6"),
	CARD("[名片]","7"),
	SHARE("[分享]","8"),
	GRAPHIC("[图文消息]","10");
	
	private String key;
	private String value;
	
	
	/**
	 * key holds the display label and value holds the numeric code; the codes run from 0 to 8 and
	 * then 10.
	 */
	private ChatType(String key,String value) {
		this.value=value;
		this.key=key;
	}
	/** 获取对应的type */
	public static ChatType getChatType(String value){
		for (ChatType chatType : ChatType.values()) {
			if (chatType.getValue().equals(value)) {
				return chatType;
			}
		}
		return TEXT;
	}
	
	/** 获取对应的key */
	public static String getKey(String value){
		for (ChatType chatType : ChatType.values()) {
			if (chatType.getValue().equals(value)) {
				return chatType.getKey();
			}
		}
		return "[未知]";
	}
	public String getValue() {
		return this.value;
	}
	/**
	 * These setters change the shared enum constant, so a new label or code is seen by every
	 * caller.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getKey() {
		return this.key;
	}
	
}
