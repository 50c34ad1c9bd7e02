/*
 * Registers the device with the server in one JSON-RPC call. The call carries device id, MAC,
 * IMEI, IMSI, manufacturer, model, channel and version. It uses the same HTTPS-or-plain switch as
 * the other request code, and success is decided by DataParser.isRegisterSuccess.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {
	private Context context;

	public RegisterController(Context context) {
		this.context = context;
	}

	public boolean register() {
		JSONObject sendMsg = new JSONObject();
		JSONObject params = new JSONObject();

		try {
			// The current time in milliseconds serves as the JSON-RPC request id.
			String id = String.valueOf(System.currentTimeMillis());

			params.put("endpointId", AppUtil.getDeviceId(context));
			params.put("endpointType", "modian");
			params.put("mac", AppUtil.getMac(context));
			params.put("channelId", Constant.CHANNEL_ID);

			params.put("imei", AppUtil.getImei(context));
			params.put("imsi", AppUtil.getImsi(context));
			params.put("producer", AppUtil.getProducer());

			params.put("model", AppUtil.getModel());
			params.put("version", Constant.VERSION);

			// client_id is the literal "4" here, not the Constant.CLIENT_ID used for mark and
			// query requests.
			params.put("client_id", "4");

			sendMsg.put("id", id);
			sendMsg.put("jsonrpc", Constant.JSONRPC_VERSION);
			sendMsg.put("params", params);
			sendMsg.put("method", CDataInterfaceUrl.REGISTER_METHOD);

			// The post is inside the try, so a JSON error stops before anything is sent and
			// register returns false.
			JSONObject result = null;
			if (CDataInterfaceUrl.USE_HTTPS) {
				result = postSecure(sendMsg.toString());
			} else {
				result = postPlain(sendMsg);
			}

			// A null reply from either transport counts as a failed registration.
			if (result != null) {
				StrangeLog.debug("registerGeneral返回参数", result.toString());
				return DataParser.isRegisterSuccess(result);
			} else {
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any exception, including an empty or non-JSON reply, yields null, which register treats as
	 * failure.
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
