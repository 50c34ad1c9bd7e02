/*
 * Maps an integer phone-type code to a display label or to a CardInfo.InfoType value; both methods
 * are static and keep no state.
 */
package com.bramero.wechat.library_cardholder.model;

import com.bramero.wechat.library_cardholder.model.vo.CardInfo;

/**
 * 号码类型工具类
 * 
 */
public class PhoneTypeTool {

	/**
	 * (手机：1；座机：2；传真：3；其他：4,)
	 * 
	 * @param phoneType
	 *            类型编号
	 * @return 类型名称
	 */
	public static String getTypeName(int phoneType) {
		// Stays null for any code outside 1 to 4, since the switch has no default, so callers can
		// get null back.
		String typeName = null;
		switch (phoneType) {
		case 1:
			typeName = "手机";
			break;
		case 2:
			typeName = "座机";
			break;
		case 3:
			typeName = "传真";
			break;
		case 4:
			typeName = "其他";
			break;

		}
		return typeName;

	}

	/**
	 * 号码类型转化
	 * 
	 * @param phoneType
	 *            号码类型编号
	 * @return 号码类型枚举值
	 */
	public static CardInfo.InfoType getInfoType(int phoneType) {
		CardInfo.InfoType infoType;
		// Only code 1 maps to MOBILE; every other value, including fax, other and unknown codes,
		// falls to TELEPHONE.
		if (phoneType == 1) {
			infoType = CardInfo.InfoType.MOBILE;
		} else {
			infoType = CardInfo.InfoType.TELEPHONE;
		}
		return infoType;
	}

}
