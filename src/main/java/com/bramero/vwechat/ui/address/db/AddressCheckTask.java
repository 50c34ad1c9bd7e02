/*
 * Runs one address-book check on a background thread: it builds a request from the locally stored
 * company data, sends it as request "5001", decides from the reply whether company membership
 * changed, and turns each per-company entry into an AddressUpdateTask. Depending on the totals and
 * the listener type, it reports no change, lets the listener decline, or reports a summary and
 * runs every task on a shared 16-thread pool, waiting up to 120 seconds on a latch. The tasks
 * report back through the IProgressUpdate methods, which adjust the shared progress counters and
 * the succeeded flag. The final listener callback depends on that flag and on whether the wait
 * finished in time.
 */
package com.bramero.vwechat.ui.address.db;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.ITaskListener;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.model.RoleAuthModel;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The fields cache, executor and weixinService are set during run and createRequest, and are used
 * by every later step.
 */
public class AddressCheckTask extends Thread implements IProgressUpdate {
    private final ITaskListener listener;
    private int taskType;
    private final int resultDone = 0;
    private final int resultNoChange = 2;
    private final int resultConfirm = 3;
    /**
     * Starts at 1 so the percentage division in onProgressForward never divides by zero; tasks
     * enlarge it through setProgress.
     */
    private int progressTotal = 1;
    private int progressCount;
    /**
     * Any single task failure clears this, and startUpdate then reports onNoNews instead of
     * onAllDone.
     */
    private boolean succeeded = true;
    private String updateSummary;
    /**
     * Passed to onStatus; it stays true unless the type-1 confirmation path sets it to false.
     */
    private boolean confirmNeeded = true;
    private ExecutorService executor;
    private WeixinService weixinService;
    private ACache cache;

    public AddressCheckTask(ITaskListener taskListener, int type) {
        this.listener = taskListener;
        this.taskType = type;
    }

