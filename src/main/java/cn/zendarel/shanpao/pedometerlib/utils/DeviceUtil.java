/*
 * Reports whether the device offers a step detector or a step counter by asking SensorManager for
 * the default sensor of each type.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 设备传感器检测
 */
public class DeviceUtil {

    public static boolean isSupportStepDetectorSensor(Context context) {
        return hasSensor(context, Sensor.TYPE_STEP_DETECTOR);
    }

    public static boolean isSupportStepCounterSensor(Context context) {
        return hasSensor(context, Sensor.TYPE_STEP_COUNTER);
    }

    private static boolean hasSensor(Context context, int type) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // False when the system returns no SensorManager or has no default sensor of that type.
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }
}
