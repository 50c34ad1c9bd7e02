/*
 * Stores and reads the app entries shown at the top of the message page, plus a per-login read
 * flag, all in one private SharedPreferences file. One eagerly created instance is shared through
 * getInstance. Each setter serializes a CollectionAppDTO to fastjson text under its own key, and
 * the matching getter parses that text back. A getter therefore returns what the last set under
 * the same key wrote, or null when nothing usable is stored.
 */
package com.bramero.vwechat.ui.im.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.rennodor.utils.StringUtils;

/**
 * 消息页面顶部条目 model
 *
 */
public class IMTopModel {
	/**
	 * Preference keys, one per stored entry. KEY_READ is also suffixed with the login number, so
	 * each account gets its own flag.
	 */
	private final String KEY_OA_APP = "oa_app";
	private final String KEY_COMPANY_MEETING = "company_meeting";
	private final String KEY_ONELINE_TRAIN = "oneline_train";
	private final String KEY_READ = "read";
	
	/**
	 * Public display names for the top entries, kept apart from the stored JSON.
	 */
	public static final String NAME_OA_APP = "OA办公";
	public static final String NAME_COMPANY_MEETING = "公司会议";
	public static final String NAME_ONELINE_TRAIN = "一线直通车";
	
	private final String DEFAULT_OA = "{\"description\":\"OA办公\",\"ftpUrl\":\"http://203.0.113.10/vwt_moa/page1/user.jsp\",\"id\":\"YOUR_APP_ID\",\"imgUrlLocal\":0,\"isAttend\":0,\"isCancelAttention\":1,\"isFreeLogin\":\"2\",\"isSystemApp\":2,\"logo\":\"/group1/M00/AE/BF/rBIEy1ea7keAeNj-AABEPcclDlY501.png\",\"name\":\"OA办公\",\"packageName\":\"\",\"paramFlag\":\"1\",\"paramList\":\"[\\\"FromUserTelNum\\\",\\\"FromUserId\\\",\\\"src\\\",\\\"token\\\",\\\"OAaccount=sampleuser1;sampleuser2\\\"]\",\"preset\":1,\"securityKey\":\"YOUR_SECURITY_KEY\",\"showDel\":false,\"showType\":1,\"sort\":0,\"token\":\"YOUR_TOKEN\",\"type\":2,\"workType\":0}";
	private final String DEFAULT_COMPANY_MEETING = "{\"description\":\"公司会议\",\"ftpUrl\":\"http://203.0.113.10/vwt_mobile_meeting/page/user.jsp\",\"id\":\"YOUR_APP_ID\",\"imgUrlLocal\":0,\"isAttend\":0,\"isCancelAttention\":1,\"isFreeLogin\":\"2\",\"isSystemApp\":2,\"logo\":\"/group1/M00/42/05/rBIEy1ea9YOAOFaUAABMBBVP3y4060.png\",\"name\":\"公司会议\",\"packageName\":\"\",\"paramFlag\":\"1\",\"paramList\":\"[\\\"FromUserTelNum\\\",\\\"FromUserId\\\",\\\"src\\\",\\\"token\\\",\\\"OAaccount=sampleuser1;sampleuser2\\\"]\",\"preset\":1,\"securityKey\":\"YOUR_SECURITY_KEY\",\"showDel\":false,\"showType\":1,\"sort\":1,\"token\":\"YOUR_TOKEN\",\"type\":2,\"workType\":0}";

	private IMTopModel() {
	}

	/**
	 * Built when the class loads, so getInstance never returns null and every caller shares this
	 * object.
	 */
	private static final IMTopModel model = new IMTopModel();

	public static IMTopModel getInstance() {
		return model;
	}

	/**
	 * The file name comes from checkToOle applied to this class's name. The file is looked up on
	 * every call, so all getters and setters read and write the same file.
	 */
	private SharedPreferences getPreferences() {
		return  VWeChatApplication.getApplication().getSharedPreferences(
				VWeChatApplication.getInstance().checkToOle(this.getClass().getName()),
				Context.MODE_PRIVATE
		);
	}

	public void setOA(final CollectionAppDTO data) {
		LogFileUtil.getInstance().writeDefaultLog("saving oa preference");
		// The length is logged rather than the content, so the stored JSON text itself never
		// reaches the log file.
		String content = JSON.toJSONString(data);
		LogFileUtil.getInstance().writeDefaultLog("content length: " + content.length());
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a getOA right after sees the new value.
		getPreferences().edit().putString(KEY_OA_APP, content).apply();
	}

	public void updateEmailState() {
		
	}

	/**
	 * A parse exception is caught and logged, and the method then returns null instead of
	 * throwing.
	 */
	public CollectionAppDTO getOA() {
		String preference = getPreferences().getString(KEY_OA_APP, null);
		LogFileUtil.getInstance().writeDefaultLog("getOA preference present = " + (preference != null));
		try {
			return JSON.parseObject(preference, CollectionAppDTO.class);
		} catch (Exception e) {
			LogFileUtil.getInstance().writeDefaultLog("getOA preference json parse error\n" + e.getMessage());
			return null;
		}
	}

	public void setCompanyMeeting(final CollectionAppDTO data) {
		getPreferences().edit().putString(KEY_COMPANY_MEETING, JSON.toJSONString(data)).apply();
	}

	public void setOneLineTrain(final CollectionAppDTO data) {
		LogFileUtil.getInstance().writeDefaultLog("saving OneLineTrain preference");
		String content = JSON.toJSONString(data);
		LogFileUtil.getInstance().writeDefaultLog("content length: " + content.length());
		getPreferences().edit().putString(KEY_ONELINE_TRAIN, content).apply();
	}

	public CollectionAppDTO getCompanyMeeting() {
		String preference = getPreferences().getString(KEY_COMPANY_MEETING, null);
		// Null or empty text yields null before any parse. This getter has no try block, so
		// malformed JSON throws to the caller.
		if (StringUtils.isNotEmpty(preference)) {
			return JSON.parseObject(preference, CollectionAppDTO.class);
		} else {
			return null;
		}

	}

	/**
	 * Reads and logs the same way as getOA: a parse exception is logged and turned into null.
	 */
	public CollectionAppDTO getOneLineTrain() {
		String preference = getPreferences().getString(KEY_ONELINE_TRAIN, null);
		LogFileUtil.getInstance().writeDefaultLog("getOneLineTrain preference present = " + (preference != null));

		try {
			return JSON.parseObject(preference, CollectionAppDTO.class);
		} catch (Exception e) {
			LogFileUtil.getInstance().writeDefaultLog("getOneLineTrain preference json parse error\n" + e.getMessage());
			return null;
		}
	}

	private void setRead(final boolean isRead) {
		// The key is KEY_READ plus the current login number, so switching accounts reads a
		// different flag.
		getPreferences().edit().putBoolean(KEY_READ + LoginUtil.getLN(), isRead).apply();
	}

	public boolean isRead() {
		// Defaults to true when the current login has never stored a value.
		return getPreferences().getBoolean(KEY_READ + LoginUtil.getLN(), true);
	}
}
