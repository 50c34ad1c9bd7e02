/*
 * Carries one mail account's server settings as strings: account name, domain, receive protocol,
 * host, port and SSL value, plus SMTP host, port and SSL value. It converts to and from
 * MailConfig. The constructor copies a MailConfig field by field, turning its SSL values into
 * strings with String.valueOf. toMailConfig copies everything back, parsing the two SSL strings
 * with Integer.parseInt.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class EmailConfig {
	private String mailName;
	private String mailDomain;
	private String receiveProtocol;
	private String receiveAdderss;
	private String receivePort;
	private String receiveSsl;
	private String smtpAddress;
	private String smtpPort;
	private String smtpSsl;
	
	public EmailConfig() {
	}
	
	/**
	 * config must not be null, since every field is read through one of its getters.
	 */
	public EmailConfig(MailConfig config) {
		setMailName(config.getMailname());
		setMailDomain(config.getMaildomain());
		setReceiveProtocol(config.getReceiveprotocol());
		setReceiveAdderss(config.getReceiveadderss());
		setReceivePort(config.getReceiveport());
		setReceiveSsl(String.valueOf(config.getReceivessl()));
		setSmtpAddress(config.getSmtpaddress());
		setSmtpPort(config.getSmtpport());
		setSmtpSsl(String.valueOf(config.getSmtpssl()));
	}
	
	public String getMailName() {
		return mailName;
	}

	public void setMailName(String mailName) {
		this.mailName = mailName;
	}

	public String getMailDomain() {
		return mailDomain;
	}

	public void setMailDomain(String mailDomain) {
		this.mailDomain = mailDomain;
	}

	public String getReceiveProtocol() {
		return receiveProtocol;
	}

	public void setReceiveProtocol(String receiveProtocol) {
		this.receiveProtocol = receiveProtocol;
	}

	public String getReceiveAdderss() {
		return receiveAdderss;
	}

	public void setReceiveAdderss(String receiveAdderss) {
		this.receiveAdderss = receiveAdderss;
	}

	public String getReceivePort() {
		return receivePort;
	}

	public void setReceivePort(String receivePort) {
		this.receivePort = receivePort;
	}

	public String getReceiveSsl() {
		return receiveSsl;
	}

	public void setReceiveSsl(String receiveSsl) {
		this.receiveSsl = receiveSsl;
	}

	public String getSmtpAddress() {
		return smtpAddress;
	}

	public void setSmtpAddress(String smtpAddress) {
		this.smtpAddress = smtpAddress;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSmtpSsl() {
		return smtpSsl;
	}

	public void setSmtpSsl(String smtpSsl) {
		this.smtpSsl = smtpSsl;
	}

	/**
	 * 转化成本地配置
	 * @return mailConfig java对象
	 */
	public MailConfig toMailConfig() {
		MailConfig config = new MailConfig();
		config.setMailname(getMailName());
		config.setMaildomain(getMailDomain());
		config.setReceiveprotocol(getReceiveProtocol());
		config.setReceiveadderss(getReceiveAdderss());
		config.setReceiveport(getReceivePort());
		// Both SSL strings must hold decimal integers: after setSmtpSsl("1") the MailConfig gets
		// 1. A null or non-numeric value makes Integer.parseInt throw NumberFormatException, and
		// no config is returned.
		config.setReceivessl(Integer.parseInt(getReceiveSsl()));
		config.setSmtpaddress(getSmtpAddress());
		config.setSmtpport(getSmtpPort());
		config.setSmtpssl(Integer.parseInt(getSmtpSsl()));
		return config;
	}
}
