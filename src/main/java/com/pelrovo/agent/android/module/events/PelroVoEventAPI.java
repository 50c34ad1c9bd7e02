/*
 * Collects analytics events and user-profile changes and hands each one as a JSON message to
 * EventMessenger. A single instance from getInstance builds read-only device properties once and
 * at once tracks "$AppStart". track and trackSignUp merge preset properties, super properties from
 * EventStore and caller properties, later ones overwriting earlier, and send through eventMessage;
 * the profile methods wrap properties with buildMessage and send through peopleMessage. Event
 * names and property keys must match KEY_PATTERN. Failures go to HealthErrorReporter instead of
 * being thrown, except in identify. Timed events run beginLogEvent, then any
 * ignoreStartTime/ignoreEndTime pairs, then endLogEvent, all stored in eventTimers.
 */
package com.pelrovo.agent.android.module.events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.module.events.util.EventConfig;
import com.pelrovo.agent.android.module.health.HealthErrorReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PelroVoEventAPI provides methods for tracking events, and setting properties on users.
 * use getInstance to get an instance of PelroVoEventAPI.
 **/
public class PelroVoEventAPI {

    /**
     * Static; set by the constructor and returned by getEventContext.
     */
    public static Context eventContext;
    private static volatile PelroVoEventAPI instance;
    /**
     * A key must start with a letter, '_' or '$', followed by letters, digits, '_' or '$'. For
     * example "$AppStart" and "page_view2" pass, while "2nd" and "my-key" fail.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("^[a-zA-Z_$][a-zA-Z\\d_$]*$");
    // event storage
    private EventStore store;
    private EventMessenger messenger;
    // 预置属性
    private Map<String, Object> presetProperties;
    /**
     * Held only while identify writes the distinct id to the store.
     */
    private final Object lock = new Object();
    /**
     * Keys are a prefix ("startTimeForEvent", "minsStartTimeForEvent" or "minsEndTimeForEvent")
     * plus the event name, so each event has up to three entries.
     */
    private Map<String, Long> eventTimers;

    /**
     * Constructor
     *
     * @param context context
     */
    private PelroVoEventAPI(Context context) {
        // With a null context every other field stays null, yet getInstance still keeps this
        // instance; the timer methods check eventTimers for null, and the other methods depend on
        // catching the resulting exception.
        if (context == null) {
            AgentLogManager.getAgentLog().debug("PelroVoEvent collect exception:context is null");
            return;
        }
        eventContext = context;
        Map<String, Object> presetProperties = new HashMap<>();
        presetProperties.put("$lib", "Android");
        presetProperties.put("$lib_version", "3.0.5");
        // 操作系统
        presetProperties.put("$os", "Android");
        String str = Build.VERSION.RELEASE;
        // Null Build fields are recorded as "UNKNOWN" so the key is always present.
        presetProperties.put("$os_version", str == null ? "UNKNOWN" : str);
        // 制造商
        str = Build.MANUFACTURER;
        presetProperties.put("$manufacturer", str == null ? "UNKNOWN" : str);
        // 机型
        str = Build.MODEL;
        presetProperties.put("$model", str == null ? "UNKNOWN" : str);
        try {
            // 应用版本
            PackageManager manager = eventContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(eventContext.getPackageName(), 0);
            presetProperties.put("$app_version", info.versionName);
        } catch (Exception e) {
            // If the package lookup fails, $app_version is simply left out.
            HealthErrorReporter.error(e, "");
        }
        // 设备尺寸
        DisplayMetrics metrics = eventContext.getResources().getDisplayMetrics();
        presetProperties.put("$screen_height", metrics.heightPixels);
        presetProperties.put("$screen_width", metrics.widthPixels);
        // Made read-only; track and trackSignUp copy it into a new JSONObject for each event.
        this.presetProperties = Collections.unmodifiableMap(presetProperties);
        eventTimers = new HashMap<>();
        store = new EventStore();
        messenger = EventMessenger.getInstance(eventContext);
        // Must come after store and messenger are assigned, because track uses both.
        track("$AppStart", null);
    }

    /**
     * 根据事件名，获取定时器的时间
     *
     * @param eventName 事件名
     * @param eventHash 定时器hash
     * @return 指定事件对应的定时器时间
     */
    private long getTimerValue(String eventName, Map<String, Long> eventHash) {
        // A missing entry yields 0, which callers treat as "no timer started".
        if (eventHash.containsKey(eventName)) {
            return eventHash.get(eventName);
        }
        return 0;
    }

