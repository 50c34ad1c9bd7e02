package com.milelio.shanpao;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.dalletix.motionkit.StepCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the step server of the MotionKit plugin (assets/motion.bat, a dex that can't be had),
 * driven by reflection from com.dalletix.motionkit.StepService. It counts the steps of the session
 * (since login, Login.logout clears them) from the device's step counter sensor, or the step detector
 * (one step an event), and reports the count to the registered StepCallBacks.
 */
public class StepServer implements SensorEventListener {

    static long steps;

    private Service service;
    private SensorManager sensorManager;
    /** Last step counter value seen; -1 until the first event. */
    private float lastCounter = -1;
    private final List<StepCallBack> callBacks = new ArrayList<>();

    public void init(Service service) {
        this.service = service;
    }

    public void onCreate() {
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onStartCommand(Intent intent, int flags, int startId) {
    }

    public void onDestroy() {
        sensorManager.unregisterListener(this);
    }

    public void registerCallback(StepCallBack callBack) {
        callBacks.add(callBack);
    }

    public void unregisterCallback(StepCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long added;
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float counter = event.values[0];
            // The counter runs since boot: the first value is the base, a smaller one means a reboot.
            added = lastCounter < 0 ? 0 : (long) (counter >= lastCounter ? counter - lastCounter : counter);
            lastCounter = counter;
        } else {
            added = 1;
        }
        if (added > 0) {
            steps += added;
            for (StepCallBack callBack : new ArrayList<>(callBacks)) {
                callBack.onStepChange(steps);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
