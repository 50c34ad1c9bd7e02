/*
 * Base for mail objects that are identified by a message ID, or by a POP uid when the message ID
 * is null. Equality and hashing both use whichever key is present, and subclasses supply the raw
 * compareTo.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

/**
 * 邮件基础对象
 */
@NotProguard
public abstract class EmailBaseBean implements Comparable {

	private String messageID;
	//POP时用到此主键
	private String uid;

	/**
	 * Returns false when obj is null or when this object has neither key. Otherwise it compares
	 * the message IDs, or the uids when this message ID is null, so the key chosen depends on this
	 * object only.
	 */
	public boolean equals(Object obj) {
		if (obj == null || messageID == null && uid == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		return messageID == null ? uid
				.equals(((EmailBaseBean) obj).getUid()) : messageID
				.equals(((EmailBaseBean) obj).getMessageID());
	}

	/**
	 * Follows the same key choice as equals: the message ID when set, else the uid, else 0.
	 */
	public int hashCode() {
		if (messageID != null) {
			return messageID.hashCode();
		}
		return uid == null ? 0 : uid.hashCode();
	}

	public String getMessageID() {
		return messageID;
	}

	public String getUid() {
		return uid;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
