/*
 * Robolectric tests that drive the step feature end to end and check what the screens show or what
 * the StubServer's store holds for today's steps. Each test logs a user in by writing the ACache
 * keys the app reads. It opens the step home through the main tab host's work-bench entry, feeds
 * sensor events through the shadow SensorManager, and uses awaitNet as the sync point after every
 * action that sends requests. setUp clears static singletons that Robolectric keeps between tests.
 * tearDown stops the StepCounterModel, but only when a step home was opened, and lets its upload
 * finish before the server stops. Call logIn before openStepHome, and call walk only after
 * openStepHome so that the sensor listeners are registered.
 */
package com.bramero.vwechat.migushanpao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cn.zendarel.shanpao.pedometerlib.StepService;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.R;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.utils.HttpUtil;
import com.bramero.migushanpao.receive.UploadStepReceive;
import com.bramero.migushanpao.service.RegularlyLoopService;
import com.bramero.migushanpao.view.impl.StepActivity;
import com.bramero.migushanpao.view.impl.StepPersonInfoActivity;
import com.bramero.migushanpao.view.impl.StepSettingActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import host.AppLauncher;
import host.Await;
import host.Find;
import host.TabHostShadows;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/** The step jobs from the work tab's step entry (MGSPInitUtil), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class StepJobsTest {
    // Telephone numbers of the two test users; they key the users, steps and stepProfiles records
    // in the store and serve as the cached userName.
    private static final String LI = "13800000001", WANG = "13800000002";

    // A new StubServer for each test; tearDown stops it after the last requests end.
    private StubServer server;
    private Application app;
    // The step-counter sensor added in setUp; walk sends its readings.
    private Sensor counter;
    // Set by openStepHome, so tearDown stops the model only when the step SDK was started.
    private boolean stepHome;
    // Kept across openStepHome calls within one test, so a second open delivers its start to the
    // service already running instead of creating another.
    private org.robolectric.android.controller.ServiceController<StepService> stepService;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(0);
        // a new process: Robolectric keeps static state between tests, the SDK's HTTP client holds its first context
        Field instance = HttpUtil.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // LI stays the logged-in user unless a test calls logIn again.
        logIn(LI, "400001", "Li Ming");
        AppLauncher.install(app);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // Registering the sensor with the shadow SensorManager lets the step SDK find a
        // TYPE_STEP_COUNTER sensor when it starts listening.
        shadowOf(sensors()).addSensor(counter);
    }

    @After
    public void tearDown() {
        if (stepHome) {
            StepCounterModel.getInstance().stop();  // as LoginUtil's logout does once the step SDK is set up
            // The stop sends the pending steps, so the server must still be up until those
            // requests end.
            awaitNet();
        }
        server.stop();
    }

    @Test
    public void sensorStepsShowOnTodaysViewAndTheDelayedUploadSendsThem() {
        Activity home = openStepHome();
        // Readings are running totals, not increments: from the first reading 1000 to 1120 the
        // screen counts 120.
        walk(1000, 1120);
        assertEquals("120步", text(home, R.id.step_counts));

        // more than 10 steps: one delayed upload; the OS runs the service, the alarm fires the receiver
        Robolectric.buildService(RegularlyLoopService.class, startedService(RegularlyLoopService.class)).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose PendingIntent targets UploadStepReceive are fired; any other scheduled
        // alarm is left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (UploadStepReceive.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        awaitNet();
        // steps reads today's record for LI from the store, so this checks what the upload wrote.
        assertEquals(120, steps(LI));
        // the live count restarted after the upload: today = what the server holds + the new steps
        walk(1120, 1125);
        // 125 is the 120 already on the server plus the 5 steps from 1120 to 1125.
        assertEquals("125步", text(home, R.id.step_counts));
    }

    @Test
    public void rankingListsTheCompanysWalkersMostStepsFirst() {
        // Both records carry today's date, since no day offset is passed.
        addSteps(WANG, 300);
        addSteps(LI, 120);
        Activity home = openStepHome();
        // frame_manage toggles the home between today's view and the ranking.
        home.findViewById(R.id.frame_manage).performClick();
        awaitNet();

        // A RecyclerView creates its rows only once measured and laid out, so getChildAt would
        // find nothing without layOut.
        RecyclerView list = layOut(home.findViewById(R.id.step_rankings));
        // Row 0 is checked only for its ranking text; rows 1 and 2 hold the walkers, WANG's 300
        // ahead of LI's 120.
        assertEquals(3, list.getChildCount());
        assertEquals("第2名", text(list.getChildAt(0), R.id.step_ranking));
        assertEquals("300", text(list.getChildAt(1), R.id.step_count));
        assertEquals("Wang Fang", text(list.getChildAt(1), R.id.step_name));
        assertEquals("120", text(list.getChildAt(2), R.id.step_count));
        assertEquals("Li Ming", text(list.getChildAt(2), R.id.step_name));
    }

    @Test
    public void aLikeGivenOnTheRankingShowsInTheOtherUsersLikes() {
        addSteps(WANG, 300);
        Activity home = openStepHome();
        home.findViewById(R.id.frame_manage).performClick();
        awaitNet();
        RecyclerView list = layOut(home.findViewById(R.id.step_rankings));
        // Row 1 is WANG's row; LI likes it.
        list.getChildAt(1).findViewById(R.id.zanLayout).performClick();
        // Checked before any awaitNet: the count updates on the screen before the like is sent.
        assertEquals("1", text(list.getChildAt(1), R.id.zan_num_tv));
        home.findViewById(R.id.frame_manage).performClick();  // back to today: the queued likes go up
        awaitNet();

        // Ends LI's session the way logout does, so WANG's login starts with no running model.
        StepCounterModel.getInstance().stop();
        awaitNet();
        logIn(WANG, "400002", "Wang Fang");
        Activity wangs = openStepHome();
        // the likes list takes names from the address book that the main screen syncs
        Await.waitFor(() -> "true".equals(ACache.get(app).getAsString("update_checkAddress")));
        wangs.findViewById(R.id.frame_manage).performClick();
        awaitNet();
        layOut(wangs.findViewById(R.id.step_rankings)).getChildAt(0).findViewById(R.id.zanLayout).performClick();  // own row: who liked me
        // Await.nextStarted supplies the intent that the click on the own row started.
        Activity likes = Robolectric.buildActivity(com.bramero.migushanpao.view.impl.StepLikeDetailActivity.class,
                Await.nextStarted(com.bramero.migushanpao.view.impl.StepLikeDetailActivity.class)).setup().get();
        awaitNet();
        RecyclerView liked = layOut(likes.findViewById(R.id.person_like_recycleview));
        // Exactly one row: the single like LI gave.
        assertEquals(1, liked.getChildCount());
        assertEquals("Li Ming", text(liked.getChildAt(0), R.id.like_name));
    }

    @Test
    public void theNextUserOnTheSamePhoneUploadsOnlyHisOwnSteps() {
        openStepHome();
        walk(1000, 1120);
        StepCounterModel.getInstance().stop();  // Li logs out: his steps go up
        awaitNet();
        assertEquals(120, steps(LI));

        logIn(WANG, "400002", "Wang Fang");
        openStepHome();
        walk(1130, 1137);
        StepCounterModel.getInstance().stop();
        awaitNet();
        // WANG's readings 1130 to 1137 give 7; LI's record stays 120, so none of LI's count went
        // into WANG's upload.
        assertEquals(7, steps(WANG));
        assertEquals(120, steps(LI));
    }

    @Test
    public void weekBarsAndPreviousDaysComeFromTheServer() {
        // The offset -1 dates this record yesterday.
        addSteps(LI, 4321, -1);
        Activity home = openStepHome();
        awaitNet();
        // Yesterday's count comes from the server record, as nothing was walked on that day.
        home.findViewById(R.id.previous_day).performClick();
        assertEquals("4321步", text(home, R.id.step_counts));
        // The next-day control shows because a later day, today, exists.
        assertEquals(View.VISIBLE, home.findViewById(R.id.after_day).getVisibility());
    }

    @Test
    public void theSavedProfileShowsAfterARestart() {
        Activity home = openStepHome();
        home.findViewById(R.id.toolbar_right).performClick();
        Activity settings = Robolectric.buildActivity(StepSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.person_info).performClick();
        Activity profile = Robolectric.buildActivity(StepPersonInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) profile.findViewById(R.id.step_height)).setText("181");
        ((EditText) profile.findViewById(R.id.step_weight)).setText("72.5");
        ((EditText) profile.findViewById(R.id.step_target)).setText("12000");
        profile.findViewById(R.id.submit).performClick();
        awaitNet();
        assertTrue(profile.isFinishing());

        // a restart on a new device: nothing stored locally, the profile comes back from the server
        StepCounterModel.getInstance().stop();
        awaitNet();
        // Deleting the per-user preferences file, named from the model class and the phone number,
        // removes the locally saved profile.
        app.deleteSharedPreferences(StepCounterModel.class.getName() + LI);
        // Re-runs the step SDK setup; with no local profile the values asserted below must come
        // from the server.
        MGSPInitUtil.initShanpao(app);
        awaitNet();
        // Started without an intent, as the screen is opened here without settings.
        Activity again = Robolectric.buildActivity(StepPersonInfoActivity.class).setup().get();
        assertEquals("181", text(again, R.id.step_height));
        assertEquals("72.5", text(again, R.id.step_weight));
        assertEquals("12000", text(again, R.id.step_target));
    }

    @Test
    public void aWeightLeftAsShownStaysUnderACommaDecimalLocale() {
        java.util.Locale before = java.util.Locale.getDefault();
        // GERMANY uses a comma as its decimal separator, so a weight formatted or parsed with the
        // default locale may not round-trip.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Activity home = openStepHome();
            Activity profile = openProfile(home);
            ((EditText) profile.findViewById(R.id.step_weight)).setText("72.5");
            profile.findViewById(R.id.submit).performClick();
            awaitNet();

            // A second profile screen, filled from what the first submit saved.
            Activity again = openProfile(home);   // the height changed, the weight left as shown
            ((EditText) again.findViewById(R.id.step_height)).setText("181");
            again.findViewById(R.id.submit).performClick();
            awaitNet();
            // A delta of 0 demands exactly 72.5, not a value changed by a comma-separated
            // round-trip.
            assertEquals(72.5, server.store.find("stepProfiles", "telNum", LI).getDoubleValue("weight"), 0);
        } finally {
            // Restored in finally so the locale does not leak into later tests in the same
            // process.
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void stepsWalkedWhileCountingIsOffAreNotCounted() {
        Activity home = openStepHome();
        walk(1000, 1050);
        home.findViewById(R.id.toolbar_right).performClick();
        Activity settings = Robolectric.buildActivity(StepSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.step_check).performClick();  // off: the steps so far go up
        awaitNet();
        assertEquals(50, steps(LI));

        // The counter jumps from 1050 to 1115 while counting is off.
        walk(1115);  // 65 steps while off
        settings.findViewById(R.id.step_check).performClick();  // on
        // The first reading after switching on, 1120, becomes the new baseline, so only 10 count:
        // 50 + 10 = 60. Had 1115 been the baseline, the total would be 65.
        walk(1120, 1130);
        settings.findViewById(R.id.step_check).performClick();  // off again: what was counted goes up
        awaitNet();
        assertEquals(60, steps(LI));
    }

    @Test
    public void logoutUploadsTheStepsNotYetSent() {
        openStepHome();
        // No alarm upload is pending, so only the logout can send these 7.
        walk(1000, 1007);  // under the 10 steps that schedule an upload
        com.bramero.vwechat.LoginUtil.logoutQuiet();
        awaitNet();
        assertEquals(7, steps(LI));
    }

    @Test
    public void theOldStepHomeUploadsItsStepsOnce() {
        // nothing in the built app starts the old home (its work platform screen stays out): started as that screen does
        Activity workGrid = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds the intent on workGrid; the shadow hands it back below.
        com.bramero.vwechat.migushanpao.view.impl.StepActivity.start(workGrid);
        Activity home = Robolectric.buildActivity(com.bramero.vwechat.migushanpao.view.impl.StepActivity.class,
                shadowOf(workGrid).getNextStartedActivity()).setup().get();
        awaitNet();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        // The old home shows its own target text and ids, taken from the vwechat R class.
        assertEquals("Target: 8000", text(home, com.bramero.vwechat.R.id.step_target));
        // A step-detector sensor reports one event per step; 70 events below mean 70 steps.
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors()).addSensor(detector);
        home.findViewById(R.id.frame_manage).performClick();  // the ranking refresh restarts the counter: MotionKit
        awaitNet();
        // The restart requested a start of the other step service, which is run here.
        Robolectric.buildService(com.dalletix.motionkit.StepService.class, startedService(com.dalletix.motionkit.StepService.class)).create().startCommand(0, 1);
        // Runs main-looper tasks posted up to 100 ms ahead before the events are sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int i = 0; i < 70; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector).setValues(new float[]{1}).build());
        }
        for (int i = 0; i < 2; i++) {  // today, then the ranking again: each refresh uploads what is pending
            home.findViewById(R.id.frame_manage).performClick();
            home.findViewById(R.id.frame_manage).performClick();
            awaitNet();
        }
        // 70 and not 140: the second refresh cycle finds nothing pending and sends nothing more.
        assertEquals(70, steps(LI));
    }

    /** The work tab's step entry, then the OS's part: it runs the started step service and screen. */
    private Activity openStepHome() {
        // Tab 2 is the work tab that holds the bench with the step entry.
        HomeTabHostAcitivity main = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        main.selectTab(2);
        View bench = main.getLocalActivityManager().getCurrentActivity().findViewById(com.bramero.vwechat.R.id.top_app_pager);
        // The label is read from the app record with id "7", so the cell search matches whatever
        // name the server serves.
        String name = server.store.find("apps", "id", "7").getString("name");
        View[] entry = new View[1];
        // The bench fills after a request, so the cell is polled; the one-element array lets the
        // lambda hand the view out.
        Await.waitFor(() -> (entry[0] = Find.benchCell(bench, name)) != null);
        entry[0].performClick();
        // Set before the screen opens, so tearDown still stops the model if a later step fails.
        stepHome = true;
        Intent screen = Await.nextStarted(StepActivity.class);
        if (stepService == null) {
            // First open in this test: the service is created and started with start id 1.
            stepService = Robolectric.buildService(StepService.class, startedService(StepService.class)).create().startCommand(0, 1);
        } else {  // the service still runs: the OS hands the start to it
            stepService.withIntent(startedService(StepService.class)).startCommand(0, 2);
        }
        // The screen is built from the intent the entry click started.
        Activity home = Robolectric.buildActivity(StepActivity.class, screen).setup().get();
        awaitNet();
        // the first-run help
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        return home;
    }

    /** The step home's settings, then its profile entry. */
    private Activity openProfile(Activity home) {
        home.findViewById(R.id.toolbar_right).performClick();
        Activity settings = Robolectric.buildActivity(StepSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.person_info).performClick();
        return Robolectric.buildActivity(StepPersonInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** The next start request the app made for that service. */
    private Intent startedService(Class<?> service) {
        Intent intent;
        do {
            // Discards starts of other services; each call uses up the queue up to its match, so a
            // later call sees only later starts.
            intent = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private void logIn(String tel, String memberId, String name) {
        ACache cache = ACache.get(app);
        // sysUrl points every request at this test's server.
        cache.put("sysUrl", server.url());
        cache.put("userName", tel);
        cache.put("MEMBERID", memberId);
        cache.put("ENTERPRISE_INFO", "200001");
        cache.put("USERNAME_VWT", name);
        // The user's record supplies the userId that the gateway binds into the key.
        JSONObject user = server.store.find("users", "telNum", tel);
        cache.put("aesKey", server.gateway.issueAesKey(tel, user.getString("userId")));  // as the login reply gives it
    }

    // Each value is a running counter reading, not a count of new steps.
    private void walk(float... counterValues) {
        for (float value : counterValues) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{value}).build());
        }
        // Runs what the listeners posted to the main thread, so the screen shows the new count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private void addSteps(String tel, long steps, int... daysAgo) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Only the first offset is used: 0 is today and -1 is yesterday.
        c.add(java.util.Calendar.DAY_OF_MONTH, daysAgo.length == 0 ? 0 : daysAgo[0]);
        JSONObject day = new JSONObject();
        day.put("telNum", tel);
        // Same yyyy-MM-dd form that steps compares against.
        day.put("stepDate", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        day.put("steps", steps);
        server.store.add("steps", day);
    }

    // Returns the first record for tel dated today, or 0 when there is none.
    private long steps(String tel) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject day : server.store.all("steps", "telNum", tel)) {
            if (today.equals(day.getString("stepDate"))) {
                return day.getLongValue("steps");
            }
        }
        return 0;
    }

    /** Waits for the request threads (and what they start) while running what they post to the main thread. */
    private static void awaitNet() {
        // Fails after 20 seconds rather than hanging the run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Request threads are recognized by their Thread subclass's package prefix.
                String name = t.getClass().getName();
                running |= t.isAlive() && (name.startsWith("com.bramero.migushanpao.network.task.RequestAES")
                        || name.startsWith("com.bramero.vwechat.network.task.Request"));
            }
            if (!running && shadowOf(Looper.getMainLooper()).isIdle()) {   // nor anything a thread posted as it ended
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("requests still running");
    }

    private static RecyclerView layOut(View view) {
        // A fixed 1080x1920 gives the list room to lay out all its rows at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // The cast holds only for views that are RecyclerViews.
        return (RecyclerView) view;
    }

    private static String text(Activity activity, int id) {
        // Looks up the view in the whole activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        // Looks up the view within one row, since rows reuse the same ids.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