    /**
     * Returns false when the reply's check flag is set. Otherwise it refreshes enterprise info,
     * broadcasts type 257, clears address data for the comma-separated corp ids (or with no
     * arguments when there are none), and returns the checkMembers result.
     */
    private boolean checkCompanies(AddressBookEntry json) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkCompanys");
        if (!json.isCheckFlag()) {

            LoginUtil.parseEnterpriseInfo(json.getCompanyList());
            String corpIds = LoginUtil.getAllCorpID();
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("type", 257);
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
            if (StringUtils.isNotEmpty(corpIds)) {
                weixinService.clearAddressBook(corpIds.split(","));
            } else {
                weixinService.clearAddressBook();
            }
            return checkMembers();
        }
        return false;
    }

    /**
     * Returns false only when the stored role ids and the '#'-separated member ids have the same
     * count and every role id appears in the member list; e.g. roles [a,b] with "a#b" gives false,
     * while "a#c" leaves [b] and gives true. No roles, an empty member string or a size mismatch
     * all give true.
     */
    private boolean checkMembers() {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkMembers");
        List<WeixinInfo> roles = weixinService.getRoles();
        String memberId = LoginUtil.getAllMemberID();
        if (roles != null && roles.size() > 0 && StringUtils.isNotEmpty(memberId)) {
            List<String> ids = new ArrayList<>(roles.size());
            for (WeixinInfo role : roles) {
                ids.add(role.getId());
            }

            List<String> idsList = Arrays.asList(memberId.split("#"));
            if (ids.size() == idsList.size()) {
                ids.removeAll(idsList);
                return !ids.isEmpty();
            }
        }

        return true;
    }

    /**
     * Returns one of the three result codes. When the summed getCountSum is 0, the tasks are
     * discarded. Each non-zero count adds one line to the summary, e.g. 3 departments and 1
     * department deletion give two lines.
     */
    private int checkUpdateInfo(boolean isCheckFlag, List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkUpdateInfo: " + tasks.size());

        int orgsSum = 0;
        int membersSum = 0;
        int orgDelSum = 0;
        int memberDelSum=0;
        int sum = 0;
        for (AddressUpdateTask task : tasks) {
            orgsSum += task.getOrgCount();
            membersSum += task.getMemberCount();
            orgDelSum += task.getDelOrgCount();
            memberDelSum+=task.getDelMemberCount();
            sum += task.getCountSum();
        }

        if (sum == 0) {
            clearTask(tasks);
            return resultNoChange;
        }

        String content = "";
        // Only listener type 1 in the normal login state may veto the update. A refusal from
        // onCountReceived discards the tasks and returns resultDone.
        if (!isCheckFlag && listener.getType() == 1 && LoginUtil.isNormal()) {
            boolean isContinue = listener.onCountReceived(sum);
            if (isContinue) {
                if (orgsSum > 0) {
                    content += "部门" + "：" + orgsSum + "条\n";
                }
                if (membersSum > 0) {
                    content += "人员" + "：" + membersSum + "条\n";
                }
                if (orgDelSum > 0) {
                    content += "部门删除" + "：" + orgDelSum + "条\n";
                }
                if (memberDelSum > 0) {
                    content += "人员删除" + "：" + memberDelSum + "条\n";
                }
                updateSummary = content;
                confirmNeeded = !isContinue;
                return resultConfirm;
            } else {
                clearTask(tasks);
                return resultDone;
            }
        }

        if (orgsSum > 0) {
            content += "部门" + "：" + orgsSum + "条\n";
        }
        if (membersSum > 0) {
            content += "人员" + "：" + membersSum + "条\n";
        }
        if (orgDelSum > 0) {
            content += "部门删除" + "：" + orgDelSum + "条\n";
        }
        if (memberDelSum > 0) {
            content += "人员删除" + "：" + memberDelSum + "条\n";
        }
        updateSummary = content;
        return resultConfirm;
    }

    /**
     * Releases each task's own data before emptying the list, so nothing discarded here gets
     * started later.
     */
    private void clearTask(List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.clearTask");
        for (AddressUpdateTask task : tasks) {
            task.clear();
        }

        tasks.clear();
    }

    /**
     * Must run after cache is set in run, because saveCorpInfo writes to it. It also creates the
     * weixinService used by every later step.
     */
    private CheckAddressReq createRequest() {
        VWeChatApplication.getInstance().setSqliteInstance();
        CheckAddressReq req = new CheckAddressReq();
        req.setTelNum(LoginUtil.getLN());
        weixinService = new WeixinService();
        try {
            req.setCorpIds(weixinService.getCorpIds());
        } catch (IllegalStateException e) {
            req.setCorpIds(new ArrayList<>());
        }
        List<CorpAddressInfo> corpList;
        try {
            corpList = weixinService.getCorpAddressInfos();
        } catch (Exception e) {
            corpList = new ArrayList<>();
        }
        if (corpList == null) {
            corpList = new ArrayList<>();
        }
        req.setCorpAddressInfo(corpList);

        for (CorpAddressInfo info : corpList) {
            if (info == null) {
                continue;
            }
            // Take the activation and delete times from the locally cached copy
            CorpAddressInfo corpAddressInfo = loadCorpInfo(info.getCorpId());
            if (corpAddressInfo != null) {
                info.setActivateTime(corpAddressInfo.getActivateTime());
                info.setMemberDeleteTime(corpAddressInfo.getMemberDeleteTime());
                info.setOrgDeleteTime(corpAddressInfo.getOrgDeleteTime());
            }
            // Listener type 2 zeroes the counts and last-update times, presumably asking the
            // server for a full reload of each company rather than a delta.
            if (listener.getType() == 2) {
                info.setAllMemberCount(0l);
                info.setAllOrgCount(0l);
                info.setMemberLastTime(0l);
                info.setOrgLastTime(0l);
            }
            // Writes the merged record back, so the cached times and any zeroed counts persist
            // under the key that loadCorpInfo reads.
            saveCorpInfo(cache, info);
        }
        return req;
    }

    /**
     * Builds one task per entry in the reply's corpUpdateInfo, matched to the request's
     * CorpAddressInfo by corpId. A null or unmatched corpId still creates a task, with null info.
     * Each task gets this object as its progress and failure sink.
     */
    private List<AddressUpdateTask> createTasks(AddressBookEntry json, CheckAddressReq req) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.createTask");

        JSONArray orgIds = json.getCorpUpdateInfo();
        List<AddressUpdateTask> result = new ArrayList<>();
        if (orgIds != null && orgIds.size() > 0) {
            for (int i = 0; i < orgIds.size(); i++) {
                JSONObject obj = orgIds.getJSONObject(i);
                String corpId = obj.getString("corpId");
                CorpAddressInfo info = null;
                for (CorpAddressInfo it : req.getCorpAddressInfo()) {
                    if (corpId == null || !corpId.equals(it.getCorpId())) {
                        continue;
                    }
                    info = it;
                    break;
                }
                AddressUpdateTask task = new AddressUpdateTask(weixinService, cache, executor, info, obj, this);
                result.add(task);
            }
            // Empties the reply's array once it has been turned into tasks.
            orgIds.clear();
        }
        return result;
    }

    /**
     * The flag passed in comes from checkCompanies in run. For resultConfirm, startUpdate runs
     * synchronously on this thread after onStatus.
     */
    private void doTask(boolean isCheckFlag, List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.doTask");
        int result = checkUpdateInfo(isCheckFlag, tasks);
        switch (result) {
            case resultDone:
                listener.onComplete();
                break;

            case resultNoChange:
                listener.onProgressUpdate(taskType);
                break;

            case resultConfirm:
                listener.onStatus(updateSummary, confirmNeeded);
                startUpdate(tasks);
                break;
        }
    }

    /**
     * Returns the response only for code "0000". A parse failure or any other code calls onNoNews
     * and returns null. Code "-1013" also logs the user out, and "-9999" drops the cached
     * "aesKey".
     */
    private HttpResponse parseResponse(String jsonString) {
        HttpResponse response = null;
        try {
            response = JSON.parseObject(jsonString, HttpResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response != null && response.getResponseCode().equals("-1013")) {
            LoginUtil.logout("您的权限已被收回,请联系管理员", "true");
        } else if (response != null && "-9999".equals(response.getResponseCode())) {
            ACache.create().remove("aesKey");
        }

        if (response == null || !"0000".equals(response.getResponseCode())) {
            listener.onNoNews();
            return null;
        }
        return response;
    }

    /**
     * The key combines LoginUtil.getLN() and the corp id and must match saveCorpInfo. If parsing
     * throws, a fresh record with both delete times set to now is returned instead.
     */
    private CorpAddressInfo loadCorpInfo(String corpId) {
        String s = cache.getAsString("corp_update_time_key__" + LoginUtil.getLN() + "_" + corpId);
        try {
            return JSON.parseObject(s, CorpAddressInfo.class);
        } catch (Exception e) {
            CorpAddressInfo info = new CorpAddressInfo();
            info.setCorpId(corpId);
            info.setMemberDeleteTime(System.currentTimeMillis());
            info.setOrgDeleteTime(System.currentTimeMillis());
            return info;
        }
    }

    static void saveCorpInfo(ACache cache, CorpAddressInfo info) {
        cache.put("corp_update_time_key__" + LoginUtil.getLN() + "_" + info.getCorpId(), JSON.toJSONString(info));
    }

    /**
     * The latch is sized to the task count, and each task receives it in start. An interrupted
     * wait counts as complete, so the outcome then depends only on succeeded. A wait that passes
     * 120 seconds reports onTimeout.
     */
    private void startUpdate(List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.startUpdate: " + tasks.size());

        boolean complete;
        CountDownLatch latch = new CountDownLatch(tasks.size());

        for (AddressUpdateTask task : tasks) {
            task.start(latch);
        }

        TimeUnit timeUnit = TimeUnit.SECONDS;
        try {
            complete = latch.await(120, timeUnit);
        } catch (InterruptedException e) {
            complete = true;
            e.printStackTrace();
        }

        if (succeeded && complete) {
            RoleAuthModel.getInstance().refreshRoles();
            listener.onRetry(100);
            listener.onAllDone();
        } else if (complete) {
            listener.onNoNews();
        } else {
            listener.onTimeout();
        }
    }

    @Override
    public void onFailed(int code) {
        // Code 513 also raises a network error. Any code marks the whole run as failed.
        if (code == 513) {
            listener.onNetworkError();
        }

        succeeded = false;
    }

    @Override
    public void onProgressForward() {
        // Example: a total of 4 (1 plus setProgress(3)) and the second forward step give 100*2/4 =
        // 50.
        listener.onRetry(100 * (++progressCount) / progressTotal);
    }

    @Override
    public void run() {
        // The cache and the pool must exist before createRequest and createTasks, which hand them
        // on to saveCorpInfo and the tasks.
        cache = ACache.get();
        executor = Executors.newFixedThreadPool(16);

        CheckAddressReq req = createRequest();

        HttpResponse response = parseResponse(HttpUtil.getInstance().requestAES(req, "5001", false));

        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.run1");
        LogFileUtil.getInstance().writeHttpLog("5001：tune success");
        if (response == null) {
            // The pool is shut down on this early return and after the try block, so it ends on
            // every path through run.
            executor.shutdown();
            return;
        }
        AddressBookEntry json;
        try {
            json = AllUtil.getJson(VWeChatApplication.getApplication(), response.getResponseBody(), -1);
            Log.i("requestAES接口响应-5001接口解密", json.toString());
            boolean addressCheckresult = checkCompanies(json);
            if (addressCheckresult) {
                // A detected membership change drops the chat connection before the tasks are
                // built.
                ChatConnection.getInstance().onDisconnected(VWeChatApplication.getApplication());
            }
            List<AddressUpdateTask> tasks = createTasks(json, req);
            LogFileUtil.getInstance().writeHttpLog("5001：success");
            Log.e("5001", "5001：success)");
            LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.run2");
            doTask(addressCheckresult, tasks);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while decoding or processing the reply ends with onNoNews.
            listener.onNoNews();
        }
        executor.shutdown();
    }

    @Override
    public void setProgress(int delta) {
        // Grows the divisor used by onProgressForward.
        this.progressTotal += delta;
    }
}
