/*
 * Keeps one shared, mutable list of channel items, held in a public static field that any code can
 * read or reassign.
 */
package com.bramero.vwechat.ui.im.workplatform.manager;

import com.bramero.vwechat.ui.im.workplatform.model.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelManage {
	/**
	 * 默认的用户选择频道列表
	 */
	public static List<ChannelItem> channelList = new ArrayList<ChannelItem>();
}
