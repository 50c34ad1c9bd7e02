package com.bramero.wechat.library_cardholder.model;

/**
 * The card holder's user, set by CardHolderMainActivity from its intent ("userPhoneNum", "USER_ID").
 */
public class Common {
	public static String userPhoneNum;
	public static String userMemberId;
}
