/*
 * Drives the app's start, login and Me/settings screens under Robolectric against a StubServer,
 * and checks what each screen starts, shows and stores. setUp starts the server, clears the app's
 * static singletons and points ACache's sysUrl at the server, so every test begins like a fresh
 * process. tearDown logs out, stops the server and waits for its netty_server threads to end.
 * Tests either log in through LoginActivity (loginWith) or write the cache a login leaves
 * (loggedIn). They then build each next screen from the intent the previous one started, found
 * with started, nextStarted or Await.nextStarted, and poll asynchronous results with waitFor while
 * reading server rows from server.store.
 */
package com.bramero.vwechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.Await.settle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.createcompany.model.impl.LoginModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.phonestate.PhoneAboutService;
import com.bramero.vwechat.phonestate.PhoneStateManager;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.work.ReplySituationActivity;
import com.bramero.vwechat.ui.im.work.TaskDetail1Activity;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.login.LoginVideoPlayer;
import com.bramero.vwechat.screenpopup.view.ScreenPopUpActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.password.GetCodeTask;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.ui.setting.MeActivity;
import com.bramero.vwechat.ui.setting.MeApplicationAddActivity;
import com.bramero.vwechat.ui.setting.qrcode.AboutActivity;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegister;
import com.bramero.vwechat.ui.password.SmsCodeActivity;
import com.bramero.vwechat.ui.theother.AboutVActivity;
import com.bramero.vwechat.ui.theother.AccountAndSecurityActivity;
import com.bramero.vwechat.ui.theother.ChoiceThemeActivity;
import com.bramero.vwechat.ui.theother.ClearCacheActivity;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;
import com.bramero.vwechat.ui.theother.FloatWindowActivity;
import com.bramero.vwechat.ui.theother.FontSizeSetActivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.ui.theother.RemindSetActivity;
import com.bramero.vwechat.ui.theother.RevisePasswordActivity;
import com.bramero.vwechat.ui.theother.TanpingSetActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionInfoUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.im.Im;
import stubserver.im.ServiceAccounts;

