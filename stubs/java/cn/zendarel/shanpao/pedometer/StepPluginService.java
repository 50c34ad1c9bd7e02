package cn.zendarel.shanpao.pedometer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.zendarel.shanpao.pedometerlib.StepManager;
import cn.zendarel.shanpao.pedometerlib.core.BasePluginService;
import cn.zendarel.shanpao.pedometerlib.utils.StepConstant;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the pedometer plugin (lib/libpedometer.so, a plugin APK that can't be had), loaded by
 * ServiceProxyImpl. It counts today's steps from the device's step counter sensor (or the step
 * detector, one step an event), keeps them per day in the "pedometer_sdk" preferences and sends
 * the running total in the in-app broadcast "android.intent.action.NOTIFY_SDK_STEP_CHANGE"
 * (extra "today_step"). The plugin's own server calls (guest id, base info, updates) are left out.
 */
public class StepPluginService extends BasePluginService implements SensorEventListener {

    public static final String ACTION_STEP_CHANGE = "android.intent.action.NOTIFY_SDK_STEP_CHANGE";
    private static final String KEY_TODAY = "today";

    private SensorManager sensorManager;
    private SharedPreferences prefs;
    /** Last step counter value seen; -1 until the first event after (re)registering. */
    private float lastCounter = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) that.getSystemService(Context.SENSOR_SERVICE);
        prefs = that.getSharedPreferences(StepConstant.SP_NAME, Context.MODE_PRIVATE);
        dealActionSensorChanged(prefs.getInt(StepConstant.SENSOR_TYPE, StepManager.STEP_MODE_AUTO));
    }

    @Override
    public void dealActionSensorChanged(int sensorType) {
        sensorManager.unregisterListener(this);
        lastCounter = -1;
        prefs.edit().putInt(StepConstant.SENSOR_TYPE, sensorType).apply();
        Sensor sensor = null;
        if (sensorType != StepManager.STEP_MODE_SAVE_POWER) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float counter = event.values[0];
            // The counter runs since boot: the first value is the base, a smaller one means a reboot.
            if (lastCounter >= 0) {
                addSteps((int) (counter >= lastCounter ? counter - lastCounter : counter));
            }
            lastCounter = counter;
        } else {
            addSteps(1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void addSteps(int steps) {
        if (steps <= 0) {
            return;
        }
        int todaySteps = getTodaySteps() + steps;
        prefs.edit().putString(KEY_TODAY, today()).putInt(StepManager.NOTIFICATION_TODAY_STEP, todaySteps).apply();
        Intent intent = new Intent(ACTION_STEP_CHANGE);
        intent.setPackage(that.getPackageName());
        intent.putExtra(StepManager.NOTIFICATION_TODAY_STEP, todaySteps);
        that.sendBroadcast(intent);
    }

    @Override
    public int getTodaySteps() {
        if (!today().equals(prefs.getString(KEY_TODAY, null))) {
            return 0;
        }
        return prefs.getInt(StepManager.NOTIFICATION_TODAY_STEP, 0);
    }

    @Override
    public void clearStepData() {
        prefs.edit().putString(KEY_TODAY, today()).putInt(StepManager.NOTIFICATION_TODAY_STEP, 0).apply();
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
