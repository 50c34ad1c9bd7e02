/*
 * Converts between numeric group ids and their prefixed string form; for example, 42 becomes
 * fixed_group42 and decodes back to 42.
 */
package com.bramero.vwechat.ui.im.model;

import com.rennodor.utils.StringUtils;

/**
 * IM组ID格式化工具类
 * 
 */
public class IMGroupUtil {

	private static final String GROUP_ID_PREFIX = "fixed_group";

	/**
	 * 格式化出IM组ID
	 * @param groupId
	 * @return
	 */
	public static String encodeGroupId(long groupId) {
		return GROUP_ID_PREFIX + groupId;
	}

	/**
	 * 取出本地数据库保存的groupID
	 * @param groupId
	 * @return
	 */
	public static long decodeGroupId(String groupId) {
		if (StringUtils.isEmpty(groupId))
			return 0;
		long grId = 0;
		// 去除前缀
		if (groupId.startsWith(GROUP_ID_PREFIX))
			groupId = groupId.substring(GROUP_ID_PREFIX.length());
		// A value that is not a valid long after the prefix is stripped logs the exception and
		// yields 0, the same result as empty input.
		try {
			grId = Long.valueOf(groupId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return grId;
	}

	/**
	 * 格式化组id
	 * @param groupId
	 * @return
	 */
	public static String encodeGroupId(String groupId) {
		// Ids that are already prefixed or empty pass through unchanged, so calling this twice
		// gives the same result.
		if (!StringUtils.isEmpty(groupId) && !groupId.startsWith(GROUP_ID_PREFIX))
			groupId = String.format("%s%s", GROUP_ID_PREFIX, groupId);
		return groupId;
	}
}
