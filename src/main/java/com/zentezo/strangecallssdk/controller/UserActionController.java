/*
 * Uploads usage log lines to the server's log method, signing each request with a digest of the
 * device id, the timestamp id, a fixed type and signKey. uploadLog formats one pipe-separated line
 * for a cache-query or user-count event and posts it. On any failure it hands the line to
 * FileLogUtils.saveLog. uploadAllData posts a caller-supplied content string without that
 * fallback. Both use the shared HTTPS-or-plain switch, and DataParser.isUserActionSuccess decides
 * success.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActionController {
	private Context context;
	private StrangeCallsSdkSetting preference;
	private String signKey = "YOUR_SIGN_KEY";

	public UserActionController(Context context) {
		this.context = context;
		preference = new StrangeCallsSdkSetting(this.context);
	}

	/**
	 * Fields go in this order: type name, queried number, contact name, phone number, mark
	 * content, longitude, latitude and log time, joined by "|". With a null markNumber and
	 * calledNumber "1234567" the line starts "本地缓存查询|1234567||||".
	 */
	private String buildCacheLog(MarkNumber markNumber, String endpointId,
			String calledNumber, String phoneNum) {
		String contactName = "";
		String content = "";
		String typeName = "本地缓存查询";
		if (markNumber != null) {
			contactName = markNumber.contactName;
			// A present markNumber overrides the phoneNum argument. Only content is guarded
			// against null, so a null contactName or phoneNum is written as "null".
			phoneNum = markNumber.phoneNum;
			content = markNumber.markContent;
			if (content == null) {
				content = "";
			}
		}
		content = typeName + "|" + calledNumber + "|" + contactName + "|"
				+ phoneNum + "|" + content + "|"
				+ preference.getString("longitude") + "|"
				+ preference.getString("latitude") + "|"
				+ AppUtil.getLogTime();
		return content;
	}

	private String buildUserCountLog(String endpointId) {
		String content = "";
		String typeName = "SDK用户数";
		// Produces "SDK用户数|<device id>|<channel>|<version>|<log time>".
		content = typeName + "|" + endpointId + "|" + Constant.CHANNEL_ID
				+ "|" + Constant.VERSION + "|" + AppUtil.getLogTime();
		return content;
	}

	/**
	 * 上传日志，失败时保存到本地
	 * 
	 * @param markNumber
	 *            查询结果
	 * @param idx
	 *            日志类型
	 * @return 是否上传成功
	 */
	public boolean uploadLog(MarkNumber markNumber, String idx,
			String calledNumber, String phoneNum) {
		JSONObject sendMsg = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject log = new JSONObject();
		boolean result = false;

		String timeStamp = String.valueOf(System.currentTimeMillis());
		String endpointId = "";
		String signature = "";
		try {
			endpointId = AppUtil.getDeviceId(context);
			// The parts are concatenated with no separators before digesting. timeStamp is also
			// sent as the request id below, so the signed id matches the one sent.
			String sign = "device_id=" + endpointId + "id=" + timeStamp
					+ "type=modian" + signKey;
			signature = AppUtil.digest(sign);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();

		}

		String content = "";
		// An idx other than the two known types leaves content empty, which is still posted. A
		// null idx throws NullPointerException.
		if (idx.equals(FileLogUtils.TYPE_CACHE_QUERY)) {
			content = buildCacheLog(markNumber, endpointId, calledNumber,
					phoneNum);
			if (!TextUtils.isEmpty(content)) {
				StrangeLog.debug("日志", content);
			}
		} else if (idx.equals(FileLogUtils.TYPE_USER_COUNT)) {
			content = buildUserCountLog(endpointId);
		}

		try {

			log.put("content", content);
			params.put("from", Constant.CHANNEL_ID);
			params.put("device_id", endpointId);
			params.put("version", Constant.VERSION);
			params.put("mobile_num", "");
			params.put("imei", AppUtil.getImei(context));
			params.put("imsi", AppUtil.getImsi(context));
			params.put("client_id", "4");
			params.put("type", "modian");
			// Declares "|" as the separator used between the fields of the log content.
			params.put("fieldSeperatorChar", "|");
			params.put("signature", signature);
			params.put("log", log);

			sendMsg.put("id", timeStamp);
			sendMsg.put("jsonrpc", Constant.JSONRPC_VERSION);
			sendMsg.put("params", params);
			sendMsg.put("method", CDataInterfaceUrl.LOG_METHOD);

			JSONObject data = null;
			if (CDataInterfaceUrl.USE_HTTPS) {
				data = postSecure(sendMsg.toString());
			} else {
				data = postPlain(sendMsg);
			}

			if (data != null) {
				StrangeLog.debug("上传日志，返回参数", data.toString());
				result = DataParser.isUserActionSuccess(data);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		} catch (Exception e) {
			// ignored; the log is kept locally below
		}

		// The line is saved locally under idx whenever the post failed, threw, or the server
		// reported no success.
		if (!result) {
			FileLogUtils.saveLog(context, content, idx);

		}

		return result;
	}

	/**
	 * 上报全部数据
	 * 
	 * @param content
	 *            上报内容
	 * @return 是否上报成功
	 */
	public boolean uploadAllData(String content) {
		// Sends content unchanged as the log body. Unlike uploadLog, it keeps no local copy when
		// sending fails.
		JSONObject sendMsg = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject log = new JSONObject();
		boolean success=false;

		String timeStamp = String.valueOf(System.currentTimeMillis());
		String endpointId = "";
		String signature = "";
		// Signs with the same device id, timestamp and type scheme as uploadLog. A digest failure
		// leaves the signature empty.
		try {
			endpointId = AppUtil.getDeviceId(context);
			String sign = "device_id=" + endpointId + "id=" + timeStamp
					+ "type=modian" + signKey;
			signature = AppUtil.digest(sign);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		try {
			log.put("content", content);
			params.put("from", Constant.CHANNEL_ID);
			params.put("device_id", endpointId);
			params.put("version", Constant.VERSION);
			params.put("mobile_num", "");
			params.put("imei", AppUtil.getImei(context));
			params.put("imsi", AppUtil.getImsi(context));
			params.put("client_id", "4");
			params.put("type", "modian");
			params.put("fieldSeperatorChar", "|");
			params.put("signature", signature);
			params.put("log", log);

			sendMsg.put("id", timeStamp);
			sendMsg.put("jsonrpc", Constant.JSONRPC_VERSION);
			sendMsg.put("params", params);
			sendMsg.put("method", CDataInterfaceUrl.LOG_METHOD);

			JSONObject data = null;
			if (CDataInterfaceUrl.USE_HTTPS) {
				data = postSecure(sendMsg.toString());
			} else {
				data = postPlain(sendMsg);
			}

			// success stays false when either transport returns null.
			if (data != null) {
				StrangeLog.debug("上传全部数据，返回参数", data.toString());
				success = DataParser.isUserActionSuccess(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return success;
	}

	/**
	 * Any exception, including an empty or non-JSON reply, yields null. The reply is logged only
	 * after it has parsed.
	 */
	private JSONObject postSecure(String json) {
		String result;
		JSONObject dataResult = null;
		try {

			HttpsProcess httpsProcess = new HttpsProcess();
			result = httpsProcess.post(CDataInterfaceUrl.SERVER_URL, json, true);
			dataResult = new JSONObject(result);
			if (!TextUtils.isEmpty(result)) {
				StrangeLog.debug("返回参数", result);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataResult;
	}

	/**
	 * Serialises sendMsg itself. Any failure is printed and yields null.
	 */
	private JSONObject postPlain(JSONObject sendMsg) {
		JSONObject result = null;
		try {
			HttpProcess httpProcess = new HttpProcess();
			String jsonResult = httpProcess.post(CDataInterfaceUrl.SERVER_URL,
					sendMsg.toString());
			result = new JSONObject(jsonResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
