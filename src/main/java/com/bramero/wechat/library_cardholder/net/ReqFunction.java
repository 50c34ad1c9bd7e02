package com.bramero.wechat.library_cardholder.net;

/**
 * 
 * 提供请求功能码,可用来对请求进行区分
 */
public class ReqFunction {

	/** 修改（新增）个人信息 */
	public static final String UPD_BUSI_CARD = "10014";

	/** 删除个人信息 */
	public static final String DEL_BUSI_CARD = "10013";

	/** 模糊查询（全部查询） */
	public static final String QRY_BUSI_CARD_LIST = "10011";

	/** 新增个人信息 */
	public static final String ADD_BUSI_CARD = "10014";
}
