package com.dalletix.motionkit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;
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
public class MotionKitTest {

    @Test
    public void stepsOfTheSessionReachTheCallbackOnceTheServiceIsUpAndLogoutRestartsThem() {
        Application app = RuntimeEnvironment.getApplication();
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(detector);
        final List<Long> steps = new ArrayList<>();
        StepCallBack callBack = new StepCallBack() {
            @Override
            public void onStepChange(long step) {
                steps.add(step);
            }
        };

        // as the old step model does: init, then register before the service runs
        MotionKit kit = MotionKit.init(app, "13800000001", "13800000001", "13800000001");
        kit.registerCallback(callBack);
        Robolectric.buildService(StepService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1}).build());
        }
        assertEquals(Long.valueOf(3), steps.get(steps.size() - 1));

        kit.logout(app);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1}).build());
        assertEquals(Long.valueOf(1), steps.get(steps.size() - 1));
    }
}
