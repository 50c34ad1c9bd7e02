/*
 * Keeps one app-wide step count, made of three parts: live steps from the MotionKit sensor, a
 * pending count not yet confirmed, and the server's confirmed total for today. A sensor callback
 * stores the live count and schedules a delayed upload once it passes 10. updateStep then moves
 * live steps into the pending count and sends them as request "3151". On the reply it saves the
 * server total and resends the gap while the device's own tally is ahead. update restarts the
 * sensor after each upload so live counting resumes from zero.
 */
package com.bramero.vwechat.migushanpao.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalletix.motionkit.MotionKit;
import com.dalletix.motionkit.StepCallBack;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.IBusinessListener;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.migushanpao.bean.DefaultPersonInfo;
import com.bramero.vwechat.migushanpao.bean.StepGaugeBean;
import com.bramero.migushanpao.bean.StepPersonInfo;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.network.task.RequestNESThread;
import com.bramero.vwechat.network.task.RequestThread;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StepCounterModel {

    /**
     * The net, temp and local step keys get the formatted date appended by createKey, so those
     * counts start anew per date; the person info and switch keys have no date.
     */
    private static final String KEY_NET_SAVE_STEP = "key_net_save_step";
    private static final String KEY_TEMP_SAVE_STEP = "key_temp_save_step";
    private static final String KEY_STEP_PERSON_INFO = "key_step_person_info";
    private static final String KEY_STEP_SWITCH = "key_step_switch";
    private static final String KEY_STEP_LOCAL = "key_step_local";
    /**
     * Both values are read once, when the class is loaded.
     */
    private static final String appKey = LoginUtil.getLN();
    private static final String appSecret = LoginUtil.getLN();
    /**
     * The sensor callback schedules an upload only once live steps exceed this, i.e. at 11.
     */
    private static final int MIN_STEP_UPDATE = 10;

    /**
     * step is the sensor's count since the kit was last started; updateingStep caches the pending
     * count stored in preferences and is what getStep reads.
     */
    private long step;
    private long updateingStep;

    private MotionKit motionKit;

    private StepCallBack stepCallBack;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMDD");

    /**
     * Set once a delayed upload is scheduled, so further sensor callbacks don't schedule more;
     * updateStep clears it and a failed upload sets it again.
     */
    private boolean taskRunning = false;

    private StepCounterModel() {
    }

    private void notifyStepChanged() {
        if (stepCallBack != null) {
            stepCallBack.onStepChange(getStep());
        }
    }

    /**
     * The holder class makes the instance lazily on first use, guarded by class loading.
     */
    public static StepCounterModel getInstance() {
        return StepCounterModelHolder.model;
    }

    private static class StepCounterModelHolder {
        public static StepCounterModel model = new StepCounterModel();
    }

    public void init() {
        // Only creates a kit when none exists and counting is enabled, so repeated calls don't
        // register the callback twice.
        if (motionKit == null && getStepSwitch()) {
            motionKit = MotionKit.init(VWeChatApplication.getInstance(), appKey, appSecret, LoginUtil.getLN());
            motionKit.registerCallback(mStepCallBack);
        }
    }

    public void start() {
        if (getStepSwitch()) {
            init();
            // Pending steps left in today's store by an earlier run are uploaded first.
            if (getUpdatingStep() > 0) {
                updateStep(null);
            }
        }

        // Person info is fetched even when counting is off.
        getPersionInfoByNet();
    }

    /**
     * The upload must read step before stopCounter drops the sensor. step is then reset, since
     * the upload has moved it into the pending count.
     */
    public void stop() {
        unregisterCallback(stepCallBack);
        updateStep(null);
        stopCounter();
        step = 0;
    }

    public void registerCallback(StepCallBack callBack) {
        // Only one listener is held; registering replaces the previous one.
        stepCallBack = callBack;
    }

    public void unregisterCallback(StepCallBack callBack) {
        // A stale caller can't remove a newer listener.
        if (stepCallBack == callBack) {
            stepCallBack = null;
        }
    }

    private StepCallBack mStepCallBack = new StepCallBack() {
        @Override
        public void onStepChange(long step) {
            // The sensor value replaces step rather than adding to it, as a total since the kit
            // was started.
            StepCounterModel.this.step = step;
            notifyStepChanged();
            // schedule a delayed upload once enough steps have accumulated
            if (MIN_STEP_UPDATE < StepCounterModel.this.step && !taskRunning) {
                RegularlyLoopService.uploadStepDelayTask();
                taskRunning = true;
            }
        }
    };

    public StepPersonInfo getPersonInfo() {
        final String info = getPersonInfoString();
        // Absent or empty info gives null, which DefaultPersonInfo turns into defaults.
        return StringUtil.isNotEmpty(info) ? JSON.parseObject(info, StepPersonInfo.class) : null;
    }

    public void setPersonInfo(String info) {
        getSharedPreferences().edit().putString(KEY_STEP_PERSON_INFO, info).apply();
    }

    public void setPersonInfo(StepPersonInfo info,final IBusinessListener listener) {
        // Only sends the info to the server; the local copy is refreshed by getPersionInfoByNet.
        new RequestNESThread(listener, info, "3155");
    }

    public boolean getStepSwitch() {
        // Counting is on when the switch was never saved.
        return getSharedPreferences().getBoolean(KEY_STEP_SWITCH, true);
    }

    public void loopUpdate() {
        update(null);
    }

    public void update(IOnLoadSuccess loadSuccess) {
        updateStep(loadSuccess);
        // The restart zeroes step; without it, the live steps just moved into the pending count
        // would be added again on the next upload.
        restartCounter();
    }

    public void disableCount() {
        // The switch is saved first, so anything calling init afterwards won't recreate the kit.
        setStepSwitch(false);
        stop();
    }

    public void enableCount() {
        setStepSwitch(true);
        init();
    }

    public void getWeekStep(final IBusinessListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("telNum", LoginUtil.getLN());
        params.put("corpId", LoginUtil.getCorpID());
        new RequestNESThread(listener, params, "3153");
    }

    public void getStepCharts(int page, int row, final IBusinessListener listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("row", row);
        map.put("corpId", LoginUtil.getCorpID());
        new RequestNESThread(listener, map, "3152");
    }

    public long getServiceStep() {
        // 0 when nothing has been saved under today's key.
        return getSharedPreferences().getLong(createKey(KEY_NET_SAVE_STEP), 0);
    }

    public void saveServiceStep(long step) {
        getSharedPreferences().edit().putLong(createKey(KEY_NET_SAVE_STEP), step).apply();
    }

    public long getStep() {
        // E.g. 5 live, 20 pending and 100 confirmed give 125.
        return step + updateingStep + getServiceStep();
    }

    private void updateStep(final IOnLoadSuccess loadSuccess) {
        // Cleared so the next sensor callback above the threshold can schedule again.
        taskRunning = false;
        // E.g. 30 pending plus 12 live are stored as 42 pending before sending, so an interrupted
        // upload keeps them.
        final long _step = step + getUpdatingStep();
        saveUpdatingStep(_step);
        final StepGaugeBean info = new StepGaugeBean();
        info.setSteps(_step);
        info.setTelnum(LoginUtil.getLN());
        final StepPersonInfo personInfo = new DefaultPersonInfo(getPersonInfo());

        info.setCarol(MotionKit.stepToCalorie(personInfo.getWeight(), personInfo.getHeight(),
                _step, personInfo.getSex() == 1) * 1000);
        info.setMileage(MotionKit.stepToDistances(personInfo.getHeight(), _step, personInfo.getSex() == 1));
        // Only live steps are added to the device tally; pending steps were added when they were
        // live.
        addLocalStep(step);
        LogFileUtil.getInstance().writeMyLog("step ="+step, "step");
        LogFileUtil.getInstance().writeMyLog("_step ="+_step, "step");
        new RequestThread(new IBusinessListener() {
            @Override
            public void onSuccess(JSONObject object) {
                final StepGaugeBean response = JSON.toJavaObject(object, StepGaugeBean.class);
                long localStep = getLocalStep();
                long serviceStep = response.getSteps();
                saveServiceStep(serviceStep);
                LogFileUtil.getInstance().writeMyLog("serviceStep ="+serviceStep, "step");
                LogFileUtil.getInstance().writeMyLog("localStep ="+localStep, "step");
                // upload again while the server is behind the locally counted steps
                if (localStep > serviceStep) {
                    // E.g. local 500, server 450: 50 becomes the pending count and is sent again.
                    saveUpdatingStep(localStep - serviceStep);
                    // only the difference is sent again; live steps stay for the next update
                    long liveStep = step;
                    // With step at 0 the nested call sends just the gap and adds nothing to the
                    // local tally; the live count is restored right after the request starts.
                    step = 0;
                    updateStep(loadSuccess);
                    step = liveStep;
                } else {
                    // The server has caught up, so nothing stays pending.
                    saveUpdatingStep(0);
                    notifyFinish();
                }
                // Listeners see the total with the newly saved server count.
                notifyStepChanged();
            }

            @Override
            public void onFailed(HttpResponse response) {
                // The pending count stays stored for the next try, and the flag stops sensor
                // callbacks from scheduling a second upload.
                RegularlyLoopService.uploadStepDelayTask();
                taskRunning = true;
                notifyFinish();
            }

            private void notifyFinish() {
                if (loadSuccess != null) {
                    loadSuccess.onLoadSuccess();
                }
            }
        }, info, "3151");
    }

    private void getPersionInfoByNet() {
        Map<String, String> params = new HashMap<>();
        params.put("telNum", LoginUtil.getLN());
        new RequestNESThread(new IBusinessListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // The whole reply is cached as JSON text, which getPersonInfo parses later.
                setPersonInfo(object.toJSONString());
            }

            @Override
            public void onFailed(HttpResponse response) {

            }
        }, params, "3154");
    }

    private void setStepSwitch(boolean value) {
        getSharedPreferences().edit().putBoolean(KEY_STEP_SWITCH, value).apply();
    }

    private void stopCounter() {
        if (motionKit != null) {
            try {
                // Errors from the kit are only printed; motionKit is cleared anyway, so init can
                // create a fresh one.
                motionKit.unregisterCallback(mStepCallBack);
                motionKit.logout(VWeChatApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            motionKit = null;
        }
    }

    private void restartCounter() {
        stopCounter();
        init();
        // The new kit counts from zero, so the old live value must not linger.
        step = 0;
    }

    private long getUpdatingStep() {
        // Also refreshes the cache that getStep reads.
        updateingStep = getSharedPreferences().getLong(createKey(KEY_TEMP_SAVE_STEP), 0);
        return updateingStep;
    }

    private long getLocalStep() {
        // This file name lacks the login number, so the tally is per device, not per user.
        return getLocalPreferences().getLong(createKey(KEY_STEP_LOCAL), 0);
    }

    private void setLocalStep(long value) {
        getLocalPreferences().edit().putLong(createKey(KEY_STEP_LOCAL), value).apply();
    }

    private void addLocalStep(long value) {
        setLocalStep(getLocalStep() + value);
    }

    private String createKey(String keyPrefix) {
        // E.g. "key_temp_save_step" followed by the formatted current date.
        return String.format("%s%s", keyPrefix, dateFormat.format(new Date()));
    }

    private String getPersonInfoString() {
        return getSharedPreferences().getString(KEY_STEP_PERSON_INFO, null);
    }

    private void saveUpdatingStep(long step) {
        updateingStep = step;
        getSharedPreferences().edit().putLong(createKey(KEY_TEMP_SAVE_STEP), step).apply();
    }

    private SharedPreferences getSharedPreferences() {
        // One file per login number, so switching accounts switches every stored count and
        // setting.
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + LoginUtil.getLN(), Context.MODE_PRIVATE);
    }

    private SharedPreferences getLocalPreferences() {
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }
}
