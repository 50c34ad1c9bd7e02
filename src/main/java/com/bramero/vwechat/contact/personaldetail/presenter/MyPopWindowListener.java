/*
 * Callbacks an implementer receives for email, message and WeChat clicks.
 */
package com.bramero.vwechat.contact.personaldetail.presenter;

public interface MyPopWindowListener {
	public void onEmailClick();
	public void onMessageClick();
	public void onWechatClick();
}