/**
 * The start path and the Me/settings jobs against the server stand-in, each started as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class StartPathTest {
    // Created fresh in each setUp and stopped in tearDown; its url() is what the app's cache
    // points at, and its store holds the rows (users, sms, captchas, members, files and so on)
    // that tests seed and assert on.
    private StubServer server;
    // The Robolectric application for the current test, used both as the app's Context and as the
    // shadow that records started activities, popup windows and granted permissions.
    private Application app;

    // Runs before each test and must finish before any screen is built, because every screen reads
    // sysUrl from ACache to find its server.
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // Port 0 is passed to StubServer.start, so tests never hard-code a port; the real address
        // is only known through server.url(), which is written to the cache below.
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // A fresh process per test: the app's singletons that keep the Application let go of the last test's.
        ReflectionHelpers.setStaticField(HttpUtil.class, "instance", null);
        // Each of these reset fields is the cached instance of a singleton that holds the
        // Application, so leaving one set would hand this test an object bound to the previous
        // test's application.
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneStateManager.class, "instance", null);
        // The static listener is dropped so the phone-state service builds a new one for this
        // application, instead of reusing one whose view belongs to an earlier test.
        PhoneAboutService.phoneListener = null;
        ReflectionHelpers.setStaticField(PhoneAboutService.PhoneListener.class, "popupView", null);    // an earlier test's card
        // Every screen builds its request URLs from sysUrl, so this line is what sends all app
        // traffic to this test's server.
        ACache.get(app).put("sysUrl", server.url());
        // With firstInstall set to "false", the app's first-install handling is not taken; the
        // guide test controls its path through the "first" preferences instead.
        ACache.get(app).put("firstInstall", "false");
        // The device id GuideActivity makes on the app's first start (the captcha is kept for it).
        DeviceUtil.getOrCreateUuid(app);
    }

    // Runs after each test, pass or fail.
    @After
    public void tearDown() throws Exception {
        // Lets queued main-looper and background work finish first, so no pending request reaches
        // a server that is already stopped.
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        // The wait below must come after stop(): it polls all live threads until none is named
        // netty_server, so the next test's server cannot collide with this one's threads.
        server.stop();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    // Logs in through the real login screen with a password and captcha, then checks the main
    // screen that the login starts.
    @Test
    public void storedUserLogsInAndTheMainScreenShowsFourTabs() throws Exception {
        loginWith("13800000001", "123456");
        // started() leaves the matching intent at the head of the queue, so the same intent can be
        // fetched again on the next line and used to build the screen.
        waitFor(() -> started(HomeTabHostAcitivity.class) != null);
        assertEquals("13800000001", ACache.get(app).getAsString("CURRENT_USER"));

        // The screen is built from the exact intent the login started, so it receives whatever
        // extras the login attached.
        Activity home = Robolectric.buildActivity(HomeTabHostAcitivity.class, started(HomeTabHostAcitivity.class)).setup().get();
        TabWidget tabs = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(4, tabs.getTabCount());
        // The expected labels are in tab order, index 0 to 3, and each is read from that tab's
        // home_tab_label view.
        String[] labels = {"消息", "通讯录", "工作台", "我的"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.home_tab_label)).getText().toString());
        }
    }

    // The login state is written directly, and isFirst "1" in the "first" preferences makes
    // GuideActivity go on to the cutscene, as the test asserts.
    @Test
    public void aReturningUserGoesFromTheGuideThroughTheCutsceneToTheMainScreen() throws Exception {
        loggedIn("13800000001", "400001");
        app.getSharedPreferences("first", 0).edit().putString("isFirst", "1").commit();
        Robolectric.buildActivity(GuideActivity.class).setup();
        // This call discards any earlier started intents that are for other classes; the cutscene
        // intent stays queued, and the later started(HomeTabHostAcitivity) call then drops it.
        Intent cutscene = started(EnterpriseCutscenesActivity.class);
        Robolectric.buildActivity(EnterpriseCutscenesActivity.class, cutscene).setup();
        waitFor(() -> started(HomeTabHostAcitivity.class) != null);
        // getBooleanExtra defaults to true, so this only passes when the intent carries isLogin
        // explicitly set to false, not when the extra is missing.
        assertTrue(!started(HomeTabHostAcitivity.class).getBooleanExtra("isLogin", true));
    }

    // After a real password login, scans the cache and files folders for the plain password text;
    // the empty list means no file contains it.
    @Test
    public void aLoginKeepsNoCopyOfThePasswordInTheAppsFiles() throws Exception {
        loginWith("13800000001", "123456");
        waitFor(() -> started(HomeTabHostAcitivity.class) != null);
        assertEquals(new ArrayList<String>(), filesHolding("123456", app.getCacheDir(), app.getFilesDir()));
    }

    // The dialog text comes from the server's reply, so the test waits for the dialog rather than
    // asserting at once.
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        loginWith("13800000001", "wrong-1");
        waitFor(() -> message().contains("账号或密码错误"));
        // Checked only after the first part has appeared, because both parts come from the same
        // dialog message.
        assertTrue(message().contains("还可以尝试4次"));
    }

    // Runs the whole path from SMS verification, through the join screen, to a new user who then
    // logs in with a fresh SMS code.
    @Test
    public void registeringWithTheLoggedSmsCodeMakesAUserWhoCanLogIn() throws Exception {
        // 13800000003 is among the company's members but has no account yet.
        Intent sms = new Intent(app, SmsCodeActivity.class).putExtra("telNum", "13800000003");
        SmsCodeActivity codeScreen = Robolectric.buildActivity(SmsCodeActivity.class, sms).setup().get();
        // The code is read from the sms row the server stored, so the test must wait until the
        // request has reached the server.
        waitFor(() -> server.store.find("sms", "tel", "13800000003") != null);
        ((EditText) codeScreen.findViewById(R.id.code_et)).setText(loggedCode("13800000003"));
        codeScreen.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> started(JudgeIsLoginOrRegister.class) != null);

        JudgeIsLoginOrRegister judge = Robolectric.buildActivity(JudgeIsLoginOrRegister.class,
                started(JudgeIsLoginOrRegister.class)).setup().get();
        judge.findViewById(R.id.join_btn).performClick();
        // The join button only causes a server request, so the new users row is what shows that
        // registration finished.
        waitFor(() -> server.store.find("users", "telNum", "13800000003") != null);

        // The new user logs in with an SMS code (9005).
        server.store.rows("sms").clear();
        // Requests the login code the way the app does, with the main-looper Handler receiving its
        // result; "0" is the last argument as the app passes it here.
        GetCodeTask.requestCode(judge, "13800000003", new Handler(Looper.getMainLooper()), "0");
        waitFor(() -> server.store.find("sms", "tel", "13800000003") != null);
        // Method 1 is the SMS-code login (see logIn), and its reply is the parsed JSON body on
        // success.
        Object result = logIn(judge, "13800000003", loggedCode("13800000003"), 1);
        assertTrue(result instanceof JSONObject);
        // The new user's first company entry carries the member id the server holds for that
        // telephone number.
        assertEquals("400003", ((JSONObject) result).getJSONArray("companyList").getJSONObject(0).getString("memberID"));
    }

    // Building the main screen on its own makes the app sign in for the day, and the signIns row
    // shows that this happened.
    @Test
    public void signingInFromTheMeTabShowsTheDaysPoints() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        waitFor(() -> server.store.find("signIns", "tel", "13800000001") != null);
        // The Me tab's sign-in row sends type 1009 with SIGN "me": the day's result shows again.
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent("com.bramero.vwechat.V1").putExtra("type", 1009).putExtra("SIGN", "me"));
        // Both texts come from the same dialog message, so the second check only runs after the
        // first has appeared.
        waitFor(() -> message().contains("今日已签到"));
        assertTrue(message().contains("累计积分 1"));
    }

    // Takes a camera photo from the Me tab's head picture, returns a cropped bitmap, and follows
    // the upload through to the server, the cache and the served file.
    @Test
    public void aPhotoTakenFromTheMeTabIsCroppedUploadedAndBecomesTheUsersHead() throws Exception {
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: this test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        loggedIn("13800000001", "400001");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);         // what the user allows
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // Tab index 3 is the fourth tab, the Me tab; the tab host hosts it as a child activity of
        // the local activity manager, which is why it is read from there.
        home.selectTab(3);
        Activity me = home.getLocalActivityManager().getCurrentActivity();
        me.findViewById(R.id.more_person_photo_setting_iv).performClick();
        View popup = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        // Only visible views are collected (see shownTexts), so any hidden rows in the popup are
        // left out of the list.
        assertEquals(Arrays.asList("Take photo", "Photo album", "Cancle"), shownTexts(popup));   // no task rows
        popup.findViewById(R.id.take_photo_ll).performClick();   // 拍照
        // The camera is another app, so the test does not run it: it waits for the capture intent
        // and then answers it itself on the next line.
        Intent camera = nextStarted(MediaStore.ACTION_IMAGE_CAPTURE);
        Shadows.shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted("com.android.camera.action.CROP");
        // A 180 by 180 ARGB_8888 bitmap under "data" is what the test returns as the cropper's
        // result.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(me).receiveResult(crop, Activity.RESULT_OK, cropped);
        waitFor(() -> server.store.find("members", "id", "400001").getString("avatar") != null);
        String avatar = server.store.find("members", "id", "400001").getString("avatar");
        // The avatar value is the path of a stored files row, so the uploaded file and the
        // member's head refer to the same entry.
        assertEquals(avatar, server.store.find("files", "path", avatar).getString("path"));
        waitFor(() -> avatar.equals(ACache.get(app).getAsString("USER_AVATAR")));
        // The IM logs in and names the file url again: the head's address (HeadIconLoader's) still serves the picture.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return Im.of(server).isOnline("400001") && Im.of(server).fileUrl().equals(ACache.get(app).getAsString("newFileUrl"));
        });
        // Fetches the head through the address the app builds and compares it byte for byte with
        // the bytes stored on the server.
        try (InputStream in = new URL(URLConnect.createNewFileUrl(avatar)).openStream()) {
            assertArrayEquals(server.store.find("files", "path", avatar).getBytes("data"), in.readAllBytes());
        }
    }

    // MeActivity is built on its own, outside the tab host; the QR row must still start
    // AboutActivity, whose picture is checked to load.
    @Test
    public void myQrCodeOpensFromTheMeTab() throws Exception {
        loggedIn("13800000001", "400001");
        Activity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.more_QRCode_layout).performClick();
        Activity qr = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        ImageView pic = qr.findViewById(R.id.iv_qr_pic);
        waitFor(() -> pic.getDrawable() != null);
        // The QR picture's layout width and height must be equal, so it is laid out square.
        assertEquals(pic.getLayoutParams().width, pic.getLayoutParams().height);
    }

    // Unlike the test above, this one waits for the address book to load first, because the
    // department and company shown come from it.
    @Test
    public void myQrCodeShowsMyDepartmentAndMyCompany() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The app stores "true" under update_checkAddress once the address book has been checked,
        // so waiting for it keeps the QR screen from reading an empty book.
        waitFor(() -> "true".equals(ACache.get(app).getAsString("update_checkAddress")));   // the address book is in
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.more_QRCode_layout).performClick();
        Activity qr = Robolectric.buildActivity(AboutActivity.class, Await.nextStarted(AboutActivity.class)).setup().get();
        TextView company = qr.findViewById(R.id.detail_jbo_end_TV);
        waitFor(() -> "Example Trading Co.".equals(company.getText().toString()));
        assertEquals("Sales", ((TextView) qr.findViewById(R.id.detail_job_first_TV)).getText().toString());
        assertEquals(View.VISIBLE, company.getVisibility());
    }

    // Clicks each settings row on MoreActivity and checks which screen it starts.
    @Test
    public void settingsScreensOpenFromMore() throws Exception {
        loggedIn("13800000001", "400001");
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // rows[i] must start screens[i]; the two arrays are parallel and of equal length, so
        // adding a row means adding its screen at the same index.
        int[] rows = {R.id.more_change_password_rl, R.id.rl_gestures, R.id.rl_font_size, R.id.rl_floatwindow,
                R.id.more_empty_cache, R.id.about_v_rl, R.id.more_tanping_set, R.id.more_msg_remind_rl,
                R.id.more_account_and_security_rl, R.id.rl_language_selection};
        // LanguageSelectionActivity, LoginActivity and R are not imported, so they resolve from
        // this test's own package, com.bramero.vwechat.
        Class<?>[] screens = {RevisePasswordActivity.class,
                GesturesSetActivity.class, FontSizeSetActivity.class,
                FloatWindowActivity.class, ClearCacheActivity.class,
                AboutVActivity.class, TanpingSetActivity.class,
                RemindSetActivity.class, AccountAndSecurityActivity.class,
                LanguageSelectionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each loop pass sees
            // only the intent its own click started.
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building the started screen checks that it sets up from that intent without
            // throwing.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
        }
    }

    // Changes the password with an SMS code, then checks the stored hash, that no file holds the
    // plain text, and that a password login with the new value succeeds.
    @Test
    public void aPasswordChangedWithTheSmsCodeLogsIn() throws Exception {
        loggedIn("13800000001", "400001");
        Activity revise = Robolectric.buildActivity(RevisePasswordActivity.class).setup().get();
        ((EditText) revise.findViewById(R.id.new_pw_et)).setText("abc12345");
        ((EditText) revise.findViewById(R.id.confirm_pw_et)).setText("abc12345");
        revise.findViewById(R.id.getcode_tv).performClick();
        waitFor(() -> server.store.find("sms", "tel", "13800000001") != null);
        ((EditText) revise.findViewById(R.id.getcode_et)).setText(loggedCode("13800000001"));
        revise.findViewById(R.id.submit_tv).performClick();
        // The screen finishes itself once the change succeeds, so isFinishing marks that the
        // server has answered.
        waitFor(revise::isFinishing);
        // The server keeps the value EyouthTools.encodePassword makes, so the expected value is
        // computed with the same function rather than written out.
        assertEquals(EyouthTools.encodePassword("abc12345"),
                server.store.find("users", "telNum", "13800000001").getString("passwordMd5"));
        assertEquals(new ArrayList<String>(), filesHolding("abc12345", app.getCacheDir(), app.getFilesDir()));   // kept in no file
        // Method 0 is the password login, and a JSONObject result means onSuccess was called.
        assertTrue(logIn(revise, "13800000001", "abc12345", 0) instanceof JSONObject);
    }

    // Seeds a single appVersions row, then clicks About's update row; the app must start the
    // update screen and record newVersion as "true".
    @Test
    public void aNewerReleaseIsOfferedFromAbout() throws Exception {
        server.store.add("appVersions", new JSONObject().fluentPut("ver", "1.1.0")
                .fluentPut("versionCode", 2).fluentPut("apkName", "vwechat-1.1.0.apk").fluentPut("descs", "新增签到")
                .fluentPut("enforce", "0"));
        Activity about = Robolectric.buildActivity(AboutVActivity.class).setup().get();
        about.findViewById(R.id.address_update_rl).performClick();
        waitFor(() -> started(VersionInfoUpdateActivity.class) != null);
        assertEquals("true", ACache.get(app).getAsString("newVersion"));
        Activity update = Robolectric.buildActivity(VersionInfoUpdateActivity.class,
                started(VersionInfoUpdateActivity.class)).setup().get();
        // The check is contains rather than equals, so the version may be shown with surrounding
        // text.
        assertTrue(((TextView) update.findViewById(R.id.tv_activity_version_info_versionCode)).getText().toString().contains("1.1.0"));
    }

    // Runs the SMS-code login from the login screen, passing results back by hand along the chain
    // LoginActivity, CodeLoginActivity, SmsCodeActivity.
    @Test
    public void theSmsCodeLoginFromTheLoginScreenReachesTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_get_pwd).performClick();                     // 验证码登录
        Intent asked = Await.nextStarted(CodeLoginActivity.class);
        CodeLoginActivity number = Robolectric.buildActivity(CodeLoginActivity.class, asked).setup().get();
        ((EditText) number.findViewById(R.id.verify_phonenum_et)).setText("13800000002");
        number.findViewById(R.id.to_verifycode_btn).performClick();
        Intent sent = Await.nextStarted(SmsCodeActivity.class);
        SmsCodeActivity code = Robolectric.buildActivity(SmsCodeActivity.class, sent).setup().get();
        waitFor(() -> server.store.find("sms", "tel", "13800000002") != null);
        ((EditText) code.findViewById(R.id.code_et)).setText(loggedCode("13800000002"));
        code.findViewById(R.id.submit_btn).performClick();
        // Each screen here is built separately, so a screen's result is not delivered to the one
        // that started it; it is copied from the shadow of the code screen to the number screen,
        // then from the number screen to the login screen, in that order, since each screen's
        // result depends on the one before.
        Shadows.shadowOf(number).receiveResult(sent, Shadows.shadowOf(code).getResultCode(), Shadows.shadowOf(code).getResultIntent());
        Shadows.shadowOf(login).receiveResult(asked, Shadows.shadowOf(number).getResultCode(), Shadows.shadowOf(number).getResultIntent());
        // Await.nextStarted waits for the main screen's intent; the login is only complete once
        // that intent has been started.
        Await.nextStarted(HomeTabHostAcitivity.class);
        assertEquals("13800000002", ACache.get(app).getAsString("CURRENT_USER"));
    }

    // The player field is read by reflection, so renaming videoUrl or player in LoginVideoPlayer
    // breaks this test.
    @Test
    public void theLoginScreenClosedBeforeItsVideoStartsLeavesNoPlayer() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginVideoPlayer video = login.get().findViewById(R.id.login_video_player);
        // Once videoUrl is set, a start is scheduled a second later; the screen is then closed
        // before that delay ends.
        waitFor(() -> ReflectionHelpers.getField(video, "videoUrl") != null);   // its video is set, to start a second later
        login.pause().stop().destroy();                                          // closed at once
        // Two seconds of main-looper time cover the one-second delayed start, so if the closed
        // screen still started its player, player would be non-null here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, (Object) ReflectionHelpers.getField(video, "player"));
    }

    // The expiry shown is checked against the issue time stored in the jwtTokens row.
    @Test
    public void theInvitationFromTheMeTabShowsItsQrCodeAndExpiry() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_recommended_to).performClick();   // 推荐给朋友
        Activity share = Robolectric.buildActivity(ShareInfoActivity.class, Await.nextStarted(ShareInfoActivity.class)).setup().get();
        TextView expiry = share.findViewById(R.id.scan_time);
        // Waits until the label is both visible and non-empty, because the expiry is only filled
        // in after the server replies.
        waitFor(() -> expiry.getVisibility() == View.VISIBLE && expiry.length() > 0);
        long issued = server.store.find("jwtTokens", "tel", "13800000001").getLongValue("time");
        // The date is the issue time plus 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week,
        // formatted as yyyy-MM-dd in the JVM's default time zone, as SimpleDateFormat uses it.
        assertEquals("有效期至" + new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(issued + 7L * 24 * 3600 * 1000)), expiry.getText().toString());
        assertTrue(((ImageView) share.findViewById(R.id.share_qr_code)).getDrawable() != null);
    }

    // Only the dialog's button labels are checked; neither button is clicked.
    @Test
    public void theInvitationBySmsAsksFirstWithYesAndNo() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_recommended_to).performClick();
        Activity share = Robolectric.buildActivity(ShareInfoActivity.class, Await.nextStarted(ShareInfoActivity.class)).setup().get();
        // The app sets the QR view's tag once the invitation link arrives, so clicking send before
        // that would find no link.
        waitFor(() -> share.findViewById(R.id.share_qr_code).getTag() != null);   // the invitation's link is there
        share.findViewById(R.id.share_sendmsg).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("否", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    // A service-account message arrives while the keyguard is locked; the popup must show over it,
    // and a tap followed by close must leave no unlock hint behind.
    @Test
    public void aServiceMessageWhileTheScreenIsLockedShowsThePopupOverIt() throws Exception {
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: this test has its own
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        loggedIn("13800000001", "400001");
        // sysSocket gives the app the IM server's upload port, so the IM connection goes to this
        // test's server.
        ACache.get(app).put("sysSocket", String.valueOf(Im.of(server).uploadPort()));
        Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();            // the login connects once the book is checked
        // Each pass runs one queued connection job before checking, because the IM login is
        // carried out by that job.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return Im.of(server).isOnline("400001");
        });
        // The keyguard is locked only after the IM is online, so the popup is what sees the locked
        // state.
        Shadows.shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ServiceAccounts.publish(server, "900001", "400001", "Welcome to Company News");
        ActivityController<ScreenPopUpActivity> shown = Robolectric.buildActivity(ScreenPopUpActivity.class,
                Await.nextStarted(ScreenPopUpActivity.class)).setup();
        Activity popup = shown.get();
        TextView name = popup.findViewById(R.id.name);
        waitFor(() -> "Company News".equals(name.getText().toString()));
        // The tap schedules the unlock hint 100 ms later, and close is clicked before that time
        // has passed.
        popup.findViewById(R.id.chat_frame).performClick();      // a tap while locked: the unlock hint is due 100 ms later
        popup.findViewById(R.id.close).performClick();           // closed before it shows
        shown.pause().stop().destroy();
        // 200 ms is longer than the 100 ms hint delay, so a hint still scheduled for the closed
        // screen would have been shown by now.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(null, Shadows.shadowOf(app).getLatestPopupWindow());   // no hint on the closed screen
    }

    // The drawer list's first item must be the user's company name as the server returns it.
    @Test
    public void theHeadPictureOfTheMessagesTabOpensTheDrawerWithTheUsersCompanies() throws Exception {
        loginWith("13800000001", "123456");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class,
                Await.nextStarted(HomeTabHostAcitivity.class)).setup().get();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.top_bar_head_iv).performClick();
        // The drawer slides as the window is drawn, frame by frame: the device's part, which Robolectric doesn't do
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each pass draws the whole decor view once, moving the slide one frame forward, until the
        // screen's drawerOpen field turns true.
        waitFor(() -> {
            home.getWindow().getDecorView().draw(frame);
            return home.drawerOpen;
        });
        ListView companies = home.findViewById(R.id.home_drawer_list);
        waitFor(() -> companies.getCount() > 0);
        assertEquals("Example", companies.getItemAtPosition(0));
    }

    // Two showings of the Me tab, each with dictValue removed first, prove that the setting is
    // requested again on every show rather than read once from the cache.
    @Test
    public void theMeTabAsksTheServerForItsSettingEachTimeItShows() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        for (int shown = 0; shown < 2; shown++) {
            ACache.get(app).remove("dictValue");
            home.selectTab(3);
            // 110132 answered (the stand-in serves no such function: the app keeps "0")
            waitFor(() -> "0".equals(ACache.get(app).getAsString("dictValue")));
            // Switching to tab 0 makes the next selectTab(3) a new showing of the Me tab.
            home.selectTab(0);
        }
    }

    // A call from a colleague in the address book shows no card while the call-popup setting is
    // off, and exactly one after the setting's checkbox is clicked.
    @Test
    public void aCallFromAColleagueShowsOneCardOnlyWithTheCallPopupSettingOn() throws Exception {
        loginWith("13800000001", "123456");
        Robolectric.buildActivity(HomeTabHostAcitivity.class, Await.nextStarted(HomeTabHostAcitivity.class)).setup();
        // A non-null member detail means the address book has been stored, so the caller's number
        // can be matched to a colleague.
        waitFor(() -> new WeixinService().getMemberInfoDetail("400002", app) != null);   // the address book is in
        // Overlay permission is granted, so the card can only be missing because the setting is
        // off.
        ShadowSettings.setCanDrawOverlays(true);
        ring("13800000002");
        assertEquals(0, cards());
        // Ends the call, so the next ring is a new call rather than the same call ringing again.
        ring(null);
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.more_tanping_set).performClick();
        Activity setting = Robolectric.buildActivity(TanpingSetActivity.class, Await.nextStarted(TanpingSetActivity.class)).setup().get();
        ((CheckBox) setting.findViewById(R.id.checkBox1)).performClick();
        ring("13800000002");
        assertEquals(1, cards());
        ring(null);
    }

    // Seeds one task, then opens the workbench's Tasks cell and checks that the receipt row in the
    // task menu is labelled and starts the reply screen.
    @Test
    public void theTaskMenusLabelledRowIsTheOneThatActs() throws Exception {
        server.store.add("tasks", new JSONObject().fluentPut("id", "910001").fluentPut("status", "0")
                .fluentPut("fromUserId", "400001").fluentPut("fromUsername", "Li Ming").fluentPut("title", "Quarterly report")
                .fluentPut("content", "Figures").fluentPut("userGroup", "400002").fluentPut("usernameGroup", "Wang Fang")
                .fluentPut("type", "0").fluentPut("createTime1", "2020-01-01 09:00"));
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(2);
        View pages = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.top_app_pager);
        // A one-element array lets the lambda store the cell it found, since local variables a
        // lambda captures must be effectively final.
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = Find.benchCell(pages, "Tasks")) != null);
        cell[0].performClick();
        TaskMainActivity tasks = Robolectric.buildActivity(TaskMainActivity.class, Await.nextStarted(TaskMainActivity.class)).setup().get();
        // The sent-task list lives in the child activity registered under "MySendTaskActivity"
        // inside TaskMainActivity's local activity manager.
        AdapterView<?> sent = tasks.getLocalActivityManager().getActivity("MySendTaskActivity").findViewById(R.id.my_send_task_lv);
        // More than one item is needed because position 0 is the header, so a count of 2 means the
        // seeded task is present.
        waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() > 1);
        sent.performItemClick(null, 1, 1);   // row 0 is the pull-to-refresh header
        Activity detail = Robolectric.buildActivity(TaskDetail1Activity.class, Await.nextStarted(TaskDetail1Activity.class)).setup().get();
        detail.findViewById(R.id.task_handle).performClick();
        // The receipt row is the popup's photo_album_ll view; its label must be the only visible
        // text in it.
        View receipts = Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album_ll);
        assertEquals(Arrays.asList("查看回执"), shownTexts(receipts));   // the row shows its own label
        receipts.performClick();
        Await.nextStarted(ReplySituationActivity.class);
    }

    // The qualifiers give a 360 × 640 dp screen at xhdpi, so Screen.shows can test real laid-out
    // sizes and positions.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myAppsOpenFromTheMeTab() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(3);
        View row = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_application_relayout);
        assertTrue(Screen.shows(row));
        row.performClick();                                                         // 我的应用
        Activity apps = Robolectric.buildActivity(MeApplicationAddActivity.class,
                Await.nextStarted(MeApplicationAddActivity.class)).setup().visible().get();
        GridView grid = apps.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        assertTrue(Screen.shows(grid));                                              // laid out with its tiles
        // Three children: two app tiles from the server, then the add tile, which is always last.
        assertEquals(3, grid.getChildCount());                                      // the company's two apps, then add
        assertEquals("Expense claims", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_function_choice)).getText().toString());
        assertEquals("Leave requests", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_function_choice)).getText().toString());
        View expense = grid.getChildAt(0).findViewById(R.id.iv_function_choice);
        assertTrue(Screen.shows(expense));
        expense.performClick();                                                      // a server app: its details aren't offered
        assertEquals("应用详情功能暂不可用", ShadowToast.getTextOfLatestToast());
        // The add tile is located as the last child, so the check still holds if the number of
        // server apps changes.
        View add = grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_function_choice);   // the "add" tile
        assertTrue(Screen.shows(add));
        add.performClick();
        assertEquals("应用市场功能暂不可用", ShadowToast.getTextOfLatestToast());
    }

    // After the add tile is tapped, package install and removal broadcasts must leave the screen
    // open with the same three grid items.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myAppsStaysOpenWhenAnAppIsInstalledOrRemovedAfterTheAddTileIsTapped() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_application_relayout).performClick();
        Activity apps = Robolectric.buildActivity(MeApplicationAddActivity.class,
                Await.nextStarted(MeApplicationAddActivity.class)).setup().visible().get();
        GridView grid = apps.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_function_choice).performClick();   // the "add" tile
        // Each broadcast is followed by settle(), so any receiver has run before the next action
        // is sent and before the count is read.
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
            app.sendBroadcast(new Intent(action, android.net.Uri.parse("package:com.example.notes")));
            settle();
        }
        assertEquals(3, grid.getAdapter().getCount());                              // the company's two apps, then add
    }

    // Reaches the call-popup style chooser through the Me tab, More and the call-popup screen,
    // then chooses the second style.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCallPopupsStylesOpenFromSettingsAndOneIsChosen() throws Exception {
        loggedIn("13800000001", "400001");
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_set_relayout).performClick();
        Robolectric.buildActivity(MoreActivity.class, Await.nextStarted(MoreActivity.class)).setup().get()
                .findViewById(R.id.more_tanping_set).performClick();                // 来电弹屏
        Robolectric.buildActivity(TanpingSetActivity.class, Await.nextStarted(TanpingSetActivity.class)).setup().get()
                .findViewById(R.id.more_change_tanping_rl).performClick();          // its style
        Activity styles = Robolectric.buildActivity(ChoiceThemeActivity.class,
                Await.nextStarted(ChoiceThemeActivity.class)).setup().visible().get();
        ViewPager pager = styles.findViewById(R.id.id_viewPager);
        assertTrue(Screen.shows(pager));
        // Index 1 is the second page, and submitting stores that index as the style.
        pager.setCurrentItem(1);                                                     // swiped to the second style
        View submit = styles.findViewById(R.id.btn_submit);
        assertTrue(Screen.shows(submit));
        submit.performClick();
        // The key is the member id followed by _TP_SKIN, so member 400001 with page 1 gives
        // "400001_TP_SKIN" = "1".
        assertEquals("1", ACache.get(app).getAsString("400001_TP_SKIN"));
    }

    /** What a login leaves behind (LoginConfigPresenter, LoginUtil.changeIdentity), set directly. */
    private void loggedIn(String tel, String memberId) {
        // All of these values go to ACache, the same store the app reads at start.
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", tel);
        cache.put("userName", tel);
        cache.put("MEMBERID", memberId);
        cache.put("ENTERPRISE_INFO", "200001");
        cache.put("newFileUrl", server.url());
        // The users row for tel must exist in the store, since its userId is what the server's
        // gateway issues the AES key for.
        cache.put("aesKey", server.gateway.issueAesKey(tel, server.store.find("users", "telNum", tel).getString("userId")));
    }

    /** LoginModel's login (method 0 password, 1 SMS code): the parsed reply body, or the failed response. */
    private Object logIn(Activity activity, String tel, String credential, int method) throws Exception {
        // A one-element array holds the result because the anonymous listener can only capture
        // final locals; the first non-null value written ends the wait.
        final Object[] result = new Object[1];
        new LoginModel(activity, new IRequestListener() {
            @Override
            public void onSuccess(Object json) {
                result[0] = json;
            }

            @Override
            public void onFailed(Object response) {
                result[0] = response;
            }
        }).login(tel, credential, method);
        // The request is asynchronous, so this blocks until one of the two callbacks has stored a
        // non-null value.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    // The captcha image must have loaded before the captcha code is read, because loading it is
    // what makes the server add a captchas row.
    private LoginActivity loginWith(String tel, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(tel);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        // Takes the last captchas row, the most recent one, which is the captcha this screen is
        // showing.
        String captcha = server.store.rows("captchas").get(server.store.rows("captchas").size() - 1).getString("code");
        ((EditText) login.findViewById(R.id.identify_code)).setText(captcha);
        // The click only sends the login; callers wait for what it starts or shows, and the
        // returned screen is not always used.
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    /** The phone rings with a call from that number (null: the call ends): its call state, then its broadcast. */
    private void ring(String number) {
        // A null number gives CALL_STATE_IDLE and EXTRA_STATE_IDLE, with a null incoming-number
        // extra; any other number gives the ringing state.
        int state = number == null ? TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_RINGING;
        // The TelephonyManager state is set before the broadcast, so a receiver that queries it
        // sees the same state the broadcast carries.
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, number == null ? TelephonyManager.EXTRA_STATE_IDLE
                        : TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // settle() lets the receivers and any card they add run before callers count cards.
        settle();
    }

    /** The caller's cards over the screen. */
    private int cards() {
        // Reads the views the shadow window manager holds; a card is any such view that contains a
        // concat_name view.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        return (int) windows.getViews().stream().filter(v -> v.findViewById(R.id.concat_name) != null).count();
    }

    /** The files under those folders whose bytes hold that text. */
    private static List<String> filesHolding(String text, File... dirs) throws Exception {
        List<String> found = new ArrayList<>();
        for (File dir : dirs) {
            // try-with-resources closes the walk's stream, which keeps directory handles open
            // until it is closed.
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                // The stream is cast to an Iterable so a plain for loop can call readAllBytes,
                // whose IOException a lambda in forEach could not throw.
                for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    // ISO_8859_1 maps each byte to exactly one char, so any file decodes without
                    // replacement and ASCII text such as "123456" matches its bytes exactly.
                    if (new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1).contains(text)) {
                        found.add(path.toString());
                    }
                }
            }
        }
        return found;
    }

    /** The texts a popup shows, in order. */
    private static List<String> shownTexts(View view) {
        // Walks the tree depth-first, in child order, and adds a view's text before its children's
        // texts.
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE ends its whole branch here, so texts inside an INVISIBLE or
        // GONE row are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and CheckBoxes are TextViews too, so their labels are counted.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    // Extracts the first run of six digits that follows the leading non-digits of the stored SMS
    // text; for example, "Your code is 482913, valid" becomes "482913".
    private String loggedCode(String tel) {
        return server.store.find("sms", "tel", tel).getString("text").replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** The next screen started for that action (the camera, the cropper: apps outside this one). */
    private Intent nextStarted(String action) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
            if (intent != null && action.equals(intent.getAction())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    // Returns the first queued intent for that class without removing it, so repeated calls return
    // the same intent; intents for other classes ahead of it are removed. If no match is found,
    // the queue is left empty and null is returned.
    private Intent started(Class<?> cls) {
        Intent intent;
        while ((intent = Shadows.shadowOf(app).peekNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
            Shadows.shadowOf(app).getNextStartedActivity();
        }
        return null;
    }

    // Returns "" when no dialog is showing or it has no message view, so callers can call contains
    // on the result without a null check.
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    // All waits in this class go through Await.waitFor with the same limit, 30.
    private static void waitFor(BooleanSupplier condition) {
        Await.waitFor(condition, 30);
    }
}
