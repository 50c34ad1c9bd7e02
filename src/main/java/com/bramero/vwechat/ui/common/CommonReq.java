/*
 * Runs a set of background server requests and keeps per-user flags and replies in an ACache. A
 * lazily created singleton holds the application context and the cache. Each request method builds
 * a parameter map and sends it through HttpUtil on a new thread or an AsyncTask. It then writes
 * the result into the cache, a broadcast or a caller's callback. Flag keys are the current
 * LoginUtil.getLN() plus a fixed suffix, so each login number has its own flags. reqServerByCommon
 * handles the shared reply shape, and getT9String turns letters into keypad digits using a map
 * filled on first use.
 */
package com.bramero.vwechat.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.workplatform.model.TopModel;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用请求
 *
 */
@NotProguard
public class CommonReq {
	/**
	 * Backs every flag and cached reply here; getACache rebuilds it if it is null.
	 */
	private ACache mcache;
	Context ctx;
	private static volatile CommonReq instance = null;
	/**
	 * Suffixes appended to the login number to form cache keys; tag is shared by keyByApp and
	 * keyByVer, which puts the version name in between.
	 */
	private final String tag = "_by_v";
	private final String tagIP = "_by_IPSWDH";
	private final String tagJiangsu = "_by_JiangsuSWDH";
	/**
	 * Fallback meeting size that getMeetingLimit returns when no valid number is cached.
	 */
	int limitPeople = 8;
	//IP电话会议
	public static final String TELECONFERENCE = "1";
	public static final String IPPHONE = "2";
	public static final String VOTE = "3";
	public static final String MAILBOX = "4";
	public static final String MYWORKPOINTS = "5";
	public static final String NEWBIESHELP = "6";
	public static final String INVITEFRIENDS = "7";
	public static final String ENTERPRISEINFO = "8";
	public static final String NOTEINVITATION = "9";
	public static final String IPPHONE1 = "10";
	public static final String INVITEFRIENDS1 = "11";

	/**
	 * These continue the numbering of the constants above, from "12" through "37".
	 */
	public static final String C0040002 = "12";
	public static final String C0019080 = "13";
	public static final String C0019081 = "14";
	public static final String C0019082 = "15";
	public static final String C0019083 = "16";
	public static final String C0019084 = "17";
	public static final String C0019085 = "18";
	public static final String C0019086 = "19";
	public static final String C0019087 = "20";
	public static final String C0019088 = "21";
	public static final String C0019089 = "22";
	public static final String C0019090 = "23";
	public static final String C0019091 = "24";
	public static final String C0019092 = "25";
	public static final String C0019093 = "26";
	public static final String C0019094 = "27";
	public static final String C0019095 = "28";
	public static final String C0038001 = "29";
	public static final String C0038002 = "30";
	public static final String C0038003 = "31";
	public static final String C0038004 = "32";
	public static final String C0039001 = "33";
	public static final String C0040001 = "34";
	public static final String C0041001 = "35";
	public static final String C0041002 = "36";
	public static final String C0041003 = "37";

	/**
	 * A null ctx falls back to the application object, and only the application context is kept,
	 * so the long-lived singleton holds no Activity.
	 */
	private CommonReq(Context ctx) {
		if (ctx == null) {
			ctx = VWeChatApplication.getApplication();
		}
		this.ctx = ctx.getApplicationContext();
		mcache = ACache.get(this.ctx);
		// The IMS settings of the last 1608 answer: once registered (isRegistDHHY) the app asks no more.
		VoipUtil.getInstance().loadIMSConfigValues(mcache);

	}

	/**
	 * 获取单例对象
	 */
	public static CommonReq getInstance(Context ctx) {
		// Double-checked locking; instance is volatile so another thread sees a fully built
		// object. The ctx from the first call wins, and later arguments are ignored.
		if (instance == null) {
			synchronized (CommonReq.class) {
				if (instance == null) {
					instance = new CommonReq(ctx);
				}
			}
		}

		return instance;
	}

	public String getT9String(char[] arr) {
		StringBuilder sb = new StringBuilder();
		if (mapT9.size() == 0) {
			initMapT9();
		}

		// Each char is lowercased and looked up: letters become keypad digits and anything else
		// passes through unchanged, so "Ab1" gives "221".
		for (char c : arr) {
			String t9 = mapT9.get(String.valueOf(c).toLowerCase());
			if (StringUtils.isEmpty(t9)) {
				sb.append(StringUtils.defaultIfEmpty(String.valueOf(c)));
			} else {
				sb.append(StringUtils.defaultIfEmpty(t9));
			}
		}
		return sb.toString();
	}

