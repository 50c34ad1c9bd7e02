/*
 * Drives the app's enterprise-meeting screens under Robolectric against a StubServer started fresh
 * for each test, then reads the server's store tables (meetings, meeting_members, meeting_msgs,
 * meeting_files, omp_conferences, omp_participants) to check what the screens sent. setUp clears
 * the LocalBroadcastManager singleton and points the cached sysUrl and newFileUrl at the server.
 * tearDown settles pending work, logs out, stops the server and waits until no netty_server thread
 * remains. Tests either seed a meeting with meeting() and log in with logIn(), or build one
 * through CreateMeettingActivity. Helpers openFirstMeeting, enterChat and sendFiles chain the
 * screens, each next screen built by hand from the intent that nextStarted returns.
 */
package com.bramero.vwechat.ui.meeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.ui.call.CallDailActivity;
import com.bramero.voipapp.ui.call.ConfprotocolActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.DeviceUtil;

import androidx.core.app.JobIntentService;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;

/**
 * Enterprise meetings as the app runs them against the server stand-in (meeting.do), from the meetings screen
 * (MeetingMainActivity: nothing in the app starts it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class EnterpriseMeetingTest {
    // The server for the current test, started in setUp and stopped in tearDown; its store is both
    // what the screens read through sysUrl and what the assertions inspect afterwards.
    private StubServer server;
    // The Robolectric application; its ACache holds the values the screens read, such as userName,
    // sysUrl and newFileUrl, so tests switch user by rewriting userName.
    private Application app;

    // Runs before each test, so every test talks to its own server and a fresh broadcast manager.
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // Started with port 0; the code uses the actual address only through server.url(), written
        // into the cache below.
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Both the data url and the file url name this test's server, so requests and file
        // transfers made by the screens land in the same store.
        ACache.get(app).put("sysUrl", server.url());
        ACache.get(app).put("newFileUrl", server.url());
    }

    @After
    public void tearDown() {
        // Await.settle runs while the server is still up, so work left queued by the test is not
        // cut off by a stopped server.
        settle();
        // Removing the saved login before the server stops keeps the next test from starting with
        // a logged-in user.
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        server.stop();
        // Blocks until the IM thread named netty_server has ended, so it does not outlive its
        // server into the next test.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    @Test
    public void attendeesSeeANewMeetingSignInAndPostInItsChat() {
        // The creator is 13800000001; the same cache key is rewritten later to view the meeting as
        // each attendee.
        ACache.get(app).put("userName", "13800000001");
        // The top bar's right button of the meetings screen starts the create screen; nextStarted
        // returns that intent so the activity can be built with it.
        Robolectric.buildActivity(MeetingMainActivity.class).setup().get().findViewById(R.id.a_topbar_right_btn).performClick();
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.meetting_title_et)).setText("周会");
        ((EditText) create.findViewById(R.id.meetting_content_et)).setText("本周进度");
        // In five minutes: members can sign in from ten minutes before the start.
        ((TextView) create.findViewById(R.id.meetting_time_tv)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 5 * 60000)));
        // The add-member button starts a picker for a result; the test skips the picker and
        // answers it directly below.
        create.findViewById(R.id.meetting_man_add_imagebtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        // Each picked entry packs a name, a phone number and a further number between # marks,
        // ending with a trailing #.
        picked.add("李四#13800000002#400002#");
        picked.add("王五#13800000003#400003#");
        // The picker's own intent is handed back with result code 4 and the sendNames list, as the
        // create screen receives a finished pick.
        shadowOf(create).receiveResult(picker.intent, 4, new Intent().putStringArrayListExtra("sendNames", picked));
        // Sending is asynchronous: the screen finishing is the sign that the server accepted the
        // meeting.
        create.findViewById(R.id.send_btn).performClick();
        waitFor(create::isFinishing);
        // Exactly one meeting row exists, so its pk_meeting is the id every later check uses.
        assertEquals(1, server.store.rows("meetings").size());
        String meetingId = server.store.rows("meetings").get(0).getString("pk_meeting");

        ListView rows = null;
        // The order matters: rows keeps the list of the last attendee, 13800000002, who is the one
        // who signs in below.
        for (String attendee : new String[]{"13800000003", "13800000002"}) {
            ACache.get(app).put("userName", attendee);
            MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
            // The meetings screen is an ActivityGroup; its list lives in the child activity
            // registered as MeetingAttendListActivity.
            ListView list = meetings.getLocalActivityManager().getActivity("MeetingAttendListActivity").findViewById(R.id.lv_list);
            // A count above 2 means the meeting row has loaded, since the header and footer alone
            // give 2.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
            // header + the meeting + footer
            assertEquals(3, list.getAdapter().getCount());
            rows = list;
        }

        // 13800000002 opens the meeting, signs in and enters its discussion.
        rows.getAdapter().getView(1, null, rows).performClick();
        MeetingDetailActivity detail = Robolectric.buildActivity(MeetingDetailActivity.class,
                nextStarted(MeetingDetailActivity.class)).setup().get();
        TextView sign = detail.findViewById(R.id.meeting_sign_btn);
        // The button first reads as the sign-in label, since the meeting starts in five minutes
        // and is inside the ten-minute sign-in window.
        waitFor(() -> "签     到".equals(sign.getText().toString()));
        sign.performClick();
        // After a successful sign-in the same button turns into the enter-discussion button.
        waitFor(() -> "进入会议讨论".equals(sign.getText().toString()));
        // The member row for 13800000002 in this meeting is the one whose isSignin must now be
        // "1".
        JSONObject me = server.store.all("meeting_members", "meetingId", meetingId).stream()
                .filter(p -> p.getString("userId").equals("13800000002")).findFirst().get();
        assertEquals("1", me.getString("isSignin"));

        // The second click on the same button opens the meeting's chat screen.
        sign.performClick();
        MeetingIMActivity chat = Robolectric.buildActivity(MeetingIMActivity.class,
                nextStarted(MeetingIMActivity.class)).setup().get();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("我到了");
        chat.findViewById(R.id.msg_submit).performClick();
        // The message is posted asynchronously; the first row appearing in meeting_msgs is the one
        // checked below.
        waitFor(() -> !server.store.rows("meeting_msgs").isEmpty());
        JSONObject posted = server.store.rows("meeting_msgs").get(0);
        assertEquals(meetingId, posted.getString("meetingId"));
        assertEquals("13800000002", posted.getString("userId"));
        assertEquals("我到了", posted.getString("content"));
        // The screen keeps the message, marked sent, after it reloads from the meeting's store.
        waitFor(() -> chat.chatEntities.size() == 1 && "200".equals(chat.chatEntities.get(0).getReserve1()));
        assertEquals("我到了", chat.chatEntities.get(0).getContent());
        assertEquals("200", chat.chatEntities.get(0).getReserve1());
    }

    /** What the login keeps for the user (AutoLoginPresenter.saveLoginData), his member folder made with it. */
    private void logIn(String tel) {
        ACache.get(app).put("userName", tel);
        // The company list the Contacts stub builds from the store for this number is parsed as
        // the login would, setting up the user's enterprise data.
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, tel));
    }

    /**
     * As the launcher goes: Li logs in on the login screen, the main screen opens and the IM logs in (its answer names
     * the file url again); then a meeting with Zhao and Wang, ticked in the address book's picker, from the meetings
     * screen: the meeting.do at that url keeps it.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class, TabHostShadows.RealTabActivity.class})
    public void aMeetingMadeAfterTheImLoginIsStored() throws Exception {
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: this test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Marks the app as already installed before the login screen is built.
        ACache.get(app).put("firstInstall", "false");
        // Ensures a device uuid exists before the login screen starts.
        DeviceUtil.getOrCreateUuid(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The captcha image arriving shows the server has issued a code; the last captchas row is
        // that code, typed in below.
        waitFor(() -> ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("123456");
        ((EditText) login.findViewById(R.id.identify_code)).setText(
                server.store.rows("captchas").get(server.store.rows("captchas").size() - 1).getString("code"));
        // Submitting logs in against the server and starts the home screen, built from its intent
        // on the next line.
        login.findViewById(R.id.login_submit).performClick();
        Robolectric.buildActivity(HomeTabHostAcitivity.class, nextStarted(HomeTabHostAcitivity.class)).setup();
        waitFor(() -> {   // the IM logged in, the app keeping the file url it named; the address book is in
            // Each poll runs any queued IM connection job by hand, so the IM login can happen
            // while the condition is being checked.
            Await.runQueuedConnectionJob();
            // All three must hold: user 400001 online at the IM server, the cached newFileUrl
            // equal to the file url that server named, and the address book marked as updated.
            return Im.of(server).isOnline("400001") && Im.of(server).fileUrl().equals(ACache.get(app).getAsString("newFileUrl"))
                    && "true".equals(ACache.get(app).getAsString("update_checkAddress"));
        });

        // With the address book loaded, the meeting is now created from the meetings screen as in
        // the first test.
        Robolectric.buildActivity(MeetingMainActivity.class).setup().get().findViewById(R.id.a_topbar_right_btn).performClick();
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.meetting_title_et)).setText("Quarter close review");
        ((EditText) create.findViewById(R.id.meetting_content_et)).setText("Figures and open items");
        ((TextView) create.findViewById(R.id.meetting_time_tv)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 86400000)));
        create.findViewById(R.id.meetting_man_add_imagebtn).performClick();
        // Here the real address-book picker is used instead of a faked result; its intent is kept
        // to deliver its result later.
        Intent picking = nextStarted(AddressMainSelectorActivity.class);
        AddressMainSelectorActivity picker = Robolectric.buildActivity(AddressMainSelectorActivity.class, picking).setup().get();
        // The picker is also an ActivityGroup; its rows live in the child registered as
        // WeixinSelectorAddressActivity.
        ListView rows = picker.getLocalActivityManager().getActivity("WeixinSelectorAddressActivity").findViewById(R.id.lv_list);
        for (String name : new String[]{"Research", "Zhao Lei", "Mobile", "Wang Fang"}) {   // departments open, members tick
            // A one-element array because the lambda cannot assign a local; it carries the found
            // row position out of waitFor.
            int[] at = {-1};
            waitFor(() -> {
                // Searches from the last row backwards, returning the first match found from the
                // end; if none matches the loop ends at -1 and the poll returns false.
                for (at[0] = rows.getAdapter().getCount() - 1; at[0] >= 0; at[0]--) {
                    if (name.equals(((WeixinInfo) rows.getAdapter().getItem(at[0])).getMemberName())) {
                        return true;
                    }
                }
                return false;
            });
            // Clicking a department row opens it and adds its rows, which is why each later name
            // is searched again.
            rows.performItemClick(rows.getAdapter().getView(at[0], null, rows), at[0], at[0]);
            // Idling the main looper applies the click's list changes before the next name is
            // searched.
            shadowOf(Looper.getMainLooper()).idle();
        }
        picker.findViewById(R.id.btn_submit).performClick();
        ShadowActivity picked = shadowOf((Activity) picker);   // an ActivityGroup: its shadow as an activity's
        // The picker's result code and intent are fed back to the create screen under the picker's
        // own starting intent.
        shadowOf(create).receiveResult(picking, picked.getResultCode(), picked.getResultIntent());
        create.findViewById(R.id.send_btn).performClick();
        waitFor(create::isFinishing);
        JSONObject meeting = server.store.find("meetings", "subject", "Quarter close review");
        // Member ids and member names are joined with a space so both fields are checked in one
        // comparison.
        assertEquals("13800000003,13800000002 Zhao Lei,Wang Fang",
                meeting.getString("toUserId") + " " + meeting.getString("toUserName"));
    }

    @Test
    public void aNewMeetingTakesItsAttachmentUp() throws Exception {
        // Logged in as the creator through the login data, without the login screen.
        logIn("13800000001");
        MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
        meetings.findViewById(R.id.a_topbar_right_btn).performClick();
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.meetting_title_et)).setText("评审会");
        ((EditText) create.findViewById(R.id.meetting_content_et)).setText("评审议程");
        ((TextView) create.findViewById(R.id.meetting_time_tv)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 3600000)));
        create.findViewById(R.id.meetting_man_add_imagebtn).performClick();
        // As in the first test, the member picker is answered directly, here with a single member.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 4,
                new Intent().putStringArrayListExtra("sendNames",
                        new ArrayList<>(Collections.singletonList("李四#13800000002#400002#"))));
        // A file of the user's own, picked in the file picker.
        File agenda = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "agenda.txt");
        // Creates the Downloads folder in case it does not exist yet, so the write below can
        // succeed.
        agenda.getParentFile().mkdirs();
        // The expected bytes are the UTF-8 encoding, so text.length counts bytes, not characters.
        byte[] text = "1. 进度 2. 风险".getBytes(StandardCharsets.UTF_8);
        Files.write(agenda.toPath(), text);
        // The attachment button starts the file picker for a result, answered on the next line.
        create.findViewById(R.id.fujian_btn).performClick();
        // Result code 5001 with a CHOICE_LIST entry of the form path#size, the size being the byte
        // count of the file.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 5001,
                new Intent().putStringArrayListExtra("CHOICE_LIST",
                        new ArrayList<>(Collections.singletonList(agenda.getPath() + "#" + text.length))));
        create.findViewById(R.id.send_btn).performClick();
        waitFor(create::isFinishing);

        // The meeting's attach field holds the server path and the file name separated by a comma.
        String[] attach = server.store.rows("meetings").get(0).getString("attach").split(",");
        // Index 1 is the file's name as the user picked it.
        assertEquals("agenda.txt", attach[1]);
        // Index 0 is the path under which the server's meeting_files row holds the uploaded bytes,
        // which must equal what was written.
        assertArrayEquals(text, (byte[]) server.store.find("meeting_files", "path", attach[0]).get("bytes"));
    }

    /** Zhang's meeting with Li (13800000002), starting in startsIn ms, as the server keeps it; its members signed in or not. */
    private String meeting(long startsIn, String signedIn) {
        // The new id keys both the meeting row and its member rows.
        String id = server.store.nextId();
        // Creator 13800000001 with one member, 13800000002; the start time is formatted to the
        // minute, with seconds written as 00.
        server.store.add("meetings", new JSONObject().fluentPut("pk_meeting", id).fluentPut("fromUserId", "13800000001")
                .fluentPut("fromUserName", "张三").fluentPut("subject", "季度复盘").fluentPut("content", "复盘")
                .fluentPut("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + startsIn)))
                .fluentPut("toUserId", "13800000002").fluentPut("toUserName", "李四").fluentPut("attach", "")
                .fluentPut("summary", "").fluentPut("talkStatus", "0").fluentPut("reserve3", ""));
        // Both the creator and the member get a member row, each attending and each with the same
        // isSignin value passed in.
        for (String tel : new String[]{"13800000001", "13800000002"}) {
            server.store.add("meeting_members", new JSONObject().fluentPut("meetingId", id).fluentPut("userId", tel)
                    .fluentPut("realName", tel).fluentPut("ifAttend", "1").fluentPut("isSignin", signedIn));
        }
        // Tests use the id to find or change this meeting in the store.
        return id;
    }

    /** The user's meetings screen, its first meeting, and that meeting's detail screen. */
    private MeetingDetailActivity openFirstMeeting() {
        // Whoever is logged in opens the meetings screen; the seeded meeting is expected as its
        // only row.
        MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
        ListView list = meetings.getLocalActivityManager().getActivity("MeetingAttendListActivity").findViewById(R.id.lv_list);
        // Waits past the two rows that the header and footer alone make.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Position 1 is the first meeting after the header; its click starts the detail screen
        // built on the next line.
        list.getAdapter().getView(1, null, list).performClick();
        return Robolectric.buildActivity(MeetingDetailActivity.class, nextStarted(MeetingDetailActivity.class)).setup().get();
    }

    @Test
    public void theCreatorDeletesAMeetingFromItsDetailMenu() {
        // Starts a day ahead (86400000 ms) and nobody is signed in.
        String id = meeting(86400000, "0");
        logIn("13800000001");
        MeetingDetailActivity detail = openFirstMeeting();

        // The more button shows a popup menu; the latest popup window is where its list is found.
        detail.findViewById(R.id.ll_more).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popListView);
        // Row 1 is the delete entry, as theMeetingsMenuReadsItsEditAndDeleteOnItsRows shows.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes on the server, and the detail screen finishing marks the
        // request done.
        waitFor(detail::isFinishing);
        // The server keeps the row and flags it deleted, so the row is still found by its id.
        assertEquals(true, server.store.find("meetings", "pk_meeting", id).getBoolean("deleted"));
    }

    /**
     * At 720x1280 the meeting's creator (13800000001, Li Ming) sees its detail's menu and edits the meeting through
     * it; the member it is with (13800000002, Wang Fang) sees in its detail neither the menu nor the creator's finish
     * and summary upload.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCreatorEditsAMeetingFromItsDetailMenuWhichItsMemberDoesntSee() {
        // The same seeded meeting, a day ahead, serves both the creator's and the member's view.
        String id = meeting(86400000, "0");
        logIn("13800000001");
        MeetingDetailActivity detail = openFirstMeeting();
        // Screen.shows checks the finish button is actually on screen at this size, not just
        // present in the layout.
        assertTrue(Screen.shows(detail.findViewById(R.id.meeting_over_btn)));
        assertTrue(Screen.shows(detail.findViewById(R.id.ll_more)));
        detail.findViewById(R.id.ll_more).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popListView);
        assertTrue(Screen.shows(menu));
        menu.performItemClick(menu.getChildAt(0), 0, 0);   // 编辑
        CreateMeettingActivity edit = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.meetting_title_et)).setText("季度复盘（改）");
        // Sending from the edit screen saves the change, and its finishing marks the request done.
        edit.findViewById(R.id.send_btn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("季度复盘（改）", server.store.find("meetings", "pk_meeting", id).getString("subject"));

        // The member logs in next and opens the same meeting, the only one on his meetings screen.
        logIn("13800000002");
        MeetingDetailActivity members = openFirstMeeting();
        // Each of the three creator-only views must be off screen for the member.
        for (int creatorOnly : new int[]{R.id.ll_more, R.id.meeting_over_btn, R.id.meeting_updatesummary_btn}) {
            assertFalse(Screen.shows(members.findViewById(creatorOnly)));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMeetingsMenuReadsItsEditAndDeleteOnItsRows() {
        // One meeting is enough; only its detail menu is inspected.
        meeting(86400000, "0");
        logIn("13800000001");
        openFirstMeeting().findViewById(R.id.ll_more).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popListView);
        assertTrue(Screen.shows(menu));
        // The expected labels in row order: edit meeting, then delete meeting.
        String[] words = {"编辑会议", "删除会议"};
        for (int i = 0; i < words.length; i++) {
            // getChildAt works here because the popup's list has laid out its rows.
            TextView row = menu.getChildAt(i).findViewById(R.id.popTextView);
            assertTrue(Screen.shows(row));
            assertEquals(words[i], row.getText().toString());
            // The top-left pixel of the row's bitmap background stands for the color behind the
            // text.
            int behind = ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0);
            // Luminance runs from 0 to 1, so a gap over 0.5 demands strong contrast: white text at
            // 1 on black at 0 gives 1.
            assertTrue(Math.abs(Color.luminance(row.getCurrentTextColor()) - Color.luminance(behind)) > 0.5);   // light on dark
        }
    }

    /** Li's (13800000002) way into the meeting's chat: the meeting, its "进入会议讨论". */
    private MeetingIMActivity enterChat() {
        ACache.get(app).put("sysSocket", String.valueOf(Im.of(server).uploadPort()));   // the server dialog's upload port
        // Logging in as the member, who is a member of every meeting the meeting() helper seeds.
        logIn("13800000002");
        TextView enter = openFirstMeeting().findViewById(R.id.meeting_sign_btn);
        // The enter label appears once the detail has loaded; meetings seeded here are already
        // signed in and start within five minutes.
        waitFor(() -> "进入会议讨论".equals(enter.getText().toString()));
        enter.performClick();
        return Robolectric.buildActivity(MeetingIMActivity.class, nextStarted(MeetingIMActivity.class)).setup().get();
    }

    @Test
    public void anAttachmentDownloadedFromTheMeetingIsDeletedFromThePhone() {
        // Starts in five minutes with both members signed in, so the member can enter the chat.
        String id = meeting(5 * 60000, "1");
        // A nested server path built from the meeting id and a fresh id, ending in the file's
        // name.
        String path = "/meetingfile/" + id + "/" + server.store.nextId() + "/agenda.txt";
        server.store.add("meeting_files", new JSONObject().fluentPut("path", path)
                .fluentPut("bytes", "1. 进度".getBytes(StandardCharsets.UTF_8)));
        // Links the file to the meeting in the attach field's path,name form.
        server.store.find("meetings", "pk_meeting", id).put("attach", path + ",agenda.txt");
        // The chat's more button opens the attendees screen, whose settings row opens the
        // attachment list.
        enterChat().findViewById(R.id.ll_more).performClick();
        Robolectric.buildActivity(MeetingAttendeesActivity.class, nextStarted(MeetingAttendeesActivity.class)).setup().get()
                .findViewById(R.id.detailSettingRelative).performClick();
        ShowAttachActivity attachments = Robolectric.buildActivity(ShowAttachActivity.class,
                nextStarted(ShowAttachActivity.class)).setup().get();
        ListView rows = attachments.findViewById(R.id.attach_list);
        // Exactly one row, for the one attachment linked above.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(Screen.shows(rows));
        // One button per row toggles between download and delete depending on whether a copy is on
        // the phone.
        TextView action = rows.getChildAt(0).findViewById(R.id.attach_del_btn);
        assertEquals("下载", action.getText().toString());
        action.performClick();
        // The label turning to delete marks the download as finished.
        waitFor(() -> "删除".equals(action.getText().toString()));
        // The downloaded copy is kept under the app's file path, in MeetingAttach, under the
        // attachment's own name.
        File kept = new File(com.bramero.vwechat.Constant.filePath() + "MeetingAttach/agenda.txt");
        assertTrue(kept.exists());
        action.performClick();   // 删除: the copy on the phone goes
        // The label reads download again right after the click, and the file is already gone.
        assertEquals("下载", action.getText().toString());
        assertFalse(kept.exists());
    }

    /** "+" → 文件: the file picker, where it starts, the user's files of these names, ticked and sent. */
    private void sendFiles(MeetingIMActivity chat, String... names) throws Exception {
        // The picker's root folder is created first so the files below can be written into it.
        new File(FileSelectActivity.rootPath).mkdirs();
        for (String name : names) {
            // Each file holds its own name and a newline, which lets a test check what the server
            // received.
            Files.write(new File(FileSelectActivity.rootPath, name).toPath(), (name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Finds the function entry labelled as file in the chat's "+" panel.
        Find.function(chat, "文件").performClick();
        Intent choosing = nextStarted(FileSelectActivity.class);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, choosing).setup().get();
        ListView files = picker.findViewById(R.id.lv_file_list);
        for (String name : names) {
            // Waits until the picker lists the file, then looks its row up again outside the
            // lambda.
            waitFor(() -> Find.fileRow(files, name) >= 0);
            int at = Find.fileRow(files, name);
            // Each click ticks one file; several ticks build up the choice sent together.
            files.performItemClick(files.getAdapter().getView(at, null, files), at, at);
        }
        picker.findViewById(R.id.send_btn).performClick();
        // The picker's result goes back to the chat under the picker's own starting intent, as the
        // picker would return it.
        shadowOf(chat).receiveResult(choosing, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void aFileSentInTheMeetingsChatReachesTheMeeting() throws Exception {
        // Five minutes ahead with both signed in, as enterChat needs.
        String id = meeting(5 * 60000, "1");
        MeetingIMActivity chat = enterChat();
        sendFiles(chat, "plan.txt");

        // The meeting keeps the message, and the screen marks it sent.
        waitFor(() -> !server.store.rows("meeting_msgs").isEmpty());
        JSONObject posted = server.store.rows("meeting_msgs").get(0);
        // Meeting id, sender and message type joined into one string; a file message is stored
        // with type 6.
        assertEquals(id + " 13800000002 6", posted.getString("meetingId") + " " + posted.getString("userId") + " " + posted.getString("type"));
        // The content is a path relative to the IM server's file url; downloading it must give
        // back what sendFiles wrote.
        try (InputStream in = new URL(Im.of(server).fileUrl() + posted.getString("content")).openStream()) {
            assertArrayEquals("plan.txt\n".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
        // As with text, the screen ends with one entry marked sent.
        waitFor(() -> chat.chatEntities.size() == 1 && "200".equals(chat.chatEntities.get(0).getReserve1()));
    }

    @Test
    public void aTextThenTwoFilesInTheMeetingsChatAreEachOneMessageOfTheMeeting() throws Exception {
        String id = meeting(5 * 60000, "1");
        MeetingIMActivity chat = enterChat();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("议程");
        chat.findViewById(R.id.msg_submit).performClick();
        // Waiting for the text to be marked sent first keeps it apart from the files that follow.
        waitFor(() -> chat.chatEntities.size() == 1 && "200".equals(chat.chatEntities.get(0).getReserve1()));
        sendFiles(chat, "a.txt", "b.txt");
        // Three entries, the text and the two files, each marked sent with 200.
        waitFor(() -> chat.chatEntities.size() == 3 && chat.chatEntities.stream().allMatch(e -> "200".equals(e.getReserve1())));
        // The meeting's messages, as its other member (Zhang) gets them: the text and each file once.
        List<String> kept = new ArrayList<>();
        // File.getName of a text message's content is the text itself, and of a file's content the
        // path's last segment.
        server.store.all("meeting_msgs", "meetingId", id).forEach(m -> kept.add(new File(m.getString("content")).getName()));
        Collections.sort(kept);
        // After sorting, the ASCII names come before the Chinese text, so the expected order is
        // a.txt, b.txt, then the text.
        assertEquals("[a.txt, b.txt, 议程]", kept.toString());
    }

    @Test
    public void aPhoneMeetingFromTheMeetingsChatCallsTheNumbersPicked() {
        // Five minutes ahead and signed in, so the chat can be entered.
        meeting(5 * 60000, "1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The connectivity manager reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The phone-meeting entry in the chat's "+" panel starts the agreement screen.
        Find.function(enterChat(), "电话会议").performClick();
        // The agreement, then the phone meeting's picker with nobody picked: Li types in two numbers and confirms.
        ConfprotocolActivity agreement = Robolectric.buildActivity(ConfprotocolActivity.class,
                nextStarted(ConfprotocolActivity.class)).setup().get();
        ((CheckBox) agreement.findViewById(com.bramero.voipapp.R.id.checkBox1)).setChecked(true);
        // The box is ticked before confirming, then the number picker starts.
        agreement.findViewById(com.bramero.voipapp.R.id.pok).performClick();
        Intent selecting = nextStarted(VoipSelectActivity.class);
        // The picker opens with nobody picked in advance.
        assertNull(selecting.getStringArrayListExtra("PickedList"));
        // visible() attaches the picker's views to a window before numbers are typed.
        VoipSelectActivity select = Robolectric.buildActivity(VoipSelectActivity.class, selecting).setup().visible().get();
        for (String number : new String[]{"13800000001", "13800000003"}) {
            ((EditText) select.findViewById(R.id.PhoneNumEdittext)).setText(number);
            select.findViewById(R.id.CustomAddButton).performClick();
            // Idling applies each added number before the next one is typed.
            shadowOf(Looper.getMainLooper()).idle();
        }
        select.findViewById(R.id.commit_Btn).performClick();
        // The call screen starting marks the conference as placed.
        nextStarted(CallDailActivity.class);
        List<String> members = new ArrayList<>();
        // Every participant of the first conference the server stored, written as role:phone.
        server.store.all("omp_participants", "confId", server.store.rows("omp_conferences").get(0).getString("confId"))
                .forEach(p -> members.add(p.getString("role") + ":" + p.getString("phone")));
        // The chair is the caller, 13800000002, in the form the server stores, followed by the two
        // typed numbers in the order they were added.
        assertEquals("[chair:+8613800000002_w, attendee:13800000001, attendee:13800000003]", members.toString());
    }
}
