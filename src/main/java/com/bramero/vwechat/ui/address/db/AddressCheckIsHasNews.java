/*
 * Runs on its own thread to ask the server, under request code 5001, whether the address book has
 * changed, then prepares per-corporation update work. run builds the request from locally stored
 * corp ids and cached per-corp timestamps, then decodes the reply. When checkFlag is false, it
 * reloads company data, clears local address data and compares member ids to decide whether to
 * drop the chat connection. Each corpUpdateInfo entry becomes an AddressUpdateTask that shares one
 * 16-thread pool, the cache and this object. Progress reported back through the IProgressUpdate
 * methods becomes the percentage passed to the listener.
 */
package com.bramero.vwechat.ui.address.db;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.ITaskListener;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddressCheckIsHasNews extends Thread implements IProgressUpdate {
	private final ITaskListener listener;
	private ExecutorService executor;
	/**
	 * Starts at 1, so the percentage in onProgressForward never divides by zero. setProgress adds
	 * to it.
	 */
	private int totalCount = 1;
	private int completedCount;
	private WeixinService weixinService;
	private ACache cache;
	// 线程成功标识
	private boolean isSucceed = true;

	public AddressCheckIsHasNews(ITaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls clear() on each task, then empties the list itself.
	 */
	@SuppressWarnings({ "unchecked" })
	private void clearTasks(List tasks) {

		LogFileUtil.getInstance().writeLog("clearTask");

		for (AddressUpdateTask task : (List<AddressUpdateTask>) tasks) {
			task.clear();
		}

		tasks.clear();
	}

	/**
	 * Merges cached activate and delete times into every non-null CorpAddressInfo and writes each
	 * merged record back to the cache. Because loadCachedCorpInfo reads the cache field, run must
	 * assign it before calling this.
	 */
	private CheckAddressReq buildCheckAddressReq() {
		VWeChatApplication.getInstance().setSqliteInstance();
		CheckAddressReq request = new CheckAddressReq();
		request.setTelNum(LoginUtil.getLN());
		weixinService = new WeixinService();
		try {
			List<String> corpIds = weixinService.getCorpIds();
			request.setCorpIds(corpIds);
		} catch (IllegalStateException e) {
			request.setCorpIds(new ArrayList<String>());
		}
		List<CorpAddressInfo> addressInfo;
		try {
			addressInfo = weixinService.getCorpAddressInfos();
		} catch (Exception e) {
			// Any failure, or a null result below, leaves an empty list, so the loop simply does
			// nothing.
			addressInfo = new ArrayList<CorpAddressInfo>();
		}
		if (addressInfo == null) {
			addressInfo = new ArrayList<CorpAddressInfo>();
		}
		request.setCorpAddressInfo(addressInfo);
		for (CorpAddressInfo info : addressInfo) {
			if (info != null) {
				CorpAddressInfo ui = loadCachedCorpInfo(info.getCorpId());
				if (ui != null) {
					info.setActivateTime(ui.getActivateTime());
					info.setMemberDeleteTime(ui.getMemberDeleteTime());
					info.setOrgDeleteTime(ui.getOrgDeleteTime());
				}
				// 类型为 2 时清零统计数与时间戳
				if (this.listener.getType() == 2) {
					info.setAllMemberCount(0L);
					info.setAllOrgCount(0L);
					info.setMemberLastTime(0L);
					info.setOrgLastTime(0L);
				}
				saveCorpInfo(cache, info);
			}
		}
		return request;
	}

	/**
	 * Returns the parsed response only when the code is "0000". Any other code, or text that fails
	 * to parse, calls listener.onNoNews and returns null. For "-1013" that happens after logout,
	 * and for "-9999" after the cached aesKey is removed.
	 */
	private HttpResponse parseResponse(String ret) {
		HttpResponse response5000 = null;
		try {
			response5000 = JSON.parseObject(ret, HttpResponse.class);
		} catch (Exception e) {
			LogFileUtil.getInstance().writeLog("getResponse: " + e.getMessage());
			e.printStackTrace();
		}
		if (response5000 != null && "-1013".equals(response5000.getResponseCode())) {
			LoginUtil.logout("您的权限已被收回,请联系管理员", "true");
		} else if (response5000 != null && "-9999".equals(response5000.getResponseCode())) {
			// 清除本地缓存的 aesKey
			ACache mCache = ACache.create();
			mCache.remove("aesKey");
		}
		if (response5000 != null && "0000".equals(response5000.getResponseCode())) {
			return response5000;
		} else {
			this.listener.onNoNews();
			return null;
		}
	}

	/**
	 * Does nothing and returns false when checkFlag is true. Otherwise it reloads company info,
	 * broadcasts type 257, and clears local data for the comma-separated corp ids, or all data
	 * when there are none. It then reports whether the member list changed.
	 */
	private boolean refreshAddressBook(AddressBookEntry response) {

		boolean isNew = false;
		if (!response.isCheckFlag()) {
			String role = "";
			LoginUtil.parseEnterpriseInfo(response.getCompanyList());
			role = LoginUtil.getAllCorpID();
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 257);
			VWeChatApplication.getApplication().sendBroadcast(intent);

			if (StringUtils.isNotEmpty(role)) {
				weixinService.clearAddressBook(role.split(","));
			} else {
				weixinService.clearAddressBook();
			}
			isNew = isMemberListChanged();
		}

		return isNew;
	}

	/**
	 * Pairs each corpUpdateInfo entry with the request's CorpAddressInfo of the same corpId. If no
	 * entry matches, or the corpId is null, the task gets null info.
	 */
	@SuppressWarnings("unchecked")
	private List createUpdateTasks(AddressBookEntry response, CheckAddressReq request) {

		LogFileUtil.getInstance().writeLog("createTask");
		JSONArray corpUpdateInfo = response.getCorpUpdateInfo();
		List tasks = new ArrayList();
		if (corpUpdateInfo != null && corpUpdateInfo.size() > 0) {
			for (int i = 0; i < corpUpdateInfo.size(); i++) {
				JSONObject object = corpUpdateInfo.getJSONObject(i);
				CorpAddressInfo info = null;
				String corpId = object.getString("corpId");

				for (CorpAddressInfo item : request.getCorpAddressInfo()) {
					if (corpId != null && corpId.equals(item.getCorpId())) {
						info = item;
						break;
					}
				}

				tasks.add(new AddressUpdateTask(weixinService, cache, executor, info, object, this));
			}

			// The entries have been handed to the tasks, so the response's array is emptied.
			corpUpdateInfo.clear();
		}
		return tasks;

	}

	/**
	 * When the tasks' count sums total 0, the tasks are cleared. Otherwise a type 258 broadcast
	 * with flag 0 and the package name is sent. isNew is not read here.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void dispatchTasks(boolean isNew, List tasks) {

		int sum = 0;
		for (AddressUpdateTask task : (List<AddressUpdateTask>) tasks) {
			sum += task.getCountSum();
		}

		LogFileUtil.getInstance().writeLog("doTask: " + sum);

		if (sum == 0) {
			clearTasks(tasks);
		} else {
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("flag", 0);
			intent.putExtra("packageName", VWeChatApplication.getApplication().getPackageName());
			intent.putExtra("type", 258);
			VWeChatApplication.getInstance().getApplicationContext().sendBroadcast(intent);
		}
	}

	/**
	 * Only ID 513 is reported to the listener as a network error, but every call marks the run as
	 * failed.
	 */
	@Override
	public void onFailed(int nID) {
		if (nID == 513) {
			this.listener.onNetworkError();
		}
		isSucceed = false;
	}

	/**
	 * Example: if setProgress calls add 49, totalCount is 50, and the 25th call reports 25*100/50
	 * = 50.
	 */
	@Override
	public void onProgressForward() {
		completedCount++;
		int p = completedCount * 100 / totalCount;
		this.listener.onRetry(p);
	}

	/**
	 * Any exception after the response parses ends in onNoNews. shutdown() on every exit stops the
	 * pool from accepting new work but lets already submitted work finish.
	 */
	@Override
	public void run() {
		this.cache = ACache.get();
		executor = Executors.newFixedThreadPool(16);

		CheckAddressReq checkAddressReq = buildCheckAddressReq();
		String ret = HttpUtil.getInstance().requestAES(checkAddressReq, "5001", false);
		HttpResponse response5000 = parseResponse(ret);
		boolean isNew = true;
		LogFileUtil.getInstance().writeKeyLog("5001：tune success");
		// onNoNews has already fired inside parseResponse.
		if (response5000 == null) {
			executor.shutdown();
			return;
		}

		try {
			AddressBookEntry response = AllUtil.getJson(VWeChatApplication.getApplication(), response5000.getResponseBody(),
					-1);

			Log.i("requestAES接口响应-5001接口解密", response.toString());

			isNew = refreshAddressBook(response);
			if (isNew) {
				ChatConnection.getInstance().onDisconnected(VWeChatApplication.getApplication());
			}

			List tasks = createUpdateTasks(response, checkAddressReq);
			LogFileUtil.getInstance().writeKeyLog("5001：success");
			Log.e("5001", "5001：success)");

			dispatchTasks(isNew, tasks);
		} catch (Exception e) {
			e.printStackTrace();
			LogFileUtil.getInstance().writeLog("5001: " + e.getMessage());
			this.listener.onNoNews();

		}
		executor.shutdown();
	}

	/**
	 * The key must match the one in loadCachedCorpInfo. For example, login number L and corp c1
	 * give "corp_update_time_key__L_c1".
	 */
	static void saveCorpInfo(ACache cache, CorpAddressInfo info) {
		String key = "corp_update_time_key__" + LoginUtil.getLN() + "_" + info.getCorpId();
		String value = JSON.toJSONString(info);
		cache.put(key, value);
	}

	/**
	 * If the cached text fails to parse, a fresh record with both delete times set to now is
	 * returned instead.
	 */
	private CorpAddressInfo loadCachedCorpInfo(String corpId) {
		String key = "corp_update_time_key__" + LoginUtil.getLN() + "_" + corpId;
		String value = cache.getAsString(key);

		CorpAddressInfo info = null;
		try {
			info = JSON.parseObject(value, CorpAddressInfo.class);
		} catch (Exception e) {
			info = new CorpAddressInfo();
			info.setCorpId(corpId);
			info.setMemberDeleteTime(System.currentTimeMillis());
			info.setOrgDeleteTime(System.currentTimeMillis());
		}
		return info;
	}

	/**
	 * 检查 最新通讯录同步的人员,是否是本地同步之前的通讯录人员
	 */
	private boolean isMemberListChanged() {
		// Reports a change when there are no roles, no stored member ids, differing counts, or a
		// role id missing from the "#"-separated ids. Example: roles [a,b] and "a#c" have equal
		// sizes, and removeAll leaves [b], so the result is true.
		boolean changed = false;
		List<WeixinInfo> weixinInfos = weixinService.getRoles();
		String members = LoginUtil.getAllMemberID();
		if (weixinInfos != null && weixinInfos.size() > 0 && StringUtils.isNotEmpty(members)) {
			List<String> unionList = new ArrayList<String>(weixinInfos.size());
			for (WeixinInfo item : weixinInfos) {
				unionList.add(item.getId());
			}

			List<String> memberList = Arrays.asList(members.split("#"));
			if (unionList.size() == memberList.size()) {
				unionList.removeAll(memberList);
				changed = !unionList.isEmpty();
			} else {
				changed = true;
			}
		} else {
			changed = true;
		}

		return changed;
	}

	/**
	 * Each call grows the denominator used by onProgressForward.
	 */
	@Override
	public void setProgress(int progress) {
		totalCount += progress;
	}
}
