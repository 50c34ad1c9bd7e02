/*
 * Pairs a message key with an int isSecret flag; the flag reads 0 when never set.
 */
package com.bramero.vwechat.entity;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class SecretInfo {

	private String pkMessage;
	
	private int isSecret;

	public int getIsSecret() {
		return isSecret;
	}

	public String getPkMessage() {
		return pkMessage;
	}

	public void setIsSecret(int isSecret) {
		this.isSecret = isSecret;
	}

	public void setPkMessage(String pkMessage) {
		this.pkMessage = pkMessage;
	}

	
	
}
