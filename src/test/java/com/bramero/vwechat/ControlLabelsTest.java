/*
 * Walks each job's screens under Robolectric on a 360x640 dp xhdpi configuration (720x1280 px). It
 * checks that the control a user would tap is displayed, carries the expected text or tick, and
 * does its job, judged by rows the StubServer records or by the screen that starts next. setUp
 * resets static singletons left by earlier tests and points the cached system and file URLs at
 * this test's server. mainScreen caches a login and waits for the address-book sync before most
 * flows begin. The helpers tapShown, ticked, colour and assertPassword turn the on-screen checks
 * into one-line assertions.
 */
package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.ui.call.ConfprotocolActivity;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.phonestate.PhoneAboutService;
import com.bramero.vwechat.phonestate.PhoneStateManager;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.work.TaskDetail1Activity;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.work.TaskReplyActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.meeting.MeetingDetailActivity;
import com.bramero.vwechat.ui.meeting.MeetingIMActivity;
import com.bramero.vwechat.ui.meeting.MeetingMainActivity;
import com.bramero.vwechat.ui.password.VerifyCodeActivity;
import com.bramero.vwechat.ui.theother.ChoiceThemeActivity;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.ui.theother.RevisePasswordActivity;
import com.bramero.vwechat.ui.theother.TanpingSetActivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.newVersion.MyVersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.stream.IntStream;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;

