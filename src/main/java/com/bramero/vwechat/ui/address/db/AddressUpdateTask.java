/*
 * Downloads an incremental update of a corporate address book and writes it to the local database.
 * The constructor reads counts, deletion history and activation times from a server JSON object.
 * start then splits the org and member counts into pages of REQUEST_PAGE_SIZE, submits one request
 * task per page to the shared executor, and submits one more task that waits on a CountDownLatch
 * for every page. Page results collect in two synchronized lists; once all pages arrive, updateDB
 * inserts them, applies the deletion history, and the record is saved. Each run counts down the
 * caller's mainLatch once, either directly when nothing changed or from the waiting task, which
 * then calls clear(), so an instance serves a single run.
 */
package com.bramero.vwechat.ui.address.db;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 通讯录软更新任务
 */
@NotProguard
public class AddressUpdateTask {
    public static final int NETWORK_ERROR = 513;
    /**
     * 软更新失败
     */
    public static final int UPDATE_FAILED = 512;
    /**
     * Reported through onFailed when the pages have not all finished within the 60-second wait in
     * update().
     */
    public static final int TIME_OUT = 514;
    /**
     * 一次请求分页大小
     */
    public static final int REQUEST_PAGE_SIZE = 5000;
    /**
     * 批量插入Sql中的最大插入条数
     */
    public static final int SQL_INSERT_TERMS_LIMIT = 500;
    /**
     * 数据库操作服务
     */
    private WeixinService service;
    /**
     * 子线程池
     */
    private ExecutorService executorService;
    /**
     * 所有的企业成员
     */
    private List<String> allMemberInfo = new ArrayList<>();
    /**
     * 所有的企业部门信息
     */
    private List<String> allOrgInfo = new ArrayList<>();
    /**
     * 部门删除历史
     */
    private List<String> oDel;
    /**
     * 成员删除历史
     */
    private List<String> mDel;
    /**
     * 成员激活时间合集
     */
    private List<String> actList;
    /**
     * 通信录缓存信息
     */
    private CorpAddressInfo mAddressInfo;
    /**
     * 下载进度计数器
     */
    private CountDownLatch downLatch;
    /**
     * 全局进度计数器
     */
    private CountDownLatch mainLatch;
    /**
     * ACache缓存
     */
    private ACache cache;
    /**
     * 是否下载成功
     */
    private boolean downSuccess = true;
    /**
     * 部门总数
     */
    private int orgCount;
    /**
     * 人员总数
     */
    private int memberCount;
    /**
     * 部门最大删除时间
     */
    private long orgMaxDelTime;
    /**
     * 成员最大删除时间
     */
    private long memberMaxDelTime;

    /**
     * 最大激活时间
     */
    private long activateTimeMax;
    /**
     * 进度回调
     */
    private IProgressUpdate progressUpdate;


    /**
     * 初始化软更新
     * @param service 数据库操作服务
     * @param cache ACache缓存
     * @param executorService 线程池
     * @param mAddressInfo 通讯录缓存信息
     * @param object 通讯录软更新信息
     * @param progressUpdate 提示回调
     */
    AddressUpdateTask(WeixinService service, ACache cache, ExecutorService executorService, CorpAddressInfo mAddressInfo, JSONObject object, IProgressUpdate progressUpdate) {
        this.service = service;
        this.cache = cache;
        this.mAddressInfo = mAddressInfo;
        this.progressUpdate = progressUpdate;
        this.executorService = executorService;

        // Runs after every field is set because it may create mAddressInfo. Through
        // setActivateTime it also submits work to executorService before start is called.
        initUpdateInfo(object);

    }

    /**
     * 添加成员
     * @param members 成员集合
     */
    private synchronized void addMembers(List<String> members) {
        // Synchronized because page tasks on several pool threads append at the same time; addOrgs
        // shares the same lock on this instance.
        allMemberInfo.addAll(members);

    }

    /**
     * 添加部门
     * @param orgs 部门集合
     */

    private synchronized void addOrgs(List<String> orgs) {
        allOrgInfo.addAll(orgs);
    }

    /**
     * 批量删除部门及成员
     * @param orgDel 部门
     * @param memberDel 成员
     */
    private void deleteHistory(List<String> orgDel, List<String> memberDel) {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.deleteHistory");
        try {
            //删部门
            service.delEnterPrise(orgDel);
            //删成员
            service.delMember(memberDel);

            // The stored delete times advance only when both deletes finished without throwing.
            // They reach storage when update() saves mAddressInfo after updateDB returns.
            mAddressInfo.setOrgDeleteTime(orgMaxDelTime);
            mAddressInfo.setMemberDeleteTime(memberMaxDelTime);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.deleteHistory: "+e.getMessage());
        }
    }

