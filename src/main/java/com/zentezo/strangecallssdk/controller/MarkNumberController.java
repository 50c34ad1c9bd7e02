/*
 * Builds JSON-RPC requests to mark a phone number and to query a number's marks, and sends them to
 * the single server URL over HTTPS or plain HTTP depending on a static flag. DataParser turns the
 * reply into a boolean or a MarkNumber. Both requests carry client, channel and version constants,
 * device identifiers, and the longitude and latitude stored in the SDK preferences, with the
 * current time in milliseconds as the request id. Network, parsing and JSON errors are printed and
 * surface only as false or null.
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
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkNumberController {
	private Context context;
	private StrangeCallsSdkSetting preference;

	public MarkNumberController(Context context) {
		this.context = context;
		preference = new StrangeCallsSdkSetting(this.context);
	}

	/**
	 * 标记号码
	 * 
	 * @param calledNumber
	 *            被标记号码
	 * @param mark
	 *            标记
	 * @return 是否标记成功
	 */
	public boolean submitMark(String calledNumber, String mark) {
		JSONObject sendMsg = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Strips a leading 86 or +86, all whitespace and all dashes, so "+86 123-4567" becomes
			// "1234567". A null number throws NullPointerException, which the JSONException
			// handler does not catch.
			String phoneNumber = calledNumber.replaceAll("(^(\\+)?86)|\\s|-",
					"");

			params.put("client_id", Constant.CLIENT_ID);
			params.put("from", Constant.CHANNEL_ID);
			params.put("version", Constant.VERSION);
			params.put("phone", phoneNumber);
			params.put("mark", mark);
			params.put("phoneNum", "");
			params.put("imei", AppUtil.getImei(context));
			params.put("longitude", preference.getString("longitude"));
			params.put("latitude", preference.getString("latitude"));
			params.put("device_id", AppUtil.getDeviceId(context));

			sendMsg.put("id", String.valueOf(System.currentTimeMillis()));
			sendMsg.put("jsonrpc", Constant.JSONRPC_VERSION);
			sendMsg.put("params", params);
			sendMsg.put("method", CDataInterfaceUrl.MARK_METHOD);

		} catch (JSONException e) {

			// A JSON error leaves sendMsg partly filled, and it is still posted below.
			e.printStackTrace();

		}

		JSONObject result = null;
		// The same static flag picks the transport in every request method.
		if (CDataInterfaceUrl.USE_HTTPS) {
			result = postSecure(sendMsg.toString());

		} else {
			result = postPlain(sendMsg);
		}

		// A null result means the post or the reply parsing failed, and that is reported as an
		// unsuccessful mark.
		if (result != null) {
			return DataParser.isMarkSuccess(result);
		} else {
			return false;
		}

	}

	/**
	 * Any exception, including an unparseable or null reply, yields null. The reply is logged only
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
	 * Takes the JSONObject and serialises it itself. Any failure yields null.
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

	/**
	 * 查询单个号码
	 * 
	 * @param calledNumber
	 *            被查询号码
	 * @param type
	 *            查询类型
	 * @param source
	 *            来源
	 * @return 查询结果，失败时为 null
	 */
	public MarkNumber queryMarkNumber(String calledNumber, int type, String source) {
		JSONObject sendMsg = new JSONObject();
		JSONObject params = new JSONObject();
		// A null source is sent as an empty string.
		if (source == null) {
			source = "";
		}

		try {
			// Unlike submitMark, the number is sent without stripping the prefix or separators.
			String phoneNumber = calledNumber;

			params.put("client_id", Constant.CLIENT_ID);
			params.put("from", Constant.CHANNEL_ID);
			params.put("version", Constant.VERSION);
			params.put("phone", phoneNumber);
			params.put("phoneNum", "");
			params.put("imei", AppUtil.getImei(context));
			params.put("longitude", preference.getString("longitude"));
			params.put("latitude", preference.getString("latitude"));

			// type is sent as a JSON number, not a string.
			params.put("type", type);
			params.put("source", source);
			params.put("device_id", AppUtil.getDeviceId(context));

			sendMsg.put("id", String.valueOf(System.currentTimeMillis()));
			sendMsg.put("jsonrpc", Constant.JSONRPC_VERSION);
			sendMsg.put("params", params);
			sendMsg.put("method", CDataInterfaceUrl.QUERY_METHOD);

		} catch (JSONException e) {

			e.printStackTrace();

		}

		JSONObject result = null;
		if (CDataInterfaceUrl.USE_HTTPS) {
			result = postSecure(sendMsg.toString());

		} else {
			result = postPlain(sendMsg);
		}

		// null is returned when transport or parsing failed; otherwise the result is whatever
		// DataParser extracts.
		if (result != null) {
			MarkNumber number = DataParser.parseMarkNumber(result);
			return number;
		} else {
			return null;
		}

	}

}