	/**
	 * Description： 日志接口
	 *
	 * @param moduleId
	 *            模块id
	 */
	public void reqLogIntf(final String moduleId) {
		// Fire-and-forget: the reply to request 9100 is never read.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("moduleI" +
						"d", moduleId);
				HttpUtil.getInstance().requestAES(map, "9100");
			}
		}).start();
	}

	/**
	 * Description：上报客户端信息并获取置顶列表
	 *
	 */
	public void reqAboutVPush() {
		// A new thread is needed because reqServerByCommon blocks on the HTTP call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", LoginUtil.getMemberID());
				map.put("clientType", "android");
				// Both first-launch flags are read before the request and cleared only in
				// onSuccess, so after a failed request the next call still reports them as first.
				map.put("clientFirst", "" + getIsAppFirst());
				map.put("versionFirst", "" + getIsVersionFirst());
				if (VWeChatApplication.getInstance().oleFilter(ctx)) {
					map.put("platform", "OL");
				} else {
					map.put("platform", "VWT");
				}

				reqServerByCommon(map, "9009", new ResultCallback() {

					@Override
					public void onSuccess(String respCode, long updatePushTime, String result) {
						// Joins the serviceNo of each entry with isOpen 1, each followed by a
						// semicolon; open entries A and B give "A;B;".
						String openList = "";
						if (!StringUtils.isEmpty(result)) {
							List<TopModel> modelList = JSONArray.parseArray(result, TopModel.class);
							for (TopModel model : modelList) {
								if (model.getIsOpen() == 1) {
									openList += model.getServiceNo() + ";";
								}
							}
							// Both lists are cached before a broadcast with type 3 announces them,
							// so receivers can read the new values.
							getACache().put("OPENLIST", openList);
							getACache().put("TOPLIST", result);
							Intent i = new Intent("com.bramero.vwechat.V2");
							i.putExtra("type", 3);
							ctx.sendBroadcast(i);

						}
						Log.e("小V团队", "onSuccess");
						// Stores "false" under the per-number keys, so later calls read not-first
						// for this app and this version.
						if (getIsAppFirst()) {
							getACache().put(keyByApp(), "false");
						}

						if (getIsVersionFirst()) {
							getACache().put(keyByVer(), "false");
						}

					}

					@Override
					public void onError(String respCode, String result) {
						Log.e("小V团队", "onError:" + respCode + "_result:" + result);
					}
				});
			}
		}).start();
	}

	/**
	 * 是否注册过电话会议
	 */
	public boolean isRegistDHHY() {
		// Only the exact string "true" counts; a missing key gives false.
		String result = getACache().getAsString(keyByIPDH());
		return StringUtils.isNotEmpty(result) && "true".equals(result);
	}

	/**
	 * 保存是否注册过电话会议
	 */
	public void putIsRegisteDHHY(boolean isRegiste) {
		if (isRegiste) {
			getACache().put(keyByIPDH(), "true");
		} else {
			// false removes the key rather than storing "false"; isRegistDHHY reads both as false.
			getACache().remove(keyByIPDH());
		}
	}

	/**
	 * 保存是否江苏号码
	 */
	public void putIsJiangsuNum(boolean isRegiste) {
		if (isRegiste) {
			getACache().put(keyByJiangsuNum(), "true");
		} else {
			getACache().remove(keyByJiangsuNum());
		}
	}

	/**
	 * 保存多方通话限制人数
	 */
	public void putMeetingLimit(String limitNum) {
		// Stored as the raw string; getMeetingLimit parses it on each read.
		getACache().put("MEETINGLIMIT", limitNum);
	}

	/**
	 * 获取多方通话限制人数
	 */
	public int getMeetingLimit() {
		String limitNum = getACache().getAsString("MEETINGLIMIT");
		int result = StringUtils.isEmpty(limitNum) ? limitPeople : limitPeople;
		// A missing or non-numeric value makes the parse throw, so the result is limitPeople (8);
		// a cached "12" gives 12.
		try {
			result = new Integer(limitNum);
		} catch (Exception e) {
			result = limitPeople;
		}
		return result;
	}

	/**
	 * 是否江苏号码
	 */
	public boolean isJiangsuNum() {
		String result = getACache().getAsString(keyByJiangsuNum());
		return StringUtils.isNotEmpty(result) && "true".equals(result);
	}

	/**
	 * 注册VoIP
	 */
	public void requestRegVoip() {
		// IMS_DURATION is read from the cache with 6000 as the default; an unparsable value leaves
		// 6000.
		String strRes = getACache().getAsString("IMS_DURATION");
		int duration = 6000;
		try {
			duration = new Integer(StringUtils.isEmpty(strRes) ? "6000" : strRes);
		} catch (NumberFormatException e) {

		}

		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", LoginUtil.getMemberID());
				map.put("userNumber", LoginUtil.getLN());
				// Runs off the main thread; a null or non-JSON reply throws inside the try and the
				// task returns false.
				String result = HttpUtil.getInstance().requestAES(map, "1608");
				try {
					JSONObject obj = JSONObject.parseObject(result);
					if ("0000".equals(obj.getString("response_code"))) {
						JSONObject body = JSONObject.parseObject(obj.getString("response_body"));
						// Only a 0000 reply stores the new IMS settings and returns true.
						VoipUtil.getInstance().saveIMSConfigValues(body);
						return true;
					}
				} catch (Exception e) {
				}

				return false;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, so the VoIP login is moved to its own
				// thread and runs only after a successful 1608 reply.
				if (result) {
					new Thread() {
						@Override
						public void run() {
							CoreService.getInstance().loginVoip(false);
						};
					}.start();
				}
			}
		};
		Void[] taskParams = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(taskParams);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, taskParams);
		}

	}

	/**
	 * 向服务器确认是否江苏号码
	 */
	public void requestCheckIsJiangsuNum() {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", LoginUtil.getMemberID());
				map.put("angent", "android&SUZHOU");
				map.put("work", "1");
				// Any reply code other than 0000, or any exception, makes the task return false.
				String result = HttpUtil.getInstance().requestAES(map, "1607");
				try {
					JSONObject obj = JSONObject.parseObject(result);
					if ("0000".equals(obj.getString("response_code"))) {
						return true;
					}
				} catch (Exception e) {
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the main thread; false removes the stored flag, so a stale true does not
				// survive a failed check.
				putIsJiangsuNum(result);
			}
		};
		Void[] taskParams = new Void[0];
		if (!(task instanceof AsyncTask)) {
			task.execute(taskParams);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) task, taskParams);
		}
	}

	/**
	 * IP上午电话推送
	 */
	public void reqIPCall() {
		// Runs on its own thread because reqServerByCommon blocks; both callbacks only log.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", LoginUtil.getMemberID());
				map.put("telNum", LoginUtil.getLN());
				if (VWeChatApplication.getInstance().oleFilter(ctx)) {
					map.put("platForm", "OL");
				} else {
					map.put("platForm", "VWT");
				}

				reqServerByCommon(map, "9011", new ResultCallback() {

					@Override
					public void onSuccess(String respCode, long updatePushTime, String result) {
						Log.e("IP上午电话推送", "onSuccess");
					}

					@Override
					public void onError(String respCode, String result) {
						Log.e("IP上午电话推送", "onError:" + respCode + "_result:" + result);
					}
				});
			}
		}).start();
	}

	private String keyByVer() {
		// Includes the version name, so after an upgrade the key is new and getIsVersionFirst
		// reads true again.
		return LoginUtil.getLN() + getAppVersionName() + tag;
	}

	/**
	 * Keys are built from the current login number, so after an account switch these read another
	 * user's flags.
	 */
	public String keyByIPDH() {
		return LoginUtil.getLN() + tagIP;
	}

	public String keyByJiangsuNum() {
		return LoginUtil.getLN() + tagJiangsu;
	}

	private String keyByApp() {
		return LoginUtil.getLN() + tag;
	}

	/**
	 * Package-private and rebuilt from ctx if mcache is null.
	 */
	final ACache getACache() {
		if (mcache == null) {
			mcache = ACache.get(ctx);
		}
		return mcache;
	}

	/**
	 * 是否版本首次启动
	 */
	private boolean getIsVersionFirst() {
		// If the cache is unavailable the error is logged and false is returned; otherwise an
		// absent value or "true" both mean first launch.
		if (getACache() == null) {
			LogFileUtil.getInstance().logHttp("ACache error");
		} else {
			String versionFlag = getACache().getAsString(keyByVer());
			if (StringUtils.isEmpty(versionFlag) || "true".equals(versionFlag)) {
				return true;
			}
		}

		return false;
	}

	private boolean getIsAppFirst() {
		if (getACache() == null) {
			LogFileUtil.getInstance().logHttp("ACache error");
		} else {
			String appFlag = getACache().getAsString(keyByApp());
			if (StringUtils.isEmpty(appFlag) || "true".equals(appFlag)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 作用：发送通用请求并回调结果
	 *
	 */
	private void reqServerByCommon(Map<String, String> map,String code, ResultCallback callback) {

		// With a null callback nothing is sent. The call blocks on the network, so callers run it
		// on a worker thread.
		if (callback != null) {

			String result = HttpUtil.getInstance().requestAES(map, code);

			// An empty reply is reported as a timeout with code "-0000"; a reply that is not JSON
			// is reported as another error with the same code.
			if (StringUtils.isEmpty(result)) {
				callback.onError("-0000", "请求超时");
				return;
			}

			JSONObject jsonTemp;
			try {
				jsonTemp = JSON.parseObject(result);
			} catch (Exception e) {
				callback.onError("-0000", "其他错误");
				LogFileUtil.getInstance().logHttp("req " + code + " fail:" + result);
				return;
			}
			String response_code = jsonTemp.getString("response_code");

			if ("0000".equals(response_code)) {
				// For 9011 the body is not read and success is reported with an empty result.
				if(code.equals("9011")){
					callback.onSuccess(response_code, System.currentTimeMillis(), "");
				}else{
					try {
						// For other codes response_body is parsed: mesListSort becomes the
						// callback result and oaAccountList is cached. If this parsing throws, the
						// exception is swallowed and no callback is called.
						JSONObject responseBodyMap = JSON.parseObject(jsonTemp.getString("response_body"));
						String mesListSortTemp = responseBodyMap.getString("mesListSort");
						String mesListSort = StringUtils.defaultIfEmpty(mesListSortTemp);
						getACache().put("oaAccountList", StringUtils.defaultIfEmpty(responseBodyMap.getString("oaAccountList")));
						callback.onSuccess(response_code, System.currentTimeMillis(), mesListSort);
					} catch (JSONException e) {
					} catch (Exception e) {
					}
				}
			} else {

				// A non-0000 code goes to onError with that code, and the code is logged together
				// with the request code.
				callback.onError(response_code, "其他错误");
				LogFileUtil.getInstance().logHttp("req " + code + " fail:" + response_code);
			}

		}
	}
	
	/**
	 * Serializes the four fields to JSON, encrypts the text with AESUtil and caches it under
	 * FTPINFO_ROYA; getFtpInfo reverses these steps with the same key.
	 */
	public void putFtpInfo(String ip,String port,String username,String password){
		try {
			FtpInfo info = new FtpInfo(ip, port, username, password);
			String ftpinfo = JSON.toJSONString(info);
			String encode = AESUtil.encode("AES_KEY_PLACEHOLDER", ftpinfo);
			getACache().put("FTPINFO_ROYA", encode);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns null when nothing is cached under FTPINFO_ROYA.
	 */
	public FtpInfo getFtpInfo(){
		FtpInfo info = null;
		String ftpinfo = getACache().getAsString("FTPINFO_ROYA");
		if(StringUtils.isNotEmpty(ftpinfo)){
		try {
			String decode = AESUtil.decode("AES_KEY_PLACEHOLDER", ftpinfo);
			info = JSON.parseObject(decode,FtpInfo.class);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}}
		return info;
	}

	/**
	 * 获取应用版本名
	 */
	private String getAppVersionName() {
		// Stays empty if the package lookup fails, so keyByVer still produces a key, just without
		// the version.
		String versionName = "";
		try {
			String pkName = ctx.getPackageName();
			versionName = ctx.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
		}

		return versionName;
	}

	/**
	 * 作用：请求结果回调接口
	 *
	 */
	public interface ResultCallback {

		/** 成功回调 */
		public void onSuccess(String respCode, long updatePushTime, String result);

		/** 失败回调 */
		public void onError(String respCode, String errMs);

	}

	/**
	 * 请求H5单点登录地址：operationType 1 登录H5，2 自动入职，4 邀请二维码，5 部门管理。onLoadingStart runs on
	 * the caller's thread; the other callbacks run on the request thread.
	 */
	public void reqH5SSOToken(final int operationType, final String account, final ResultCallbackMore callback) {
		callback.onLoadingStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("operationType", String.valueOf(operationType));
				map.put("telNum", account);
				map.put("memberId", LoginUtil.getMemberID());
				map.put("sessionId", StringUtils.defaultIfEmpty(VWeChatApplication.getInstance().getSessionId()));
				String result = HttpUtil.getInstance().requestH5SSO(map, account);
				// onLoadingStop is called before the reply is parsed, so it fires on both the
				// success and the error path.
				callback.onLoadingStop();
				JSONObject body = null;
				try {
					body = JSON.parseObject(result);
				} catch (Exception e) {
					LogFileUtil.getInstance().logHttp("req SSO " + operationType + " fail:" + result);
				}
				// A non-JSON reply, or one without a url, goes to onError with the same
				// operationType; appName is passed through StringUtils.defaultIfEmpty.
				if (body == null || StringUtils.isEmpty(body.getString("url"))) {
					callback.onError(operationType);
				} else {
					callback.onSuccess(operationType, body.getString("url"), StringUtils.defaultIfEmpty(body.getString("appName")));
				}
			}
		}).start();
	}

	/**
	 * 作用：H5单点登录地址请求回调
	 */
	public interface ResultCallbackMore {

		void onLoadingStart();

		void onLoadingStop();

		void onError(int type);

		void onSuccess(int type, String url, String name);
	}

	/** 请求新用户数量（5009）：count of the corp's members activated lately. Callbacks run on the request thread. */
	public void reqNewUserCount(final ResultCallbackInt callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("corpId", LoginUtil.getCorpID());
				JSONObject reply = null;
				try {
					// A null or non-JSON reply leaves reply null and leads to onError(-1); on a
					// 0000 reply onSuccess gets code 0 and the count field of response_body.
					reply = JSON.parseObject(HttpUtil.getInstance().requestAES(map, "5009"));
				} catch (Exception e) {
					LogFileUtil.getInstance().logHttp("req 5009 fail");
				}
				if (reply == null || !"0000".equals(reply.getString("response_code"))) {
					callback.onError(-1);
				} else {
					callback.onSuccess(0, JSON.parseObject(reply.getString("response_body")).getIntValue("count"));
				}
			}
		}).start();
	}

	/**
	 * Callback for reqNewUserCount: onSuccess receives 0 and the count, and onError receives -1.
	 */
	public interface ResultCallbackInt {
		void onSuccess(int code, int count);

		void onError(int code);
	}

	public void putLastClick(int index) {
		getACache().put("lastClick", "" + index);
	}

	/**返回上一点击 */
	public int getLastClick() {
		String index = getACache().getAsString("lastClick");
		// Returns 1 when nothing has been saved; a cached value that is not numeric makes parseInt
		// throw NumberFormatException.
		return StringUtils.isEmpty(index) ? 1 : Integer.parseInt(index);
	}

	/**
	 * Maps lowercase letters to phone keypad digits; it stays empty until the first getT9String
	 * call fills it.
	 */
	private Map<String, String> mapT9 = new HashMap<String, String>();

	private void initMapT9() {
		mapT9.put("a", "2");
		mapT9.put("b", "2");
		mapT9.put("c", "2");
		mapT9.put("d", "3");
		mapT9.put("e", "3");
		mapT9.put("f", "3");
		mapT9.put("g", "4");
		mapT9.put("h", "4");
		mapT9.put("i", "4");
		mapT9.put("j", "5");
		mapT9.put("k", "5");
		mapT9.put("l", "5");
		mapT9.put("m", "6");
		mapT9.put("n", "6");
		mapT9.put("o", "6");
		mapT9.put("p", "7");
		mapT9.put("q", "7");
		mapT9.put("r", "7");
		// s shares 7 with p, q and r, and z shares 9 with w, x and y, as on a phone keypad.
		mapT9.put("s", "7");
		mapT9.put("t", "8");
		mapT9.put("u", "8");
		mapT9.put("v", "8");
		mapT9.put("w", "9");
		mapT9.put("x", "9");
		mapT9.put("y", "9");
		mapT9.put("z", "9");
	}

}