/**
 * The controls a job taps show what they are on a phone's screen (720x1280), each tapped where it shows: the
 * pickers' confirm, the get-code buttons, the phone meeting agreement's words, the task reply's send, the language's
 * tick, the customer manager's send, an announced version's update and later, the call popup's styles and their
 * tick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class ControlLabelsTest {
    // Started in setUp with argument 0 and stopped in tearDown; the flows' outcomes are read from
    // its store.
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(HttpUtil.class, "instance", null);     // it keeps the last test's Application
        // Cleared together with the other singletons and static fields below, so no earlier test's
        // instance, phone listener or popup carries into this one.
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);
        ReflectionHelpers.setStaticField(PhoneStateManager.class, "instance", null);
        PhoneAboutService.phoneListener = null;
        ReflectionHelpers.setStaticField(PhoneAboutService.PhoneListener.class, "popupView", null);    // an earlier test's card
        ACache cache = ACache.get(app);
        // Both the system URL and the file URL point at this test's server.
        cache.put("sysUrl", server.url());
        cache.put("newFileUrl", server.url());
        // Gives Robolectric's ConnectivityManager a connected Wi-Fi network, so code reading
        // getActiveNetworkInfo sees the device online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Called first, so work the test left pending still finds the login and the server.
        settle();
        new LoginSharedPre(app).removeLogin();
        server.stop();
    }

    // Starts from the home tab's send action, picks a company in the expandable list, ticks a
    // department and then a member, and confirms twice. It reaches a chat whose emoji and panel
    // buttons show and open their views.
    @Test
    public void aChatStartsFromThePickersConfirmAndShowsItsPlusAndEmoji() {
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        home.selectTab(0);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_fasong).performClick();   // send
        // Set up only so that it starts the general contact picker.
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        ContactWithGeneralActivity picker = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().visible().get();
        ExpandableListView companies = picker.findViewById(R.id.expandablelistview);
        // The company's group view is built from the adapter rather than found on screen, and only
        // an ACTION_UP at x 200, y 10 is dispatched to its allLayout.
        companies.getExpandableListAdapter().getGroupView(0, true, null, companies).findViewById(R.id.allLayout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));     // the company
        ContactsActivity tree = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class))
                .setup().visible().get();
        RecyclerView rows = tree.findViewById(R.id.member_list);
        // The department row is tapped first so that its members, 400003 among them, are expected
        // in the list.
        tap(rows, "300002");   // Research
        tap(rows, "400003");   // Zhao Lei, ticked
        // Two confirms, each checked for display and the label "Confirm" before the tap.
        tapShown(tree.findViewById(R.id.btn_confirm), "Confirm");
        tapShown(picker.findViewById(R.id.commit_Btn), "Confirm");

        Intent chatScreen = nextStarted(MsgDetailActivity.class);
        // The chat is keyed by the picked member's id, 400003, in the taskPhone extra.
        assertEquals("400003", chatScreen.getStringExtra("taskPhone"));
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, chatScreen).setup().visible().get();
        assertTrue(Screen.shows(chat.findViewById(R.id.msg_add)));
        assertTrue(Screen.shows(chat.findViewById(R.id.msg_emoji)));
        // Each button is judged by the view it reveals: the sticker layout for emoji,
        // function_layout for the panel.
        chat.findViewById(R.id.msg_emoji).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.EmViewLayout).getVisibility());   // the sticker view
        chat.findViewById(R.id.msg_add).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.function_layout).getVisibility());   // the "+" panel
    }

    // Forgot-password from the login screen: the form's three fields show with hints and the
    // repeat field masks input. Tapping get-code must make the server record an sms row for the
    // typed number.
    @Test
    public void forgotPasswordAsksForTheCodeFromItsGetCodeButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        ((EditText) login.findViewById(R.id.user_name)).setText("13800000002");
        login.findViewById(R.id.login_problem_ll).performClick();
        login.findViewById(R.id.forget_pwd_btn).performClick();
        VerifyCodeActivity forgot = Robolectric.buildActivity(VerifyCodeActivity.class, nextStarted(VerifyCodeActivity.class))
                .setup().visible().get();
        for (int field : new int[]{R.id.newpsw_et, R.id.getcode_et, R.id.querypsw_et}) {
            assertTrue(Screen.shows(forgot.findViewById(field)));
            assertFalse(TextUtils.isEmpty(((EditText) forgot.findViewById(field)).getHint()));
        }
        assertPassword(forgot.findViewById(R.id.querypsw_et));
        // Compared exactly with this screen's own label, which differs from the English one on the
        // settings password screen.
        tapShown(forgot.findViewById(R.id.getcode_tv), "获取验证码");
        waitFor(() -> server.store.find("sms", "tel", "13800000002") != null);
    }

    // Settings' password change: both password fields show with hints and masked input. The
    // get-code tap must produce an sms row for the signed-in number, after which the code field
    // and submit show.
    @Test
    public void thePasswordChangeFromSettingsAsksForTheCodeWithItsPasswordsHidden() {
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_set_relayout).performClick();
        Robolectric.buildActivity(MoreActivity.class, nextStarted(MoreActivity.class)).setup().get()
                .findViewById(R.id.more_change_password_rl).performClick();
        RevisePasswordActivity change = Robolectric.buildActivity(RevisePasswordActivity.class,
                nextStarted(RevisePasswordActivity.class)).setup().visible().get();
        for (int field : new int[]{R.id.new_pw_et, R.id.confirm_pw_et}) {
            EditText password = change.findViewById(field);
            assertTrue(Screen.shows(password));
            assertFalse(TextUtils.isEmpty(password.getHint()));
            assertPassword(password);
            // Both fields get the same value, abc12345, before the code is requested.
            password.setText("abc12345");
        }
        tapShown(change.findViewById(R.id.getcode_tv), "Get verification code");
        waitFor(() -> server.store.find("sms", "tel", "13800000001") != null);
        assertTrue(Screen.shows(change.findViewById(R.id.getcode_et)));
        assertTrue(Screen.shows(change.findViewById(R.id.submit_tv)));
    }

    // Builds a meeting on the server between 13800000001 and 13800000002, acts as the second user
    // and reaches the meeting's discussion chat. It follows the panel's conference entry through
    // the agreement: the cancel and tick labels show, the tick is taken, and OK leads to
    // VoipSelectActivity.
    @Test
    public void aPhoneMeetingFromAMeetingsChatGoesOnThroughTheAgreementsWords() {
        // Zhang's meeting with Li; Li enters its chat from his meetings (nothing in the app starts that screen).
        String id = server.store.nextId();
        // startTime lies five minutes (300000 ms) ahead, with seconds forced to 00 by the pattern;
        // e.g. 09:00:42 now gives 09:05:00.
        server.store.add("meetings", new JSONObject().fluentPut("pk_meeting", id).fluentPut("fromUserId", "13800000001")
                .fluentPut("fromUserName", "张三").fluentPut("subject", "季度复盘").fluentPut("content", "复盘")
                .fluentPut("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 300000)))
                .fluentPut("toUserId", "13800000002").fluentPut("toUserName", "李四").fluentPut("attach", "")
                .fluentPut("summary", "").fluentPut("talkStatus", "0").fluentPut("reserve3", ""));
        // Each of the two users gets a member row with ifAttend and isSignin set to "1".
        for (String tel : new String[]{"13800000001", "13800000002"}) {
            server.store.add("meeting_members", new JSONObject().fluentPut("meetingId", id).fluentPut("userId", tel)
                    .fluentPut("realName", tel).fluentPut("ifAttend", "1").fluentPut("isSignin", "1"));
        }
        // The server's IM upload port is cached under sysSocket as a string.
        ACache.get(app).put("sysSocket", String.valueOf(Im.of(server).uploadPort()));
        // Acts as 13800000002 by setting the login cache here rather than through mainScreen, so
        // no aesKey is cached.
        ACache.get(app).put("userName", "13800000002");
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000002"));
        MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
        // The attend list belongs to a child activity of MeetingMainActivity's
        // LocalActivityManager, fetched by its id.
        ListView list = meetings.getLocalActivityManager().getActivity("MeetingAttendListActivity").findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The row view at position 1 is built by getView and clicked directly, after more than two
        // rows have loaded.
        list.getAdapter().getView(1, null, list).performClick();
        TextView enter = Robolectric.buildActivity(MeetingDetailActivity.class, nextStarted(MeetingDetailActivity.class))
                .setup().get().findViewById(R.id.meeting_sign_btn);
        // The button is tapped only once its text equals the expected label.
        waitFor(() -> "进入会议讨论".equals(enter.getText().toString()));
        enter.performClick();
        MeetingIMActivity chat = Robolectric.buildActivity(MeetingIMActivity.class, nextStarted(MeetingIMActivity.class))
                .setup().visible().get();
        assertTrue(Screen.shows(chat.findViewById(R.id.msg_add)));
        View entry = Find.function(chat, "电话会议");                                   // "+", 电话会议
        assertTrue(Screen.shows(entry));
        entry.performClick();

        ConfprotocolActivity agreement = Robolectric.buildActivity(ConfprotocolActivity.class,
                nextStarted(ConfprotocolActivity.class)).setup().visible().get();
        // The agreement screen uses the voipapp module's resources, so its ids come from
        // com.bramero.voipapp.R.
        assertTrue(Screen.shows(agreement.findViewById(com.bramero.voipapp.R.id.pcancel)));
        assertEquals("取消", ((TextView) agreement.findViewById(com.bramero.voipapp.R.id.pcancel)).getText().toString());
        CheckBox agree = agreement.findViewById(com.bramero.voipapp.R.id.checkBox1);
        assertTrue(agree.getText().toString().contains("同意"));
        // Its own text is passed as the expected word, so tapShown here checks only that the box
        // is displayed.
        tapShown(agree, agree.getText().toString());
        assertTrue(agree.isChecked());
        tapShown(agreement.findViewById(com.bramero.voipapp.R.id.pok), "确定");
        // Passing the agreement must start VoipSelectActivity.
        nextStarted(VoipSelectActivity.class);
    }

    // Adds task 910001 from 400002 to 400001, opens it from the bench's Tasks list, chooses reply
    // from the detail's popup and sends. The server must then hold a receipt for 910001 with the
    // typed content.
    @Test
    public void aTaskReplyGoesFromTheButtonThatSaysSend() {
        server.store.add("tasks", new JSONObject().fluentPut("id", "910001").fluentPut("status", "0")
                .fluentPut("fromUserId", "400002").fluentPut("fromUsername", "Wang Fang").fluentPut("title", "Quarterly report")
                .fluentPut("content", "Figures").fluentPut("userGroup", "400001").fluentPut("usernameGroup", "Li Ming")
                .fluentPut("type", "0").fluentPut("createTime1", "2020-01-01 09:00"));
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        home.selectTab(2);
        View pages = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.top_app_pager);
        // A one-element array carries the cell out of the lambda, whose captured locals must be
        // effectively final.
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = Find.benchCell(pages, "Tasks")) != null);
        cell[0].performClick();
        TaskMainActivity tasks = Robolectric.buildActivity(TaskMainActivity.class, nextStarted(TaskMainActivity.class)).setup().get();
        AdapterView<?> received = tasks.getLocalActivityManager().getActivity("MyReciveTaskActivity").findViewById(R.id.my_recive_task_lv);
        int[] row = new int[1];
        waitFor(() -> (row[0] = Find.taskRow(received, "Quarterly report")) > 0);   // row 0 is the pull-to-refresh header
        // performItemClick takes the row view, its position and its id; the same index serves for
        // both position and id.
        received.performItemClick(received.getAdapter().getView(row[0], null, received), row[0], row[0]);
        Activity detail = Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup().visible().get();
        detail.findViewById(R.id.task_handle).performClick();
        // The handle button opens a PopupWindow, taken from Robolectric's record of the latest
        // one.
        View menu = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull(menu.getBackground());                                         // drawn over the detail's text
        menu.findViewById(R.id.take_photo_ll).performClick();                        // 回复
        TaskReplyActivity reply = Robolectric.buildActivity(TaskReplyActivity.class, nextStarted(TaskReplyActivity.class))
                .setup().visible().get();
        EditText content = reply.findViewById(R.id.task_reply_content_et);
        assertTrue(Screen.shows(content));
        assertFalse(TextUtils.isEmpty(content.getHint()));
        content.setText("Figures attached");
        assertEquals("取消", ((TextView) reply.findViewById(R.id.btn_edit)).getText().toString());   // it closes the screen
        // The send control is ll_deletes; it must be displayed and carry the send text.
        tapShown(reply.findViewById(R.id.ll_deletes), "发送");
        // The row is looked up twice, so the wait ends only when it exists and its content equals
        // the typed reply.
        waitFor(() -> server.store.find("taskReceipts", "sendTaskId", "910001") != null
                && "Figures attached".equals(server.store.find("taskReceipts", "sendTaskId", "910001").getString("content")));
    }

    // Settings' language screen: the saved follow-system choice is ticked and English is not;
    // tapping English moves the tick.
    @Test
    public void theChosenLanguageShowsItsTick() {
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_set_relayout).performClick();
        Robolectric.buildActivity(MoreActivity.class, nextStarted(MoreActivity.class)).setup().get()
                .findViewById(R.id.rl_language_selection).performClick();
        LanguageSelectionActivity languages = Robolectric.buildActivity(LanguageSelectionActivity.class,
                nextStarted(LanguageSelectionActivity.class)).setup().visible().get();
        assertTrue(ticked(languages.findViewById(R.id.iv_follow_system_check)));   // the saved choice
        assertFalse(ticked(languages.findViewById(R.id.iv_english_check)));
        View english = languages.findViewById(R.id.ll_english);
        assertTrue(Screen.shows(english));
        english.performClick();
        assertTrue(ticked(languages.findViewById(R.id.iv_english_check)));
        assertFalse(ticked(languages.findViewById(R.id.iv_follow_system_check)));
    }

    // Signs in and waits for the IM connection and the bench's service-number list. It then sends
    // a question from the customer manager chat on the me tab, and the server's auto reply must
    // appear as the last displayed message.
    @Test
    public void aMessageToTheCustomerManagerFromMeIsSentAndAnswered() {
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: this test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        // Each poll first runs the connection job queued so far, then asks the IM server whether
        // 400001 is online.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return Im.of(server).isOnline("400001");
        });
        home.selectTab(2);                                    // the bench keeps the preset apps, the manager among them
        // The manager's list entry, keyed service_no900002 for 400001, must exist before the me
        // tab is opened.
        waitFor(() -> MessageManager.getInstance(app).getListInfoByListId("service_no900002", "400001") != null);
        home.selectTab(3);
        View manager = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_customerManager_relayout);
        assertTrue(Screen.shows(manager));
        manager.performClick();                                                     // 客户经理
        ServiceNoIMActivity chat = Robolectric.buildActivity(ServiceNoIMActivity.class,
                nextStarted(ServiceNoIMActivity.class)).setup().visible().get();
        EditText field = chat.findViewById(R.id.msg_content);
        assertTrue(Screen.shows(field));
        String question = "Can I raise my card limit?";
        field.setText(question);
        View send = chat.findViewById(R.id.msg_submit);
        assertTrue(Screen.shows(send));
        send.performClick();
        waitFor(() -> server.store.find("serviceMessages", "sendMessage", question) != null);
        String account = server.store.find("serviceMessages", "sendMessage", question).getString("appId");
        // The expected answer comes from the server's account row that the sent message names
        // through appId.
        String answer = server.store.find("serviceAccounts", "id", account).getString("autoReply");   // what it answers
        ListView messages = chat.findViewById(R.id.im_message_list);
        // getChildAt counts only the rows laid out on screen, so the last child is the lowest
        // visible message, and it must show the answer.
        waitFor(() -> Screen.shows(messages) && answer.equals(((TextView) messages.getChildAt(messages.getChildCount() - 1)
                .findViewById(R.id.tv_content)).getText().toString()));
        assertTrue(Screen.shows(messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.tv_content)));
    }

    // Announces version code 2 on the server and starts from the guide as a returning user. The
    // version dialog must appear over the login screen with update and later buttons, and later
    // must close it.
    @Test
    public void anAnnouncedVersionsDialogShowsUpdateAndLaterAndLaterClosesIt() {
        server.store.add("appVersions", new JSONObject().fluentPut("ver", "2.0.0").fluentPut("versionCode", 2)
                .fluentPut("apkName", "vwechat-2.0.0.apk").fluentPut("descs", "新功能").fluentPut("enforce", "0"));
        ACache.get(app).put("firstInstall", "false");                             // agreed on an earlier start
        // commit writes the value before returning, so isFirst already reads "1" when
        // GuideActivity starts.
        app.getSharedPreferences("first", 0).edit().putString("isFirst", "1").commit();
        // Each screen is built from the intent the previous one started: guide, then cutscenes,
        // then login.
        Robolectric.buildActivity(GuideActivity.class).setup();
        Robolectric.buildActivity(EnterpriseCutscenesActivity.class, nextStarted(EnterpriseCutscenesActivity.class)).setup();
        Robolectric.buildActivity(LoginActivity.class, nextStarted(LoginActivity.class)).setup().visible();
        // Only a MyVersionDialog that is showing ends the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyVersionDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(Screen.shows(update.findViewById(R.id.ll_button_ok)));
        assertEquals("立即更新", ((TextView) update.findViewById(R.id.soft_update_updatebtn)).getText().toString());
        assertTrue(Screen.shows(update.findViewById(R.id.ll_button_cancel)));
        assertEquals("以后再说", ((TextView) update.findViewById(R.id.soft_update_later)).getText().toString());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);   // what the user allows
        update.findViewById(R.id.ll_button_cancel).performClick();
        assertFalse(update.isShowing());
    }

    // Turns the call popup on, swipes the style pager to its second page and submits. On
    // reopening, page 1 keeps its tick, the three pages differ in colour, and an incoming call's
    // card (the last window added) has the chosen colour.
    @Test
    public void aSecondCallPopupStyleIsSwipedToChosenAndKept() {
        HomeTabHostAcitivity home = mainScreen("13800000001", "400001");
        home.selectTab(3);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_set_relayout).performClick();
        Robolectric.buildActivity(MoreActivity.class, nextStarted(MoreActivity.class)).setup().get()
                .findViewById(R.id.more_tanping_set).performClick();
        TanpingSetActivity setting = Robolectric.buildActivity(TanpingSetActivity.class,
                nextStarted(TanpingSetActivity.class)).setup().get();
        // Overlay permission is granted before the box is ticked, so the tick happens with the
        // permission already in place.
        ShadowSettings.setCanDrawOverlays(true);
        setting.findViewById(R.id.checkBox1).performClick();                    // the call popup on
        View change = setting.findViewById(R.id.more_change_tanping_rl);
        change.performClick();
        ChoiceThemeActivity styles = Robolectric.buildActivity(ChoiceThemeActivity.class,
                nextStarted(ChoiceThemeActivity.class)).setup().visible().get();
        ViewPager pager = styles.findViewById(R.id.id_viewPager);
        assertTrue(Screen.shows(pager) && ticked(styles.findViewById(R.id.skin_select)));   // the first style, none chosen yet
        // Four events 20 ms apart, DOWN, two MOVEs and UP, with x falling by a quarter of the
        // width each time. On a 720 px wide pager x goes 700, 520, 340, 160, a 540 px swipe to the
        // left.
        for (int i = 0, x = pager.getWidth() - 20; i < 4; i++, x -= pager.getWidth() / 4) {   // swiped to the left
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, pager.getHeight() / 2, 0));
        }
        // The swipe moves exactly one page; that page is displayed but not yet chosen, so its tick
        // is hidden.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(Screen.shows(styles.findViewById(R.id.skin_select)));
        tapShown(styles.findViewById(R.id.btn_submit), "Submit");
        // Reopening the style screen shows what the submit kept.
        change.performClick();
        ChoiceThemeActivity again = Robolectric.buildActivity(ChoiceThemeActivity.class,
                nextStarted(ChoiceThemeActivity.class)).setup().visible().get();
        ViewPager kept = again.findViewById(R.id.id_viewPager);
        assertEquals(1, kept.getCurrentItem());
        assertTrue(ticked(again.findViewById(R.id.skin_select)));
        // At page 1, ViewPager's default offscreen limit of one keeps pages 0 to 2 attached, so
        // children 0 to 2 exist, and each must have a different card colour.
        assertEquals(3, IntStream.range(0, 3).map(i -> colour(kept.getChildAt(i))).distinct().count());   // each its look
        // The chosen colour is taken from the displayed child rather than by index, since child
        // order need not follow page order.
        int chosen = colour(IntStream.range(0, 3).mapToObj(kept::getChildAt).filter(Screen::shows).findFirst().get());
        // Sets Robolectric's TelephonyManager to ringing from 13800000002 and sends the matching
        // broadcast, as an incoming call would.
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002"));
        settle();                                                               // Wang calls: his card, the last window
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The card is the last view in the list held by Robolectric's window manager, that is, the
        // last window added.
        assertEquals(chosen, colour(windows.getViews().get(windows.getViews().size() - 1)));
    }

    /** Whether the tick shows on the phone's screen: its view there, drawing a picture in its state. */
    private static boolean ticked(ImageView tick) {
        // A StateListDrawable's getCurrent is null when no item matches the view's state; e.g. a
        // selector holding only a checked picture gives null while unchecked, so the tick counts
        // only when something is drawn.
        return Screen.shows(tick) && tick.getDrawable() != null && tick.getDrawable().getCurrent() != null;
    }

    /** The colour of the call card in that view (0: none). */
    private static int colour(View view) {
        // The card colour is the background of concat_name's parent; a background that is not a
        // colour reads 0, and so would a transparent ColorDrawable.
        Drawable card = ((View) view.findViewById(R.id.concat_name).getParent()).getBackground();
        return card instanceof ColorDrawable ? ((ColorDrawable) card).getColor() : 0;
    }

    /** Taps the control once it shows on the phone's screen, saying that word. */
    private static void tapShown(View control, String word) {
        // Casts the control to TextView, so it must be one (Button and CheckBox are); performClick
        // bypasses touch handling.
        assertTrue(Screen.shows(control));
        assertEquals(word, ((TextView) control).getText().toString());
        control.performClick();
    }

    private static void assertPassword(View field) {
        // Masks the variation bits: a text-class password field is 0x81 and gives 0x80, which
        // passes, while a visible-password field's 0x91 gives 0x90 and fails.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) field).getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    /** The main screen after a login (what AutoLoginPresenter keeps), once the address book is on the device. */
    private HomeTabHostAcitivity mainScreen(String tel, String memberId) {
        // Caches what a login leaves for tel, including an AES key issued for the userId in the
        // server's users row; a tel absent from that table fails with a NullPointerException on
        // getString.
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", tel);
        cache.put("userName", tel);
        cache.put("MEMBERID", memberId);
        cache.put("ENTERPRISE_INFO", "200001");
        cache.put("aesKey", server.gateway.issueAesKey(tel, server.store.find("users", "telNum", tel).getString("userId")));
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, tel));
        // Building the main screen starts the address-book sync; the wait ends when
        // update_checkAddress reads "true".
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        waitFor(() -> "true".equals(ACache.get(app).getAsString("update_checkAddress")));
        return home;
    }

    /** Taps the picker's row of the department or member (as laid out on the screen). */
    private static void tap(RecyclerView rows, String id) {
        // Waits for the row, then looks it up again to tap it, because the lambda only reports
        // whether the row exists.
        waitFor(() -> Find.contactRow(rows, id) != null);
        Find.contactRow(rows, id).performClick();
    }
}
