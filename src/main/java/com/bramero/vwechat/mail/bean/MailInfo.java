/*
 * Carries one mail message's recipients, CC list, sender, subject, body, attachments and
 * identifiers as a serializable value. Most members are plain get/set pairs that store the given
 * references, so arrays and lists stay shared with the caller. The email name is not kept on the
 * object: it is read from and written to MailConfigModel, so every instance sees the same value.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.io.Serializable;
import java.util.List;

@NotProguard
public class MailInfo implements Serializable {
	/**
	 * Keeps the serialized form tied to a fixed version number instead of one computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 1L;
	// 抄送人
	private String[] receiversCc;
	// 收件人
	private String[] receivers;
	// 发件人
	private String fromAddress;	
	// 主题
	private String subject;
	// 附件
	private List<AttachmentBean> attachmentInfos;
	// 邮件id
	private String messageId;
	private boolean validate;
	private String content;
	/**
	 * POP is the only mail protocol that requires uid to
	 * uniquely identify an email
	 */
	private String uid = null;
	public String getFromAddress() {
		return fromAddress;
	}
	public String[] getReceivers() {
		return receivers;
	}
	public String getSubject() {
		return subject;
	}
	public List<AttachmentBean> getAttachmentInfos() {
		return attachmentInfos;
	}
	public boolean isValidate() {
		return validate;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	
	/**
	 * The array is stored as given, so later changes the caller makes to it show up here.
	 */
	public void setReceivers(String[] receivers) {
		this.receivers = receivers;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * The list reference is kept, not copied, so the caller and this object share one list.
	 */
	public void setAttachmentInfos(List<AttachmentBean> attachmentInfos) {
		this.attachmentInfos = attachmentInfos;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String[] getReceiversCc() {
		return receiversCc;
	}
	public void setReceiversCc(String[] receiversCc) {
		this.receiversCc = receiversCc;
	}
	
	public String getUid() {
		return uid;
	}
	/**
	 * Set for POP messages, which need the uid to identify a mail; the field starts as null.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	/**
	 * Returns the user name stored by MailConfigModel, not anything held by this instance.
	 */
	public String getEmailName() {
		return MailConfigModel.getUserName();
	}
	/**
	 * Writes straight through to MailConfigModel, so the new name applies to all MailInfo objects
	 * and nothing is stored here.
	 */
	public void setEmailName(String emailName) {
		MailConfigModel.saveUserName(emailName);
	}	
}