    /**
     * 软更新信息初始化
     * @param object 软更新信息
     */
    private void initUpdateInfo(JSONObject object) {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.initUpdateInfo");
        // Without a cached record a new one is made holding only corpId, so its last-sync times
        // are 0 and getCorpId later returns that real corpId.
        if(mAddressInfo == null) {
            mAddressInfo = new CorpAddressInfo();
            mAddressInfo.setCorpId(object.getString("corpId"));
        }
        // getIntValue yields 0 for a missing key, so an absent count means no pages are requested
        // for it.
        orgCount = object.getIntValue("orgCount");
        memberCount = object.getIntValue("memberCount");
        // A missing history list becomes an empty list, so it counts as zero.
        oDel = JSON.parseArray(object.getString("partHistoryList"), String.class);
        mDel = JSON.parseArray(object.getString("memberHistoryList"), String.class);
        if (oDel == null)
            oDel = new ArrayList<>();
        if (mDel == null)
            mDel = new ArrayList<>();

        // Each timestamp is read in its own try, so a bad value only leaves that one field at its
        // default 0 and is logged.
        try {
            orgMaxDelTime = object.getLongValue("orgMaxDelTime");
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: orgMaxDelTime="+orgMaxDelTime);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo err1:"+e.getMessage());
        }
        try {
            memberMaxDelTime = object.getLongValue("memberMaxDelTime");
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: memberMaxDelTime="+memberMaxDelTime);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo err2:"+e.getMessage());
        }
        try {
            activateTimeMax = object.getLongValue("activateTimeMax");
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: activateTimeMax="+activateTimeMax);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo err3:"+e.getMessage());
        }
        try {
            // If parsing or submitting throws, actList falls back to an empty list; a null result
            // from a missing key is passed on, and setActivateTime skips the database update for
            // it.
            actList = JSON.parseArray(object.getString("activateTimeList"), String.class);
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: actList="+actList);
            setActivateTime();
        } catch (Exception e) {
            actList = new ArrayList<>();
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo err4:"+e.getMessage());
        }
    }

    /**
     * Fetches one page of changed departments newer than orgLastTime from interface 5002. It
     * returns true after appending the page to allOrgInfo. Any other outcome (empty response,
     * error code, exception) also moves progress one step but then reports UPDATE_FAILED, so each
     * call advances progress exactly once.
     */
    private boolean requestDeptUpdateInfo(int pageIndex){
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestDeptUpdateInfo");
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("telNum", LoginUtil.getLN());
            params.put("corpId",mAddressInfo.getCorpId());
            params.put("orgLastTime",""+mAddressInfo.getOrgLastTime());
            params.put("pageIndex",""+pageIndex);
            params.put("pageSize",""+REQUEST_PAGE_SIZE);
            // pageIndex is 1-based, matching the loop in startUpdateDept.
            String response = HttpUtil.getInstance().requestAES(params,"5002",false);
            params.clear();
            if(StringUtils.isNotEmpty(response)) {
                HttpResponse httpResponse = JSON.parseObject(response, HttpResponse.class);
                if ("0000".equals(httpResponse.getResponseCode())) {
                    AddressBookEntry entry = AllUtil.getJson(VWeChatApplication.getApplication(), httpResponse.getResponseBody(), 0);
                    Log.i("requestAES接口响应-5002接口解密", entry.toString());
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestDeptUpdateInfo: success");
                    addOrgs(entry.getEnterpriseVOList());
                    progressUpdate.onProgressForward();
                    return true;
                }else if ("-9999".equals(httpResponse.getResponseCode())) {
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestDeptUpdateInfo: -9999");
                    // A -9999 code removes the cached aesKey entry, and the page still falls
                    // through to the failure path below.
                    ACache.create().remove("aesKey");
                } else {
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestDeptUpdateInfo err: "+httpResponse.getResponseDesc());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestDeptUpdateInfo err1: "+e2.getMessage());
        }
        progressUpdate.onProgressForward();
        progressUpdate.onFailed(UPDATE_FAILED);
        return false;
    }

    /**
     * Same flow as requestDeptUpdateInfo but for members: it uses interface 5003, memberLastTime
     * as the lower bound, and addMembers for the result.
     */
    private boolean requestMemberUpdateInfo(int pageIndex){
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo");
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("telNum", LoginUtil.getLN());
            params.put("corpId",mAddressInfo.getCorpId());
            params.put("memberLastTime",""+mAddressInfo.getMemberLastTime());
            params.put("pageIndex",""+pageIndex);
            params.put("pageSize",""+REQUEST_PAGE_SIZE);
            String response = HttpUtil.getInstance().requestAES(params,"5003",false);
            params.clear();
            if(StringUtils.isNotEmpty(response)) {
                HttpResponse httpResponse = JSON.parseObject(response, HttpResponse.class);
                if ("0000".equals(httpResponse.getResponseCode())) {
                    AddressBookEntry entry = AllUtil.getJson(VWeChatApplication.getApplication(), httpResponse.getResponseBody(), pageIndex);
                    Log.i("requestAES接口响应-5003接口解密", entry.toString());
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: success");
                    addMembers(entry.getMemberInfoVOList());
                    progressUpdate.onProgressForward();
                    return true;
                }else if ("-9999".equals(httpResponse.getResponseCode())) {
                    ACache.create().remove("aesKey");
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo -9999");
                } else {
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: failed");
                }
            }
        } catch (Exception e2) {
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.requestMemberUpdateInfo: "+e2.getMessage());
        }
        progressUpdate.onProgressForward();
        progressUpdate.onFailed(UPDATE_FAILED);
        return false;
    }

    /**
     * 保存通信录缓存信息
     * @param corp 通信录缓存信息
     */
    private void saveUpdateInfo(CorpAddressInfo corp) {
        AddressCheckTask.saveCorpInfo(cache, corp);
    }

    /**
     * 根据最新通信录信息更新激活时间
     */
    private void setActivateTime() {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.setActivateTime");
        // Runs on the pool, not the caller thread. It pushes activation times to the database when
        // the list has entries, then stores activateTimeMax and saves the record even when the
        // list is empty or null.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (actList != null && !actList.isEmpty()) {
                    service.updateReceive4ById(actList);
                }
                //设置激活时间最大值
                mAddressInfo.setActivateTime(activateTimeMax);
                saveUpdateInfo(mAddressInfo);
            }
        });
    }

    /**
     * 开始刷新部门
     * @param requestCount 总页数
     */
    private void startUpdateDept(int requestCount) {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.startUpdateDept: "+requestCount);
        // Pages run from 1 to requestCount inclusive. Each task counts downLatch down once whether
        // or not it succeeded, so the latch reaches zero only when every page has finished.
        for (int i = 1; i <= requestCount; i++) {
            final int page = i;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Any failed page clears downSuccess, and nothing sets it back to true, so one
                    // bad page blocks the whole database write in updateDB.
                    if (!requestDeptUpdateInfo(page))
                        downSuccess = false;
                    downLatch.countDown();
                }
            });
        }
    }

    /**
     * 开始刷新成员
     * @param requestCount 总页数
     */
    private void startUpdateMember(int requestCount) {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.startUpdateMember: "+requestCount);
        for (int i = 1; i <= requestCount; i++) {
            final int page = i;
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    if (!requestMemberUpdateInfo(page))
                        downSuccess = false;
                    downLatch.countDown();
                }
            });
        }
    }

    /**
     * 等待下载完成(最多60秒)后更新数据库并保存信息
     */
    private void update() {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.update");
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits on a pool thread so that start returns at once. A page's countDown
                    // happens-before this await returns, so that page's list appends and its
                    // downSuccess write are visible here. On timeout the collected pages are not
                    // written.
                    if (downLatch.await(60, TimeUnit.SECONDS)) {
                        updateDB(oDel, mDel);
                        //更新完数据库后保存信息
                        saveUpdateInfo(mAddressInfo);
                        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.update success");
                    } else {
                        progressUpdate.onFailed(TIME_OUT);
                        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.update failed");
                    }
                } catch (InterruptedException e) {
                    LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.update: "+e.getMessage());
                    e.printStackTrace();
                }

                // Reached after success, timeout or interruption alike, and releases the caller
                // waiting on mainLatch. clear() follows, so no field of this instance may be used
                // afterwards.
                mainLatch.countDown();
                clear();
            }
        });
    }

    /**
     * 更新数据库
     * @param orgDel 部门历史
     * @param memberDel 成员历史
     */
    private void updateDB(final List<String> orgDel, final List<String> memberDel) {
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.updateDB: "+orgDel.size()+","+memberDel.size());
        // Writes only when every page succeeded. Each buffer is emptied right after its insert so
        // the page data can be freed.
        if (downSuccess) {
            try {
                String corpId = getCorpId();
                service.inOrUpOrgInfoDel(progressUpdate, allOrgInfo,
                        corpId);
                allOrgInfo.clear();
                service.inOrUpMemberInfoByValueDel(progressUpdate, allMemberInfo, corpId);
                allMemberInfo.clear();
            } catch (Exception e) {
                LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.updateDB: "+e.getMessage());
                progressUpdate.onFailed(UPDATE_FAILED);
            }

            // 更新删除版本
            deleteHistory(orgDel, memberDel);
            // Deletion history and the address cache reset run whether or not the inserts above
            // threw; an insert failure is only reported through onFailed.
            checkUpAddressUtil.resetAddressCache(mAddressInfo.getCorpId());

        } else {
            progressUpdate.onFailed(UPDATE_FAILED);
            LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.updateDB failed");
        }
    }

    /**
     * 垃圾回收
     */
    void clear() {
        // Drops every reference so the run's data can be collected, emptying the three history
        // lists first. After this, any method that reads an object field hits null, except the
        // null-guarded delete counts and the plain int counts.
        cache = null;
        service = null;
        executorService = null;
        allMemberInfo = null;
        allOrgInfo = null;
        mAddressInfo = null;
        downLatch = null;
        mainLatch = null;
        progressUpdate = null;
        oDel.clear();
        oDel = null;
        mDel.clear();
        mDel = null;
        actList.clear();
        actList = null;
    }

    /**
     * 获取企业ID
     * @return 企业ID
     */
    public String getCorpId() {
        /* 如果非第一次  固定corpId为0*/
        boolean firstSync = mAddressInfo.getMemberLastTime() == 0;
        // Example: memberLastTime 0, meaning members were never synced, returns the stored corpId;
        // any other value, such as 1000, returns "0".
        String corpId = firstSync ? mAddressInfo.getCorpId() : "0";
        return corpId;
    }

    /**
     * 获取总数（包括部门的总数，成员的总数，删除部门的总数，删除成员的总数）
     * @return 变动数量
     */
    int getCountSum() {
        // Example: 2 deleted members, 1 deleted org, 300 members and 20 orgs give 323.
        return getDelMemberCount() + getDelOrgCount() + getMemberCount() + getOrgCount();
    }

    /**
     * 获取成员删除数量
     * @return 成员删除数量
     */
    int getDelMemberCount() {
        // Null-guarded because clear() sets mDel to null at the end of a run.
        if (mDel == null)
            return 0;
        return mDel.size();
    }

    int getDelOrgCount() {
        if (oDel == null)
            return 0;
        return oDel.size();
    }

    int getMemberCount() {
        return memberCount;
    }

    int getOrgCount() {
        return orgCount;
    }

    /**
     * 软更新通信录
     * @param mainLatch 主要进度计数器
     */
    public void start(CountDownLatch mainLatch) {
        // Must be called once, after construction. Each page count is the ceiling of its total
        // divided by REQUEST_PAGE_SIZE.
        LogFileUtil.getInstance().writeAddressLog("AddressUpdateTask.start");
        this.mainLatch = mainLatch;
        int updateCountProgress = 0;
        int requestOrgCount = 0;
        int requestMemberCount = 0;

        // Example: orgCount 12001 leaves 2001, so 12001/5000+1 = 3 pages. memberCount 10000 leaves
        // 0, so it needs exactly 2 pages and no extra one.
        if (orgCount % REQUEST_PAGE_SIZE > 0)
            requestOrgCount = orgCount / REQUEST_PAGE_SIZE + 1;
        else
            requestOrgCount = orgCount / REQUEST_PAGE_SIZE;
        if (memberCount % REQUEST_PAGE_SIZE > 0)
            requestMemberCount = memberCount / REQUEST_PAGE_SIZE + 1;
        else
            requestMemberCount = memberCount / REQUEST_PAGE_SIZE;
        updateCountProgress = requestOrgCount + requestMemberCount;
        // Total progress steps are twice the page count plus one, so 3 + 2 pages give 11. Each
        // page request itself moves one step.
        progressUpdate.setProgress(updateCountProgress * 2 + 1);
        // With no changes and no deletions the caller is released at once, with no latch, no tasks
        // and no clear(). A run with only deletions goes on with a latch of 0, whose await returns
        // immediately.
        if (orgCount == 0 && memberCount == 0 && oDel.size() == 0 && mDel.size() == 0) {
            this.mainLatch.countDown();
            return;
        }
        // Created before any page task is submitted, since each task counts it down. Its count
        // equals the number of page tasks, for example 5 for 3 + 2 pages.
        downLatch = new CountDownLatch(updateCountProgress);
        if (requestOrgCount > 0) {
            startUpdateDept(requestOrgCount);
        }
        if (requestMemberCount > 0) {
            startUpdateMember(requestMemberCount);
        }
        // Submitted last, after all page tasks, so it waits for them and then writes the database.
        update();
    }

}
