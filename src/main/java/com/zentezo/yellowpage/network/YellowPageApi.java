/*
 * Builds JSON-RPC 2.0 requests for the yellow-page server and posts each one through a new
 * SecureHttpClient to CommonConstants.SERVER_URL, returning the raw response text or null. Each
 * JSON request carries the channel id, a fixed version, client id 4, a device id and a request id.
 * Several calls also write the response to FileCache files. The search calls read the saved
 * location from YellowPageSharePreferences and convert it with transformCoordinates before
 * sending. The latest reply is kept in lastResponse and coordinates pass through fields, so an
 * instance should be used from one thread at a time.
 */
package com.zentezo.yellowpage.network;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.database.FileCache;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class YellowPageApi {
	/**
	 * Static but not final; used only as the multiplier inside the sine and cosine terms of
	 * transformCoordinates.
	 */
	private static double PI = 3.14159265358979324;

	private SecureHttpClient client;

	/**
	 * Written by transformCoordinates and read right after it by the search requests, so they hold
	 * converted values rather than the stored location.
	 */
	private double latitude;

	private double longitude;

	/**
	 * Holds CommonConstants.SERVER_URL and is passed as the url of every JSON-RPC request in this
	 * class.
	 */
	private String clientId = CommonConstants.SERVER_URL;
	private String deviceId = ApplicationUtils.getDeviceId(App.getContext());

	private String lastResponse;

	private YellowPageSharePreferences preferences;

	/**
	 * Sent as the JSON-RPC id; the constructor replaces this initial value once, so all requests
	 * from one instance share the same id, which may be negative.
	 */
	private String requestId = "1";

	public YellowPageApi() {
		Random rand = new Random();
		requestId = rand.nextInt() + "";
	}

	/**
	 * Shifts the point by fixed offsets, turns it into polar form, nudges radius and angle by
	 * small sine and cosine terms of the shifted values, then converts back into the latitude and
	 * longitude fields. For lat 0.006 and lng 0.0065 the shift gives x = y = 0, so z = 0 and theta
	 * = -0.000003, and both results are 0.
	 */
	private void transformCoordinates(double lat, double lng) {

		double x = lng - 0.0065;
		double y = lat - 0.006;

		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);

		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);

		this.longitude = z * Math.cos(theta);
		this.latitude = z * Math.sin(theta);
	}

	/**
	 * 请求省份列表
	 */
	public final String getProvinceList() {
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "yellowpage/base/provinceList");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			// A JSONException is only logged; param was created before the first put, so the
			// partly built object is still sent.
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(param));
		// Caches the reply as asp_yp_province.txt without checking it, so a failed request passes
		// null to writeFile.
		FileCache.getInstance(App.getContext()).writeFile("asp_yp_province.txt", lastResponse);
		return lastResponse;
	}

	/**
	 * 请求黄页列表
	 */
	public final String getYellowPageList(String data) {
		JSONObject yellowPage = null;
		try {

			yellowPage = new JSONObject();
			yellowPage.put("jsonrpc", "2.0");
			yellowPage.put("method", "yellowpage/list");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("catalogId", data);
			params.put("cityId", "value");
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			yellowPage.put("params", params);
			yellowPage.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(yellowPage));
		return lastResponse;
	}

	/**
	 * 黄页查询
	 */
	public final String queryYellowPage(String key, String city) {
		preferences = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject yellowPage = null;
		try {

			yellowPage = new JSONObject();
			yellowPage.put("jsonrpc", "2.0");
			yellowPage.put("method", "yellowpage/index/query");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("city", city);
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			params.put("rowCount", "40");
			// 当city = 用户所在地市时才加上经纬度
			if (city.equals(preferences.getCity())) {
				// Reached only when city equals the saved city; a null city throws
				// NullPointerException at the test above, which this method does not catch.
				double longitude = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
				double latitude = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
				// Overwrites the latitude and longitude fields, which the next two lines read
				// back.
				transformCoordinates(latitude, longitude);
				params.put("latitude", "" + this.latitude);
				params.put("longitude", "" + this.longitude);
			}
			params.put("key", key);
			yellowPage.put("params", params);
			yellowPage.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike most methods here, a JSON error returns null without sending anything.
			return null;
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(yellowPage));
		return lastResponse;
	}

	/**
	 * 黄页首页请求
	 */
	public final String getIndex(String loadType, String cityId, String provinceId) {
		JSONObject yellowPage = null;
		try {

			yellowPage = new JSONObject();
			yellowPage.put("jsonrpc", "2.0");
			yellowPage.put("method", "yellowpage/index");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("cityId", cityId);
			params.put("provinceId", provinceId);
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			params.put("loadType", loadType);
			yellowPage.put("params", params);
			yellowPage.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(yellowPage));
		// Only responses longer than 120 characters are cached; loadType "1" goes to
		// asp_yp_numbers.txt and any other value, including null, to asp_yp_index.txt.
		if (lastResponse != null && lastResponse.length() > 120) {
			if ("1".equals(loadType)) {
				FileCache.getInstance(App.getContext()).writeFile("asp_yp_numbers.txt", lastResponse);
			} else {
				FileCache.getInstance(App.getContext()).writeFile("asp_yp_index.txt", lastResponse);
			}
		}
		return lastResponse;
	}

	/**
	 * 综合查询
	 */
	public final String hybridQuery(String key, String city, String source, int baidupage, int amappage) {
		preferences = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject yellowPage = null;
		try {

			yellowPage = new JSONObject();
			yellowPage.put("jsonrpc", "2.0");
			yellowPage.put("method", "yellowpage/hybrid/query");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("city", city);
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			params.put("rowCount", "40");

			params.put("source", source);
			// Paging values are sent only when positive, so 0 or a negative page leaves offset and
			// y_page out of the request.
			if (baidupage > 0) {
				params.put("offset", "" + baidupage);
			}
			if (amappage > 0) {
				params.put("y_page", "" + amappage);
			}

			// Unlike queryYellowPage, coordinates are always sent here, taken from the saved
			// location whatever city is asked for.
			double longitude = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
			double latitude = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
			transformCoordinates(latitude, longitude);
			params.put("latitude", "" + this.latitude);
			params.put("longitude", "" + this.longitude);
			params.put("key", key);
			yellowPage.put("params", params);
			yellowPage.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(yellowPage));
		// 记录查询缓存
		FileCache.getInstance(App.getContext()).writeFile("search.txt", lastResponse);
		return lastResponse;
	}

	/**
	 * 发送日志
	 */
	public final String sendBiLog(String content, String signature, String deviceId, String requestId,
			String mobileNumber) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "log/sendbilog");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("client_id", "4");
			// deviceId here is the parameter, which hides the field of the same name; likewise the
			// id below uses the requestId parameter, not the instance's random one.
			params.put("device_id", deviceId);
			params.put("type", "yellowpage");
			params.put("signature", signature);
			params.put("imei", ApplicationUtils.getImei(App.getContext()));
			params.put("imsi", ApplicationUtils.getImsi(App.getContext()));
			params.put("fieldSeperatorChar", "|");
			params.put("mobile_num", mobileNumber);
			JSONObject log = new JSONObject();
			log.put("content", content);
			params.put("log", log);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// If postJson throws, lastResponse keeps the previous request's response, which is
			// then returned.
			lastResponse = new SecureHttpClient().postJson(clientId, JSONObjectInstrumentation.toString(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * 用于进行黄页订单相关请求
	 */
	public final String postFormRequest(String url, String type, String crumb, String tk, String ypOrderId,
			String account, String action) {
		// Values are appended as given, without URL encoding, so callers must pass form-safe text;
		// a null value is written as the text null.
		StringBuilder form = new StringBuilder();
		form.append("from=").append(CommonConstants.CHANNEL_ID);
		form.append("&version=1.0.8");
		form.append("&client_id=4");
		form.append("&endpointId=").append(deviceId);
		form.append("&action=").append(action);
		form.append("&api=").append(account);
		form.append("&type=").append(type);
		form.append("&ypOrderId=").append(ypOrderId);
		form.append("&tk=").append(tk);
		form.append("&crumb=").append(crumb);
		// This local client hides the client field and posts to the caller's url rather than the
		// server address.
		PlainHttpClient client = new PlainHttpClient();
		lastResponse = client.postForm(url, form.toString());
		return lastResponse;
	}

	/**
	 * 终端注册
	 */
	public final boolean registerDevice(Context context) {
		// Sends device/general/reg with hardware and SIM identifiers from the given context; the
		// reply is parsed only when the checks below pass.
		JSONObject param = new JSONObject();
		JSONObject params = new JSONObject();
		boolean result = false;
		try {
			params.put("endpointId", deviceId);
			params.put("endpointType", "yellowpage");
			params.put("mac", ApplicationUtils.getMacAddress(context));
			params.put("channelId", CommonConstants.CHANNEL_ID);
			params.put("producer", ApplicationUtils.getProducer());
			params.put("model", ApplicationUtils.getModel());
			params.put("version", "1.0.8");
			params.put("os_version", ApplicationUtils.getOsVersion());
			params.put("imei", ApplicationUtils.getImei(context));
			params.put("client_id", "4");
			params.put("imsi", ApplicationUtils.getImsi(context));
			param.put("id", requestId);
			param.put("jsonrpc", "2.0");
			param.put("params", params);
			param.put("method", "device/general/reg");
			try {
				lastResponse = new SecureHttpClient().postJson(clientId, JSONObjectInstrumentation.toString(param));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success needs a non-empty reply with no "error" text anywhere in it and a result
			// equal to "1"; optString also turns a numeric 1 into "1", so {"result":1} counts too.
			// A reply that is not valid JSON throws JSONException and yields false.
			if (!TextUtils.isEmpty(lastResponse) && !lastResponse.contains("error")) {
				JSONObject reg = JSONObjectInstrumentation.init(lastResponse);
				result = "1".equals(reg.optString("result", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 城市列表请求
	 */
	public final String getCityList(String provinceId) {
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "yellowpage/base/cityList");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("provinceId", provinceId);
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(param));
		return lastResponse;
	}

	/**
	 * 话费查询
	 */
	public final String getBalance(String mobile, String signature) {
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "feixin/getBalance");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("client_id", "4");
			params.put("mobile", mobile);
			params.put("device_id", deviceId);
			params.put("sign", signature);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// As in sendBiLog, a throw from postJson leaves the previous lastResponse in place.
			lastResponse = new SecureHttpClient().postJson(clientId, JSONObjectInstrumentation.toString(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * 服务支持
	 */
	public final String getService(String serviceId) {
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "yellowpage/service/get");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("serviceId", serviceId);
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(param));
		return lastResponse;
	}

	/**
	 * 飞信流量查询
	 */
	public final String getFlow(String mobile, String signature) {
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "feixin/getFlow");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("client_id", "4");
			params.put("mobile", mobile);
			params.put("device_id", deviceId);
			params.put("sign", signature);
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			lastResponse = new SecureHttpClient().postJson(clientId, JSONObjectInstrumentation.toString(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastResponse;
	}

	/**
	 * Ad请求
	 */
	public final String getActivityList(String status) {
		preferences = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject param = null;
		try {

			param = new JSONObject();
			param.put("jsonrpc", "2.0");
			param.put("method", "activity/getActivityList");
			JSONObject params = new JSONObject();
			params.put("from", CommonConstants.CHANNEL_ID);
			params.put("version", "1.0.8");
			params.put("from_htxl", "");
			params.put("version_htxl", "");
			params.put("client_id", "4");
			params.put("device_id", deviceId);
			String activityIds = null;
			if (TextUtils.isEmpty(activityIds)) {
				params.put("activityIds", "");
			} else {
				params.put("activityIds", activityIds);
			}
			params.put("status", status);
			// Sends names that ApplicationUtils derives from the saved province and city.
			params.put("provname", ApplicationUtils.getProvinceName(preferences.getProvince()));
			params.put("cityname", ApplicationUtils.getCityName(preferences.getCity()));
			params.put("session", "");
			param.put("params", params);
			param.put("id", requestId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		client = new SecureHttpClient();
		lastResponse = client.postJson(clientId, JSONObjectInstrumentation.toString(param));
		// The activity list is cached as ads.txt only when a non-empty reply came back.
		if (!TextUtils.isEmpty(lastResponse)) {
			FileCache.getInstance(App.getContext()).writeFile("ads.txt", lastResponse);
		}
		return lastResponse;
	}
}
