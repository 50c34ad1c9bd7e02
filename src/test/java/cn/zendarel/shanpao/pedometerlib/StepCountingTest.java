package cn.zendarel.shanpao.pedometerlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepCountingTest {

    @Test
    public void stepSensorCountsTodaysStepsIntoTheBroadcastAndClearRestartsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the installer's part: the plugin package shipped as lib/libpedometer.so lands in the app's lib folder
        File lib = new File(app.getDir("sdk_plugins", Context.MODE_PRIVATE).getParentFile(), "lib/libpedometer.so");
        lib.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/plugin/libpedometer.so"), lib.toPath());
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(counter);
        final List<Integer> todaySteps = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                todaySteps.add(intent.getIntExtra(StepManager.NOTIFICATION_TODAY_STEP, -1));
            }
        }, new IntentFilter("android.intent.action.NOTIFY_SDK_STEP_CHANGE"), Context.RECEIVER_NOT_EXPORTED);

        StepManager.init(app, "YOUR_STEP_APP_KEY", false);
        Robolectric.buildService(StepService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StepManager.switchToStepModeAuto();

        for (float value : new float[]{5000, 5120}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{value}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, StepManager.getTodaySteps());
        assertEquals(Integer.valueOf(120), todaySteps.get(todaySteps.size() - 1));

        StepManager.clearCurrentStepData();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{5130}).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(10), todaySteps.get(todaySteps.size() - 1));
    }
}