    /**
     * 构造需要发送的JSONObject消息
     *
     * @param type  追踪TYPE
     * @param properties 自定义属性
     * @return 构造好的JSONObject
     */
    private JSONObject buildMessage(String type, JSONObject properties) {
        // The distinct id is read from the store when the message is built; if a put fails the
        // error is reported and the partly filled object is still returned.
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", type);
            dataObj.put("properties", properties);
            dataObj.put("distinct_id", getDistinctId());
        } catch (Exception e) {
            HealthErrorReporter.error(e, "");
        }
        return dataObj;
    }

    /**
     * 验证Key的规范
     *
     * @param key key
     * @throws DataIllegalException 不合法的异常
     */
    private void validateKey(String key) throws DataIllegalException {
        // Null and empty keys are rejected before the pattern check.
        if (null == key || key.length() < 1) {
            throw new DataIllegalException("The key is empty.");
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
            throw new DataIllegalException("The key '" + key + " ' is invalid. ");
        }
    }

    /**
     * 验证 properties 属性的规范
     *
     * @param properties 事件属性
     * @throws DataIllegalException 不合法的异常
     */
    private void validateProperties(JSONObject properties) throws DataIllegalException {
        // Null properties are allowed; only the keys are checked, never the values.
        if (properties == null) {
            return;
        }
        Iterator<String> keys = properties.keys();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            validateKey(key);
        }
    }

    /**
     * 获取OneAPMEventAPI 实例
     * 线程安全（双重检验锁）
     *
     * @return 获取OneAPMEventAPI的实例
     */
    public static PelroVoEventAPI getInstance(Context context) {
        // 双重检验
        if (null == instance) {
            // The context is used only on the first call; later calls ignore their argument.
            synchronized (PelroVoEventAPI.class) {
                if (null == instance) {
                    instance = new PelroVoEventAPI(context);
                }
            }
        }
        return instance;
    }

    /***
     * 获取context
     *
     * @return 事件使用的context
     */
    public static Context getEventContext() {
        return eventContext;
    }

    /**
     * 添加ignore StartTime
     *
     * @param eventName 事件名
     */
    public void ignoreStartTime(String eventName) {
        if (null != eventTimers) {
            long currentTime = System.currentTimeMillis();
            // Marks the start of a pause that ignoreEndTime will subtract from the event's
            // duration.
            eventTimers.put("minsStartTimeForEvent" + eventName, currentTime);
        }
    }

    /**
     * 添加ignoreEndTime
     *
     * @param eventName 事件名
     */
    public void ignoreEndTime(String eventName) {
        if (null != eventTimers) {
            long timestamp = System.currentTimeMillis();
            long startTimeForEvent = getTimerValue("minsStartTimeForEvent" + eventName, eventTimers);
            // Without an earlier ignoreStartTime nothing is added. Each pause adds to a running
            // total: a pause from 1000 to 1500 adds 500, and a later one from 3000 to 3200 raises
            // the total to 700.
            if (startTimeForEvent != 0) {
                long durationIgnore = timestamp - startTimeForEvent;
                // 累计需要忽略的时长
                eventTimers.put("minsEndTimeForEvent" + eventName, durationIgnore + getTimerValue("minsEndTimeForEvent" + eventName, eventTimers));
            }
        }
    }

    /**
     * 开始定时
     *
     * @param eventName 事件名
     */
    public void beginLogEvent(String eventName) {
        long currentTime = System.currentTimeMillis();
        if (null != eventTimers) {
            // Calling this again overwrites the start time, so the duration counts from the last
            // call.
            eventTimers.put("startTimeForEvent" + eventName, currentTime);
        }
    }

    /**
     * 结束计时
     *
     * @param eventName  事件名
     * @param properties 携带的参数
     */
    public void endLogEvent(String eventName, JSONObject properties) {
        if (null != eventTimers) {
            try {
                long timestamp = System.currentTimeMillis();
                long startTimeForEvent = getTimerValue("startTimeForEvent" + eventName, eventTimers);  // 获取开始的时间
                JSONObject logEventProperties = new JSONObject();
                try {
                    if (startTimeForEvent != 0) {
                        // Duration is the end time minus the start time minus the total of ignored
                        // time; for example, start 10000, end 25000 and 700 ignored gives 14300.
                        logEventProperties.put("event_duration", timestamp - startTimeForEvent - getTimerValue("minsEndTimeForEvent" + eventName, eventTimers));
                        if (null != properties) {
                            Iterator<String> itKey = properties.keys();
                            while (itKey.hasNext()) {
                                String key = itKey.next();
                                logEventProperties.put(key, properties.get(key));
                            }
                        }
                    } else {
                        // Without a start time the duration is 0 and the caller's properties are
                        // dropped.
                        logEventProperties.put("event_duration", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // track still validates the event name; the timer entries are removed afterwards
                // whether or not the event was accepted.
                track(eventName, logEventProperties);
                //计时结束，移除缓存
                eventTimers.remove("startTimeForEvent" + eventName);
                eventTimers.remove("minsStartTimeForEvent" + eventName);
                eventTimers.remove("minsEndTimeForEvent" + eventName);
            } catch (Throwable e) {
                HealthErrorReporter.error(e, "");
            }
        }
    }

    /**
     * 结束计时
     *
     * @param eventName 事件名
     */
    public void endLogEvent(String eventName) {
        endLogEvent(eventName, null);
    }

    /**
     * 移除所有Super Properties
     */
    public void clearSuperProperties() {
        try {
            store.clearSuperProperties();
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 获取当前用户的唯一标识
     *
     * @return 当前用户的Distinct id 唯一标识
     */
    public String getDistinctId() {
        // Not wrapped in a try block, so a failure here reaches the caller.
        return store.getEventsDistinctId();
    }

    /**
     * 获取当前Super Properties的值
     *
     * @return 包含Super Properties的JSONObject
     */
    public JSONObject getSuperProperties() {
        // A fresh object on each call, filled by the store.
        JSONObject ret = new JSONObject();
        store.addSuperPropertiesToObject(ret);
        return ret;
    }

    /**
     * 识别用户的唯一标识符
     *
     * @param distinctId 当前用户唯一标识符
     * @throws DataIllegalException 输入的DistinctId不合法异常
     */
    public void identify(String distinctId) throws DataIllegalException {
        // Uses the same key rule, so an id such as "user-42" or one starting with a digit throws
        // DataIllegalException to the caller.
        validateKey(distinctId);
        synchronized (lock) {
            store.setEventsDistinctId(distinctId);
        }
    }

    /**
     * 用户属性:追加
     *
     * @param key    属性名称
     * @param number 用户值
     */
    public void profileAppend(String key, Object number) {
        try {
            validateKey(key);
            JSONObject jsonObject = new JSONObject();
            // Only the key is validated; the value is sent as given.
            jsonObject.put(key, number);
            JSONObject dataObj = buildMessage("profile_append", jsonObject);
            messenger.peopleMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 用户属性:自增
     *
     * @param key    属性名称
     * @param number 用户值
     */
    public void profileIncrement(String key, Number number) {
        Map<String, Number> map = new HashMap<>();
        // Wraps the single pair so it follows the same validation and sending path as the map
        // form.
        map.put(key, number);
        profileIncrement(map);
    }

    /**
     * 用户属性:自增
     *
     * @param properties 增加的属性
     */
    public void profileIncrement(Map<String, ? extends Number> properties) {
        if (null == properties || properties.isEmpty()) {
            // Null or empty maps are ignored silently, without sending a message.
            return;
        }
        JSONObject json = new JSONObject(properties);
        try {
            validateProperties(json);
            JSONObject dataObj = buildMessage("profile_increment", json);
            messenger.peopleMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 针对单个属性进行设置
     *
     * @param key    属性名称
     * @param action 属性值
     */
    public void profileSet(String key, Object action) {
        try {
            profileSet(new JSONObject().put(key, action));
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /***
     * 用户属性设置
     *
     * @param properties 要设置的属性
     */
    public void profileSet(JSONObject properties) {
        try {
            validateProperties(properties);
            JSONObject dataObj = buildMessage("profile_set", properties);
            messenger.peopleMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }
    /**
     * 设置用户属性（仅设置一次）
     *
     * @param key    属性名称
     * @param action 属性值
     */
    public void profileSetOnce(String key, Object action) {
        try {
            profileSetOnce(new JSONObject().put(key, action));
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 设置用户属性（仅设置一次）
     *
     * @param properties 要设置的属性
     */
    public void profileSetOnce(JSONObject properties) {
        try {
            validateProperties(properties);
            JSONObject dataObj = buildMessage("profile_set_once", properties);
            messenger.peopleMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }
    /**
     * 删除用户属性
     *
     * @param action 属性名称
     */
    public void profileUnset(String action) {
        try {
            validateKey(action);
            JSONObject property = new JSONObject();
            // Unsetting is sent as the property name mapped to true.
            property.put(action, true);
            JSONObject dataObj = buildMessage("profile_unset", property);
            messenger.peopleMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 注册Super Properties
     *
     * @param superProperties 添加到Super Properties中每次事件都会追加这些属性
     */
    public void registerSuperProperties(JSONObject superProperties) {
        try {
            validateProperties(superProperties);
            // Validation runs first, so one invalid key means nothing is registered.
            store.registerSuperProperties(superProperties);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 设置数据上传地址
     *
     * @param host 服务地址
     * @return PelroVoEventAPI 实例
     */
    public PelroVoEventAPI setEventHost(String host) {
        // Builds the upload URL from the host and sets both URL and DESTINATION to it; returning
        // this allows chained calls.
        EventConfig.URL = "http://" + host + "/mobile/sd/data";
        EventConfig.DESTINATION = EventConfig.URL;
        return this;
    }

    /**
     * 事件Track的方法
     * 作用：不携带属性发送事件
     */
    public void track(String event) {
        track(event, null);
    }

    /**
     * 注册用户并发送$Signup事件，携带给定的属性
     *
     * @param properties 动态业务属性
     * @param accountId  唯一标识
     */
    public void trackSignUp(String accountId, JSONObject properties) {
        try {
            validateKey(accountId);
            validateProperties(properties);
            // The old distinct id is read before identify replaces it, so the message carries both
            // the new id and the original one.
            String distinctId = getDistinctId();
            identify(accountId);
            // Merge order is preset properties, then super properties, then caller properties, so
            // a caller key overwrites a preset or super property with the same name.
            JSONObject jsonObj = new JSONObject(presetProperties);
            store.addSuperPropertiesToObject(jsonObj);
            if (null != properties) {
                Iterator<String> it = properties.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    jsonObj.put(key, properties.get(key));
                }
            }
            JSONObject dataObj = new JSONObject();
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", "track_signup");
            dataObj.put("event", "$Signup");
            dataObj.put("properties", jsonObj);
            dataObj.put("distinct_id", accountId);  //用户ID
            dataObj.put("original_id", distinctId); // 原始ID
            messenger.eventMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * Track a user sign up to the app.
     *
     * @param withAccountId event distinctId
     */
    public void trackSignUp(String withAccountId) {
        trackSignUp(withAccountId, null);
    }

    /**
     * 痕迹事件,附带Properties属性的属性
     * Track the event with the given eventName and the given properties.
     *
     * @param eventName  事件名
     * @param properties 动态属性集合
     */
    public void track(String eventName, JSONObject properties) {
        try {
            validateKey(eventName);
            validateProperties(properties);
            // The same merge as in trackSignUp: preset, then super, then caller properties.
            JSONObject jsonObj = new JSONObject(presetProperties);
            store.addSuperPropertiesToObject(jsonObj);
            if (null != properties) {
                Iterator<String> it = properties.keys();
                String key;
                while (it.hasNext()) {
                    key = it.next();
                    jsonObj.put(key, properties.get(key));
                }
            }
            JSONObject dataObj = new JSONObject();
            // The distinct id is read at send time, so an identify call made earlier is reflected
            // here.
            String distinctId = getDistinctId();
            dataObj.put("time", System.currentTimeMillis());
            dataObj.put("type", "track");
            dataObj.put("event", eventName);
            dataObj.put("properties", jsonObj);
            dataObj.put("distinct_id", distinctId);
            messenger.eventMessage(dataObj);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

    /**
     * 注销property属性
     *
     * @param superPropertyName 注销指定SuperProperties
     */
    public void unregisterSuperProperty(String superPropertyName) {
        try {
            // An invalid name is reported and the store is left unchanged.
            validateKey(superPropertyName);
            store.unregisterSuperProperty(superPropertyName);
        } catch (Throwable e) {
            HealthErrorReporter.error(e, "");
        }
    }

}
