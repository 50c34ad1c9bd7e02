/*
 * Counts the user's steps through the pedometer plugin and syncs them to the server, keeping daily
 * totals in shared preferences. A lazily created singleton registers a broadcast receiver that
 * stores each step update in `step`, pushes the total to the registered callback, and once more
 * than 10 steps have arrived schedules one delayed upload. `updateStep` folds live steps into a
 * persisted pending count, sends it, and on success stores the server total and resends any
 * shortfall against the local tally. Other methods wrap requests for person info, week steps,
 * charts and likes. Call `start` after login and `stop` or `disableCount` to end counting.
 */
package com.bramero.migushanpao.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.callback.StepCallback;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.StepUtil;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.DefaultPersonInfo;
import com.bramero.migushanpao.bean.StepGaugeBean;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.migushanpao.network.listener.IOnLoadSuccess;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.network.task.RequestFactor;
import com.bramero.migushanpao.service.RegularlyLoopService;
import com.bramero.migushanpao.utils.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StepCounterModel {

    private static final String KEY_STEP_SWITCH = "key_step_switch";
    private static final String KEY_STEP_PERSON_INFO = "key_step_person_info";
    private static final String KEY_TEMP_SAVE_STEP = "key_temp_save_step";
    private static final String KEY_STEP_LOCAL = "key_step_local";
    private static final String KEY_NET_SAVE_STEP = "key_net_save_step";
    private static final String KEY_TEMP_STEP = "key_temp_step";

    private StepCallback stepCallBack;
    private BroadcastReceiver stepReceiver;
    /**
     * Used only by createKey to suffix daily keys.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMDD");
    private static final String appKey = "YOUR_STEP_APP_KEY";

    /**
     * Set when a delayed upload is scheduled, and cleared by updateStep so the next step change
     * can schedule another one.
     */
    private boolean taskRunning = false; //是否在执行定时任务

    private long step;//实时步数
    /**
     * Mirrors the persisted pending count and is refreshed by getUpdatingStep and
     * saveUpdatingStep; getStep adds it to the total.
     */
    private long updateingStep;//待更新的步数
    private static final int MIN_STEP_UPDATE = 10;

    private StepCounterModel() {
    }

    private void notifyStepChanged() {
        if (stepCallBack != null) {
            stepCallBack.onStepChange(getStep());
        }
    }

    public static StepCounterModel getInstance() {
        return StepCounterModelHolder.Model;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily without locking.
     */
    private static class StepCounterModelHolder {
        public static StepCounterModel Model = new StepCounterModel();
    }

    /**
     * StepManager is initialised on every call, but the receiver is only registered when none
     * exists and counting is switched on, so repeated calls never register it twice.
     */
    private void init() {
        StepManager.init(Constant.application, appKey, false);
        StepManager.switchToStepModeAuto();
        if (stepReceiver == null) {
            if (getStepSwitch()) {
                initBroadcastReceiver();
            }
        }
    }

    private void initBroadcastReceiver() {
        stepReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "android.intent.action.NOTIFY_SDK_STEP_CHANGE":
                        int todayStep = intent.getIntExtra("today_step", 0);
                        intent.getIntExtra("target_step", 0);
                        step = todayStep;
                        notifyStepChanged();
                        // Only the first change above 10 steps schedules an upload; later changes
                        // are skipped until updateStep resets taskRunning.
                        if (MIN_STEP_UPDATE < step) {
                            if (!taskRunning) {//调用一次
                                RegularlyLoopService.uploadStepDelayTask();
                                taskRunning = true;
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.NOTIFY_SDK_STEP_CHANGE");
        // From API 33 a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Constant.application.registerReceiver(stepReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Constant.application.registerReceiver(stepReceiver, intentFilter);
        }

    }

    /**
     * A pending count left by a failed sync is flushed right away, and person info is fetched even
     * when counting is off.
     */
    public void start() {
        if (getStepSwitch()) {
            init();
            if (getUpdatingStep() > 0) {
                updateStep(null);
            }
        }
        getPersionInfoByNet();
    }

    /**
     * Pending and live steps are sent before the receiver is removed and step is zeroed, because
     * updateStep reads step synchronously when it builds the request.
     */
    public void stop() {
        unregisterCallback(stepCallBack);
        updateStep(null);
        stopCounter();
        step = 0;
    }

    public void registerCallback(StepCallback c) {
        stepCallBack = c;
    }

    public void unregisterCallback(StepCallback c) {
        if (stepCallBack == c) {
            stepCallBack = null;
        }
    }

    public void setPersonInfo(String personInfo) {
        getSharedPreferences().edit().putString(KEY_STEP_PERSON_INFO, personInfo).apply();
    }

    public void setPersonInfo(StepPersonInfo stepPersonInfo, IRequestListener listener) {
        RequestFactor.requestAES(listener, stepPersonInfo, "3155");
    }


    public boolean getStepSwitch() {
        return getSharedPreferences().getBoolean(KEY_STEP_SWITCH, true);
    }

    public void loopUpdate() {
        update(null);
    }


    public void disableCount() {
        setStepSwitch(false);
        stop();
    }

    /**
     * The plugin counts on while counting is switched off, so what it counted meanwhile is cleared
     * before the receiver comes back.
     */
    public void enableCount() {
        setStepSwitch(true);
        StepManager.clearCurrentStepData();
        init();
    }

    /**
     * Each request method only builds a parameter map and hands it with its listener to
     * RequestFactor.requestAES; results arrive on the listener.
     */
    public void getWeekStep(IRequestListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("telNum", Constant.loginName);
        map.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, map, "3153");
    }

    public void getLikeCharts(IRequestListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("stepDate", getStringDateShort());
        map.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, map, "3158");
    }

    /**
     * 上传本地点赞列表
     *
     * @param likeList 本地点赞列表
     */
    public void setLikeUpload(String likeList, IRequestListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("likeList", likeList);
        map.put("stepDate", getStringDateShort());
        map.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, map, "3156");
    }

    private static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentTime);
    }

    public void getStepCharts(int page, int row, IRequestListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("row", row);
        map.put("corpId", Constant.corpID);
        RequestFactor.requestAES(listener, map, "3152");
    }

    public long getServiceStep() {
        return getSharedPreferences().getLong(createKey(KEY_NET_SAVE_STEP), 0);
    }

    public void saveServiceStep(long serviceStep) {
        getSharedPreferences().edit().putLong(createKey(KEY_NET_SAVE_STEP), serviceStep).apply();
    }

    /**
     * Total shown to the user: live steps plus pending plus server steps. If no live steps have
     * arrived, or fewer than the saved temp value, the temp value is adopted as live; the temp
     * value is cleared either way. Example: step 0, temp 120, pending 30, server 1000 gives 120 +
     * 30 + 1000 = 1150.
     */
    public long getStep() {
        long serviceStep = getServiceStep();
        Log.i("step--->", step + "");
        Log.i("getTempStep--->", getTempStep() + "");
        if (step == 0 || step <= getTempStep()) {
            step = getTempStep();
            setTempStep(0);
        } else {
            setTempStep(0);
        }
        long newStep = step + updateingStep + serviceStep;
        Log.i("step--->", step + "");
        Log.i("updateingStep--->", updateingStep + "");
        Log.i("serviceStep--->", serviceStep + "");
        Log.i("total--->", newStep + "");
        return newStep;
    }

    /**
     * Live steps are added to the pending count and persisted before the request, so a failed or
     * killed request leaves them to be resent by start. Calories (scaled by 1000) and mileage are
     * derived from the stored person info, and the live steps are added to the local tally.
     */
    private void updateStep(final IOnLoadSuccess loadSuccess) {
        taskRunning = false;
        final long _step = step + getUpdatingStep();
        saveUpdatingStep(_step);//如果同步过程失败，保存待同步更新步数
        final StepGaugeBean stepGaugeBean = new StepGaugeBean();
        stepGaugeBean.setSteps(_step);
        stepGaugeBean.setTelnum(Constant.loginName);
        final StepPersonInfo stepPersonInfo = new DefaultPersonInfo(getPersonInfo());
        double calorie = StepUtil.stepToCalorie(stepPersonInfo.getWeight(), stepPersonInfo.getHeight(), _step, stepPersonInfo.getSex() == 1) * 1000;
        stepGaugeBean.setCarol(calorie);
        double mileage = StepUtil.stepToDistances(stepPersonInfo.getHeight(), _step, stepPersonInfo.getSex() == 1);
        stepGaugeBean.setMileage(mileage);
        addLocalStep(step);
        LogFileUtil.getInstance().writeMyLog("step =" + step, "step");
        LogFileUtil.getInstance().writeMyLog("_step =" + _step, "step");
        RequestFactor.requestAES(new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                StepGaugeBean resultBean = JSON.toJavaObject((JSON) result, StepGaugeBean.class);
                long localStep = getLocalStep();//本地
                long serviceStep = resultBean.getSteps();//服务器
                saveServiceStep(serviceStep);
                LogFileUtil.getInstance().writeMyLog("serviceStep =" + serviceStep, "step");
                LogFileUtil.getInstance().writeMyLog("localStep =" + localStep, "step");
                Log.i("serviceStep--->", serviceStep + "");
                Log.i("localStep--->", localStep + "");
                // If the server total trails the local tally, only the shortfall is resent.
                // Example: local 1500, server 1200 stores 300 as pending and the recursive call
                // sends 300. Because step is zero during that call, the local tally is not raised
                // again.
                if (localStep > serviceStep) {//本地记录比服务器记录步数要大，再次更新
                    saveUpdatingStep(localStep - serviceStep);
                    // Only the difference is sent again; live steps stay for the next update.
                    long liveStep = step;
                    step = 0;
                    updateStep(loadSuccess);
                    step = liveStep;
                } else {
                    saveUpdatingStep(0);
                    notifyFinish();
                }
                setTempStep(0);
                notifyStepChanged();
            }

            // The pending count stays persisted, and a new delayed upload is scheduled to retry
            // it.
            @Override
            public void onFailed(Object error) {
                RegularlyLoopService.uploadStepDelayTask();
                taskRunning = true;
                notifyFinish();
            }

            private void notifyFinish() {
                if (loadSuccess != null) {
                    loadSuccess.onLoadSuccess();
                }
            }
        }, stepGaugeBean, "3151");
    }

    /**
     * Stores the raw response text, which getPersonInfo later parses; a failure leaves the
     * previously saved info in place.
     */
    private void getPersionInfoByNet() {
        Map<String, Object> map = new HashMap<>();
        map.put("telNum", Constant.loginName);
        RequestFactor.requestAES(new IRequestListener() {
            @Override
            public void onSuccess(Object result) {
                setPersonInfo(result.toString());
            }

            @Override
            public void onFailed(Object error) {

            }
        }, map, "3154");
    }

    /**
     * Returns null when no info has been saved yet.
     */
    public StepPersonInfo getPersonInfo() {
        String info = getPersonInfoString();
        if (StringUtil.isNotEmpty(info)) {
            return JSON.parseObject(info, StepPersonInfo.class);
        }
        return null;
    }

    private void setStepSwitch(boolean isOpen) {
        getSharedPreferences().edit().putBoolean(KEY_STEP_SWITCH, isOpen).apply();
    }

    /**
     * Plugin data is cleared before unregistering, so a restarted receiver counts from zero. The
     * field is nulled even if unregistering throws, so init can register again.
     */
    private void stopCounter() {
        if (stepReceiver == null) return;
        try {
            StepManager.clearCurrentStepData();
            Constant.application.unregisterReceiver(stepReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stepReceiver = null;
    }

    /**
     * Used by update after updateStep has already taken the live steps into the pending count, so
     * zeroing step loses nothing.
     */
    private void restartCounter() {
        stopCounter();
        init();
        step = 0;
    }

    private long getUpdatingStep() {
        updateingStep = getSharedPreferences().getLong(createKey(KEY_TEMP_SAVE_STEP), 0);
        return updateingStep;
    }

    private long getLocalStep() {
        return getSharedPreferences().getLong(createKey(KEY_STEP_LOCAL), 0);
    }

    private long getTempStep() {
        return getLocalPreferences().getLong(createKey(KEY_TEMP_STEP), 0);
    }

    private void setLocalStep(long step) {
        getSharedPreferences().edit().putLong(createKey(KEY_STEP_LOCAL), step).apply();
    }

    private void setTempStep(long step) {
        getLocalPreferences().edit().putLong(createKey(KEY_TEMP_STEP), step).apply();
    }

    /**
     * Saves the live count as today's temp value; getStep adopts it when live steps are zero or
     * smaller.
     */
    public void setTempStepDefault() {
        getLocalPreferences().edit().putLong(createKey(KEY_TEMP_STEP), step).apply();
    }

    private void addLocalStep(long step) {
        setLocalStep(getLocalStep() + step);
    }

    //返回每天的key
    private String createKey(String key) {
        return String.format("%s%s", key, dateFormat.format(new Date()));
    }

    private String getPersonInfoString() {
        return getSharedPreferences().getString(KEY_STEP_PERSON_INFO, null);
    }

    /**
     * 保存待更新服务器的步数
     *
     * @param step 步数
     */
    private void saveUpdatingStep(long step) {
        updateingStep = step;
        getSharedPreferences().edit().putLong(createKey(KEY_TEMP_SAVE_STEP), step).apply();
    }


    /**
     * Scoped to the logged-in user. Holds the switch, person info, pending and server counts, and
     * the local tally.
     */
    private SharedPreferences getSharedPreferences() {
        return Constant.getWeiXinService.getSharedPreferences(getClass().getName() + Constant.loginName, 0);
    }

    /**
     * Not scoped to a user. Holds the temp step.
     */
    private SharedPreferences getLocalPreferences() {
        return Constant.getWeiXinService.getSharedPreferences(getClass().getName(), 0);
    }

    /**
     * updateStep captures step synchronously before restartCounter zeroes it, so the asynchronous
     * request still carries those steps.
     */
    public void update(IOnLoadSuccess loadSuccess) {
        updateStep(loadSuccess);
        restartCounter();
    }
}
