/*
 * Builds the list of function panel entries for the chat input area, each with an id, a label and
 * an icon. Every call starts from a fresh list of the six shared entries with ids 0 to 5, then
 * appends the extras for a group chat or a single chat. Callers may therefore change the returned
 * list without affecting others.
 */
package com.bramero.vwechat.ui.im.model;

import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

public class IMFuntionFactor {
	private static List<IMFunctionBean> createBaseFunctions() {
		List<IMFunctionBean> functions = new ArrayList<IMFunctionBean>();
		functions.add(new IMFunctionBean(0, "表情",
				R.drawable.app_panel_expression_icon));
		functions.add(new IMFunctionBean(1, "图片", R.drawable.app_panel_pic_icon));
		functions.add(new IMFunctionBean(2, "位置",
				R.drawable.app_panel_location_icon));
		functions.add(new IMFunctionBean(3, "视频",
				R.drawable.app_panel_video_icon));
		functions.add(new IMFunctionBean(4, "文件",
				R.drawable.app_panel_efile_icon));
		functions.add(new IMFunctionBean(5, "名片",
				R.drawable.app_panel_carte_icon));
		return functions;
	}

	public static List<IMFunctionBean> createForGroup() {
		List<IMFunctionBean> curFunctions = createBaseFunctions();
		curFunctions.add(new IMFunctionBean(7, "电话会议",
				R.drawable.app_panel_carte_icon));
		curFunctions.add(new IMFunctionBean(9, "语音输入", R.drawable.app_panel_voice_lx));	//群聊添加语音输入面板
		return curFunctions;
	}

	public static List<IMFunctionBean> createForSingle() {
		List<IMFunctionBean> curFunctions = createBaseFunctions();
		// authority() returns false, so a single chat gets ids 0 to 5, 8 and 9, and never 6.
		if (authority()) {
			curFunctions.add(new IMFunctionBean(6, "商务电话",
					R.drawable.app_panel_carte_icon));
		}
		curFunctions.add(new IMFunctionBean(8, "阅后即焚",
				R.drawable.app_panel_fire_icon));
		curFunctions.add(new IMFunctionBean(9, "语音输入", R.drawable.app_panel_voice_lx));	//语音输入面板
		return curFunctions;
	}

	/**
	 * 权限判断
	 * 
	 * @return
	 */
	private static boolean authority() {
		return false;
	}
}
