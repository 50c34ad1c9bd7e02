/*
 * Drives the app's chat screens under Robolectric against a StubServer started for each test,
 * while one or two more members connect over plain sockets and speak the IM protocol as
 * length-delimited protobuf packets. A typical test logs the app in with connectApp, opens the tab
 * host with home, then builds each next screen from the intent the previous one started, and
 * checks what a socket Client receives or what the screens show. The Client reads packets on a
 * daemon thread into a queue and acknowledges every pushed request; its next() filters that queue
 * by head and kind while idling the main looper. start() and stop() reset process-wide singletons
 * and caches so one test's screens, jobs and server don't leak into the next. The class's own
 * waitFor runs queued connection jobs between polls.
 */
package com.bramero.vwechat.ui.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.Await.nextStarted;
import static host.Await.settle;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.AccessNetworkConstants;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.ui.im.mypwd.GesturesInActivity;
import com.bramero.vwechat.ui.im.mypwd.LocusPassCustom;
import com.bramero.vwechat.ui.im.mypwd.SetPwdActivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.emview.view.impl.EmotionAdapter;
import com.bramero.vwechat.chatgroup.chatdetial.view.GroupChatDetailActivity;
import com.bramero.vwechat.chatgroup.rename.view.GroupRenameActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.ui.im.config.MsgConfigActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.VWTProtocol.Packet;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.OfflineMsgService;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.announcement.AnnounceInfoVo;
import com.bramero.vwechat.ui.im.announcement.AnnouncementListActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.message.MessageRelatedActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.operate.IMFilePreviewActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.google.protobuf.ByteString;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import host.Await;
import host.Find;
import host.Pictures;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;
import stubserver.im.ServiceAccounts;

/**
 * The chat part's jobs against the server stand-in: the app is Li (13800000001, member 400001); Wang
 * (13800000002, member 400002) is a socket client of the test's speaking the IM protocol to the same server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VWeChatApplication.class, shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class ChatJobsTest {
    // Member ids as the server's store and the packets carry them. Group member lists are compared
    // as these ids joined by commas in order, e.g. LI + "," + WANG gives "400001,400002".
    private static final String LI = "400001";
    private static final String WANG = "400002";
    private static final String ZHANG = "400003";

    // Replaced in every start() by a server started with port 0 and stopped in stop(). Helpers
    // reach its IM side through Im.of(server), and its HTTP side through server.url().
    private StubServer server;
    // The groups screen built last, either by makeGroup or by a test directly. openGroupChat and
    // the member-count test read its list, so one of those must run before them in the same test.
    private MyGroupActivity groups;
    private Application app;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // Any value in the CHAT_LOG environment variable sends Robolectric's log to standard out
        // for reading a run; without it the log stays quiet.
        if (System.getenv("CHAT_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // A new server per test, so data added to server.store by one test is never seen by
        // another.
        server = StubServer.start(0);
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: each test has its own
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static, so it is read by reflection. Clearing the map makes the
        // next enqueue of each job class build its enqueuer against this test's application
        // instead of an earlier one.
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Everything the app reads from ACache at login is written here, before connectApp or any
        // activity runs, so the first read already sees this test's server address and the
        // logged-in member.
        ACache cache = ACache.get(app);
        // The HTTP base address changes with each server start, so it cannot be set once for the
        // whole class.
        cache.put("sysUrl", server.url());
        cache.put("sysSocket", String.valueOf(Im.of(server).uploadPort()));   // the same dialog's upload port
        cache.put("userName", "13800000001");                  // as the login leaves it
        cache.put("CURRENT_USER", "13800000001");
        // Must equal LI: the assertions compare "from", "roleId" and member lists against that
        // constant.
        cache.put("MEMBERID", LI);
        cache.put("ENTERPRISE_INFO", "200001");
        // Marks the app as logged in; stop() undoes this with removeLogin.
        new LoginSharedPre(app).saveLoginState();
        // Granted up front so the picture, camera and voice paths never stop at a permission
        // prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,            // what the user allows
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);                       // the phone's storage
        // Registers the external storage root with 100000 blocks, 50000 of them free and
        // available, so it reports room instead of none.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void stop() throws Exception {
        // Runs first, while the server is still up, so work the app still has pending meets a live
        // server rather than a closed one.
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the connection isn't made again
        server.stop();
        // Waits until no thread named netty_server remains, so the next test's server does not
        // start beside one still shutting down.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    @Test
    public void wangsMessageShowsUnreadInTheListAndLisAnswerReachesHim() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // Sent before home() opens, so the list must pick up a message that arrived while the chat
        // tab was not yet shown.
        wang.send(text(WANG, LI, "Hello Li"));

        HomeTabHostAcitivity home = home();
        // The tab host keeps its tabs as child activities; tab 0 gives the message list, which the
        // assertion checks.
        Activity list = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(list instanceof MsgListActivity);
        ListView rows = list.findViewById(R.id.lv_list);
        // The row may be drawn before its unread count is filled in, so both are awaited together.
        // The row is looked up afresh on every poll instead of being kept.
        waitFor(() -> Find.conversation(rows, "Wang Fang") != null
                && "1".equals(text(Find.conversation(rows, "Wang Fang"), R.id.im_main_unread)));
        assertEquals("Hello Li", text(Find.conversation(rows, "Wang Fang"), R.id.im_main_content));

        Find.conversation(rows, "Wang Fang").performClick();
        // nextStarted yields the intent the row's click started; building from it gives the chat
        // the extras the list put in.
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class))
                .setup().get();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Hello Wang");
        chat.findViewById(R.id.msg_submit).performClick();
        // Blocks until a pushed ImMessage reaches the client, for at most the 20 seconds next()
        // allows.
        VWTProtocol.ImMessage got = wang.message();
        assertEquals(LI, got.getFrom());
        assertEquals("Hello Wang", got.getContent());

        // Opens the picker dialog directly; its item at position 1 is then chosen.
        chat.showCameraPicker();                                     // the grid's "picture" entry
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // from the album
        File picture = Pictures.png(app, "cat.png");
        // Answers the album intent the chat started with RESULT_OK and the file's URI, as a
        // gallery app would.
        Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        got = wang.message();
        // The same type value image() sets for Wang's pictures, so both directions agree on it.
        assertEquals(2, got.getType());
        // The upload is checked end to end: the file address in the message is fetched from the
        // server and compared byte for byte with the file on the phone.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fetch(got.getFileAddr()));

        wang.send(image(WANG, LI, Files.readAllBytes(picture.toPath())));
        // chatShows counts incoming messages only, so the picture the app itself just sent cannot
        // satisfy this wait.
        waitFor(() -> chatShows(chat, "2"));
    }

    @Test
    public void liMakesAGroupWithWangAndZhangAndTheyTalkInIt() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // Returns the MyGroup push Wang got, whose group id the rest of the test checks against.
        VWTProtocol.MyGroup made = makeGroup(wang, "Project");

        MsgDetailActivity chat = openGroupChat();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Hi all");
        chat.findViewById(R.id.msg_submit).performClick();
        VWTProtocol.ImMessage got = wang.message();
        // The group target type, the same value the test sets on Wang's reply below.
        assertEquals(3, got.getTargetType());
        // For a group message the group id travels in the task id field, not in the To field.
        assertEquals(made.getGroupId(), got.getTaskId());
        assertEquals("Hi all", got.getContent());

        // Rebuilds the one-to-one text() message with the group id as text in To and the target
        // type changed to 3.
        wang.send(text(WANG, String.valueOf(made.getGroupId()), "Hello team").toBuilder().setTargetType(3).build());
        waitFor(() -> chatShows(chat, "1"));
    }

    @Test
    public void liRenamesTheGroupInItsChatSettingsAndWangIsTold() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        VWTProtocol.MyGroup made = makeGroup(wang, "Project");
        MsgDetailActivity chat = openGroupChat();

        chat.findViewById(R.id.ll_more).performClick();                               // the chat's settings
        GroupChatDetailActivity settings = Robolectric.buildActivity(GroupChatDetailActivity.class,
                nextStarted(GroupChatDetailActivity.class)).setup().get();
        settings.findViewById(R.id.group_name_lable).performClick();
        // Kept, because the rename screen's result is later handed back under this same intent.
        Intent renaming = nextStarted(GroupRenameActivity.class);
        GroupRenameActivity rename = Robolectric.buildActivity(GroupRenameActivity.class, renaming).setup().get();
        assertEquals("Project", ((EditText) rename.findViewById(R.id.groupNameEditText)).getText().toString());
        ((EditText) rename.findViewById(R.id.groupNameEditText)).setText("Launch");
        rename.findViewById(R.id.ok).performClick();

        VWTProtocol.MyGroup told;
        // Wang may be told of other group changes first, so pushes are read until one of type 2
        // arrives.
        do {                                                                           // the change of name (type 2)
            told = VWTProtocol.MyGroup.parseFrom(wang.next(Packet.Head.MyGroup, Packet.MessageType.REQUEST).getBody());
        } while (told.getType() != 2);
        assertEquals(made.getGroupId(), told.getGroupId());
        assertEquals("Launch", told.getGroupName());
        waitFor(rename::isFinishing);
        // The result intent the rename screen set is delivered to the settings screen by hand,
        // against the intent that started it.
        Shadows.shadowOf(settings).receiveResult(renaming, Activity.RESULT_OK, Shadows.shadowOf(rename).getResultIntent());
        // The settings screen's title changes only after the result above arrives.
        waitFor(() -> "Launch".equals(((TextView) settings.findViewById(R.id.group_name)).getText().toString()));
    }

    @Test
    public void aMessageSentWhileLiIsOfflineArrivesAtHisNextLogin() throws Exception {
        // Wang logs in and sends while the app has no connection, so the message waits on the
        // server.
        Client wang = new Client("13800000002", WANG);
        wang.send(text(WANG, LI, "Are you there?"));

        connectApp();
        // The server's batch lands in the application's offline list first; the job below takes it
        // from there.
        waitFor(() -> !VWeChatApplication.getInstance().allOfflineMsg.isEmpty());   // the batch the server sends at login
        // Run by hand: the job the app queued for offline messages is not run by the system in the
        // test.
        runJob(OfflineMsgService.class);
        HomeTabHostAcitivity home = home();
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        waitFor(() -> Find.conversation(rows, "Wang Fang") != null
                && "Are you there?".equals(text(Find.conversation(rows, "Wang Fang"), R.id.im_main_content)));
        // One message held offline gives an unread count of 1.
        assertEquals("1", text(Find.conversation(rows, "Wang Fang"), R.id.im_main_unread));
    }

    @Test
    public void announcementsListFromTheServerAndReadingOneCountsTheReader() throws Exception {
        connectApp();
        HomeTabHostAcitivity home = home();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.meeting).performClick();   // top label
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class,
                nextStarted(AnnouncementListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.announcementListView);
        // Waits for more than two entries, so the list holds at least one real row between header
        // and footer.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);   // header, 2 rows, footer
        // Position 0 is the header, so position 1 is the first announcement.
        assertEquals("Holiday", ((AnnounceInfoVo) rows.getAdapter().getItem(1)).getAnnounceTitle());

        // Clicks position 2, the second announcement; the intent it starts must carry that row's
        // id.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Intent page = nextStarted(BulletinDetailBrowserActivity.class);
        assertEquals("700001", page.getStringExtra("id"));
        BulletinDetailBrowserActivity detail = Robolectric.buildActivity(BulletinDetailBrowserActivity.class, page)
                .setup().get();
        // The shadow records the URL the page was told to load, which is fetched below over a real
        // connection.
        ShadowWebView web = Shadows.shadowOf(detail.webView);
        String url = web.getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {                          // what the WebView loads
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("We move to the new building"));
        }
        // Checked only after the page address was fetched, so opening the page is what records LI
        // as a reader.
        assertEquals(LI, server.store.find("announcements", "id", "700001").getString("readers"));
        // Called by hand so the page's finished callback, and whatever it sets up, runs as after a
        // real load.
        web.getWebViewClient().onPageFinished(detail.webView, url);
        Object record = web.getJavascriptInterface("recordlistener");                // what the page's script reads
        // The interface is found by name and its method called by reflection, since the test knows
        // neither its class nor its access.
        Method getRecord = record.getClass().getMethod("getRecord");
        getRecord.setAccessible(true);
        waitFor(() -> {
            try {
                // The expected text ends in 1, for LI as the only reader.
                return "阅读人数 1".equals(getRecord.invoke(record));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void clearingAnAnnouncementSearchReadOnToItsSecondPageListsTheNewestAnnouncementsOnce() throws Exception {
        for (int i = 1; i <= 25; i++) {                     // 20 notices, then 5 newer memos
            // i from 1 to 20 gives "Notice 01" to "Notice 20", and 21 to 25 give "Memo 01" to
            // "Memo 05". The send date is day i of the month, so "Memo 05" is newest and "Notice
            // 01" oldest.
            String title = i <= 20 ? String.format("Notice %02d", i) : String.format("Memo %02d", i - 20);
            // Ids run from 700101 for i = 1 to 700125 for i = 25, none clashing with 700001 that
            // the earlier test reads.
            server.store.add("announcements", new JSONObject().fluentPut("id", String.valueOf(700100 + i)).fluentPut("version", "1")
                    .fluentPut("corpId", "200001").fluentPut("announceTitle", title).fluentPut("announceContent", title)
                    .fluentPut("announceCover", "").fluentPut("hasAnnex", "false").fluentPut("isTop", "0")
                    .fluentPut("sendTime", String.format("2024-04-%02d 09:00:00", i)).fluentPut("readers", "")
                    .fluentPut("html", "<html><body><h1>" + title + "</h1></body></html>"));
        }
        connectApp();
        HomeTabHostAcitivity home = home();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.meeting).performClick();   // top label
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class,
                nextStarted(AnnouncementListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.announcementListView);
        // Newest first: "Memo 05" right after the header shows the unfiltered first page has
        // loaded.
        waitFor(() -> rows.getAdapter() != null && "Memo 05".equals(title(rows, 1)));
        EditText search = list.findViewById(R.id.common_search_input);
        search.setText("Notice");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Twelve entries are the header, ten notices from "Notice 20" down to "Notice 11", and the
        // footer, so a page holds ten announcements.
        waitFor(() -> "Notice 20".equals(title(rows, 1)) && rows.getAdapter().getCount() == 12);   // header, 10, footer
        // A 720 by 20000 pixel layout leaves room for every row, so the footer counts as reached
        // when the scroll state settles.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),       // read on to the footer
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 20000);
        // Called directly as the scrolling stopping at rest; with the footer laid out this asks
        // for the next page of the search.
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 22 entries are header, twenty notices and footer; positions 1 to 20 hold "Notice 20"
        // down to "Notice 01", so position 20 is the oldest.
        waitFor(() -> rows.getAdapter().getCount() == 22 && "Notice 01".equals(title(rows, 20)));

        list.findViewById(R.id.common_search_cancel).performClick();
        waitFor(() -> "Memo 05".equals(title(rows, 1)));
        // Cancelling the search returns to the unfiltered first page: header, ten rows and footer,
        // 12 in all, with no second page added to it.
        assertEquals(12, rows.getAdapter().getCount());
        // Positions 1 to 5 hold "Memo 05" to "Memo 01" and positions 6 to 10 hold "Notice 20" to
        // "Notice 16", so position 10 is "Notice 16".
        assertEquals("Notice 16", title(rows, 10));
    }

    private static String title(ListView rows, int position) {
        // Positions past the end give null instead of an exception, so callers can poll before the
        // list has grown.
        Object row = position < rows.getAdapter().getCount() ? rows.getAdapter().getItem(position) : null;
        // The header and footer are not AnnounceInfoVo, so they too give null.
        return row instanceof AnnounceInfoVo ? ((AnnounceInfoVo) row).getAnnounceTitle() : null;
    }

    @Test
    public void theChatSettingsClearTheHistoryAndPinTheChat() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // The tab host is opened for its login-time work only; the activity itself is not used.
        home();
        MsgDetailActivity chat = chatWith(WANG);
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Soon gone");
        chat.findViewById(R.id.msg_submit).performClick();
        assertEquals("Soon gone", wang.message().getContent());
        // The chat starts empty for this new test, so the sent text is its only entity.
        assertEquals(1, chat.chatEntities.size());

        chat.findViewById(R.id.ll_more).performClick();
        MsgConfigActivity settings = Robolectric.buildActivity(MsgConfigActivity.class,
                nextStarted(MsgConfigActivity.class)).setup().get();
        settings.findViewById(R.id.topChatImg).performClick();
        // The pin switch shows its state only through its background drawable, which must come
        // from the "on" resource after the tap.
        assertEquals(R.drawable.on, Shadows.shadowOf(settings.findViewById(R.id.topChatImg).getBackground())
                .getCreatedFromResId());
        settings.findViewById(R.id.clearChatItemRelative).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing runs from the settings screen, yet the still open chat must drop its entities
        // as well.
        waitFor(() -> chat.chatEntities.isEmpty());

        MsgDetailActivity again = chatWith(WANG);                              // nothing comes back from the phone
        // A fresh chat screen loads its history anew, so an empty list shows that nothing was kept
        // on the phone.
        assertTrue(again.chatEntities.isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liSendsAStickerFromAPackHeDownloads() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);
        chat.findViewById(R.id.msg_emoji).performClick();                      // the sticker view
        // Both the page list and the tab list are found inside the sticker layout, not the chat's
        // root.
        RecyclerView pages = chat.findViewById(R.id.EmViewLayout).findViewById(R.id.recyclerview);
        waitFor(() -> page(pages, "800001") >= 0);                               // the packs (2401)
        GridView preset = shown(pages, "pre").findViewById(R.id.grid_photo);    // the preset stickers, first
        assertTrue(Screen.shows(preset) && Screen.shows(preset.getChildAt(20).findViewById(R.id.grid_view)));   // 20 and delete

        RecyclerView tabs = chat.findViewById(R.id.EmViewLayout).findViewById(R.id.tab_recyclerview);
        // Called to lay the tab strip out so the holder lookup below finds bound rows; its result
        // is not checked.
        Screen.shows(tabs);
        // tab() gives the adapter position of the pack, and the click target is the tab layout
        // inside that row.
        View tab = tabs.findViewHolderForAdapterPosition(tab(tabs, "800001")).itemView.findViewById(R.id.tablayout);
        assertTrue(Screen.shows(tab));
        tab.performClick();                                                      // the pack's tab: its page
        // A pack that is not downloaded yet shows its empty layout, which is tapped to download
        // it.
        View download = shown(pages, "800001").findViewById(R.id.emptylayout);
        assertTrue(Screen.shows(download));
        download.performClick();                                                 // the pack (2402 and its zip)
        // The grid shows only once the pack has downloaded, so this wait covers both the request
        // and the zip.
        waitFor(() -> Screen.shows(shown(pages, "800001").findViewById(R.id.grid_photo)));

        GridView grid = shown(pages, "800001").findViewById(R.id.grid_photo);
        // The first cell of the downloaded pack is the sticker sent.
        View sticker = grid.getChildAt(0).findViewById(R.id.grid_view);
        assertTrue(Screen.shows(sticker));
        sticker.performClick();
        VWTProtocol.ImMessage got = wang.message();
        assertEquals("[Cat smiles]", got.getContent());
        // The pack id comes first, matching the 800001 used for its page and tab.
        assertEquals("800001,810001", got.getEmoticon());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theMessagesTabsSearchFindsWangsConversationAndOpensMyGroups() throws Exception {
        connectApp();
        // The two clients are not kept: each only sends its one message.
        new Client("13800000002", WANG).send(text(WANG, LI, "Lunch?"));
        new Client("13800000003", ZHANG).send(text(ZHANG, LI, "Meeting at 3"));
        HomeTabHostAcitivity home = home();
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        ListView rows = tab.findViewById(R.id.lv_list);
        waitFor(() -> Find.conversation(rows, "Wang Fang") != null && Find.conversation(rows, "Zhao Lei") != null);

        tab.findViewById(R.id.ll_topsearch).performClick();                    // 搜索
        EditText keyword = tab.findViewById(R.id.common_search_input);
        assertTrue(Screen.shows(keyword));
        // Typing alone filters the rows; no search action is sent.
        keyword.setText("Wang");
        waitFor(() -> Find.conversation(rows, "Zhao Lei") == null);
        assertNotNull(Find.conversation(rows, "Wang Fang"));
        assertTrue(Screen.shows(rows));

        View myGroups = tab.findViewById(R.id.ll_my_grp);                      // the top label's "My grp"
        assertTrue(Screen.shows(myGroups));
        myGroups.performClick();
        // nextStarted fails unless the groups screen was started.
        nextStarted(MyGroupActivity.class);
    }

    @Test
    public void liSetsAGesturePatternAndItUnlocksTheAppWhenHeComesBack() throws Exception {
        GesturesSetActivity security = Robolectric.buildActivity(GesturesSetActivity.class).setup().get();
        security.findViewById(R.id.checkBox1).performClick();                    // turn the gesture lock on
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, nextStarted(SetPwdActivity.class))
                .setup().get();
        LocusPassCustom pad = set.findViewById(R.id.mLocusPassWordView);
        // Points 0, 1, 2 run along the top row, then 5 and 8 down the right column.
        draw(pad, 0, 1, 2, 5, 8);
        set.findViewById(R.id.btn_function2).performClick();                    // next
        // The same five points again, which the set screen takes as the confirmation.
        draw(pad, 0, 1, 2, 5, 8);
        set.findViewById(R.id.btn_function2).performClick();                    // confirm
        assertTrue(set.isFinishing());
        waitFor(() -> ((CheckBox) security.findViewById(R.id.checkBox1)).isChecked());

        // Li leaves the app and comes back more than five minutes later: the next screen that shows locks it
        ACache.get(app).put("GO_BACK_TIME", String.valueOf(System.currentTimeMillis() - 6 * 60 * 1000));
        // This built screen is only the next one to show; the lock it starts is read from the next
        // started intent.
        Robolectric.buildActivity(GesturesSetActivity.class).setup();
        GesturesInActivity lock = Robolectric.buildActivity(GesturesInActivity.class,
                nextStarted(GesturesInActivity.class)).setup().get();
        LocusPassCustom unlock = lock.findViewById(R.id.mLocusPassWordView);
        // A pattern of three points down the left column, which differs from the one set.
        draw(unlock, 0, 3, 6);
        assertFalse(lock.isFinishing());
        // One wrong try leaves the count that the string resource formats with 4, and the lock
        // stays open on screen.
        assertEquals(lock.getString(R.string.password_error_attempts_remaining, 4),
                ((TextView) lock.findViewById(R.id.tv_desinfo)).getText().toString());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the red path clears
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theGestureScreenLeftListensToThePasswordScreensNoMore() throws Exception {
        org.robolectric.android.controller.ActivityController<GesturesSetActivity> security =
                Robolectric.buildActivity(GesturesSetActivity.class).setup();
        // Back is pressed before the screen is torn down, so both paths run before the receiver
        // check.
        security.get().findViewById(R.id.more_back_btn).performClick();
        security.pause().stop().destroy();
        // Once destroyed, no receiver for the action named after the class may remain registered
        // with the application.
        assertTrue(Shadows.shadowOf(app).getReceiversForIntent(new Intent(GesturesSetActivity.class.getName())).isEmpty());
    }

    @Test
    public void nextOnANewGroupsNameOpensOneMemberPicker() throws Exception {
        Robolectric.buildActivity(MyGroupActivity.class).setup().get().findViewById(R.id.toolbar_right).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                nextStarted(CreateGroupActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("Project");
        create.findViewById(R.id.next_step).performClick();
        nextStarted(ContactWithGeneralActivity.class);
        // After the picker, nothing else was started, so a double tap or a second path would show
        // up here.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());     // no second picker
    }

    @Test
    public void liScansTheQrCodeOfWangsGroupAndJoinsIt() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // A group owned by WANG with ZHANG as member; LI joins only through the code.
        JSONObject group = Im.of(server).createGroup("task", "Wang's team", WANG, Arrays.asList(ZHANG));
        group.put("token", "k3y");                                             // what Wang's group QR screen got (RequestAction 9)
        // The code's last segment is the Base64 of "<groupId>/k3y"; for a group id of 5 it encodes
        // the text "5/k3y".
        String code = "http://qr.example/v/g/" + Base64.getEncoder().encodeToString(
                (group.getString("groupId") + "/k3y").getBytes(StandardCharsets.UTF_8));

        HomeTabHostAcitivity home = home();
        // Tab 2 holds the work bench with the scan icon.
        home.selectTab(2);                                                      // the work bench's scan icon
        Activity bench = home.getLocalActivityManager().getCurrentActivity();
        bench.findViewById(R.id.ll_titlebar_ricon1).performClick();
        Intent scan = nextStarted(CaptureActivity.class);
        // The scanner is not run; its result comes back under the "result" extra as it would after
        // a scan.
        Shadows.shadowOf(bench).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));

        // groupMembers is a comma-separated list of ids, so the wait splits it and looks for LI.
        waitFor(() -> Arrays.asList(group.getString("groupMembers").split(",")).contains(LI));
        // WANG, as a member, is pushed the group's new member list.
        VWTProtocol.TaskGroup told = VWTProtocol.TaskGroup.parseFrom(wang.next(Packet.Head.TaskGroup, Packet.MessageType.REQUEST).getBody());
        assertTrue(told.getTaskMembers().contains(LI));
        Intent chat = nextStarted(MsgDetailActivity.class);                     // the group's chat opens
        // The group chat opens on the scanned group: its id travels in the "taskId" extra.
        assertEquals(group.getString("groupId"), chat.getStringExtra("taskId"));
    }

    @Test
    public void wangsPictureOpensInTheViewerAndHisFileDownloadsFromTheChat() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);

        // Sent after the chat is open, so the picture must reach a screen already showing.
        wang.send(image(WANG, LI, Files.readAllBytes(Pictures.png(app, "cat.png").toPath())));
        waitFor(() -> chatShows(chat, "2"));
        row(chat, "2").findViewById(R.id.ll_content).performClick();
        IMShowImageActivity viewer = Robolectric.buildActivity(IMShowImageActivity.class,
                nextStarted(IMShowImageActivity.class)).setup().get();
        // One picture in the chat gives the viewer one page.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpagerLayout)).getAdapter().getCount());

        byte[] report = "Quarterly numbers: up.\n".getBytes(StandardCharsets.UTF_8);
        String id = UUID.randomUUID().toString();
        // Type 6 with the file's name and its length as capacity; the bytes go along as the
        // packet's file data through send(message, file).
        wang.send(VWTProtocol.ImMessage.newBuilder().setRequestId(id).setMsgUUID(id).setFrom(WANG).setTo(LI).setType(6)
                .setTargetType(1).setFileOriginalName("report.txt").setCapacity(String.valueOf(report.length))
                .setTime(System.currentTimeMillis()).build(), report);
        waitFor(() -> chatShows(chat, "6"));
        row(chat, "6").findViewById(R.id.ll_file).performClick();
        IMFilePreviewActivity preview = Robolectric.buildActivity(IMFilePreviewActivity.class,
                nextStarted(IMFilePreviewActivity.class)).setup().get();
        assertEquals("report.txt", ((TextView) preview.findViewById(R.id.tv_file_name)).getText().toString());
        preview.findViewById(R.id.btn_operate).performClick();                  // download the original
        // The file is saved under its original name in the download folder below the app's file
        // path.
        File saved = new File(Constant.filePath() + "fileDownload/", "report.txt");
        // The file is watched until it reaches the 23 bytes of the report, and only then compared.
        waitFor(() -> saved.length() == report.length);
        assertArrayEquals(report, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aServiceAccountsMessageOpensItsChatWhereLiWritesToItAndItAnswers() throws Exception {
        connectApp();
        HomeTabHostAcitivity home = home();
        ServiceAccounts.publish(server, "900001", LI, "Welcome to Company News");
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        // the row is written before its first message, whose text it then takes
        View[] shown = new View[1];
        // A one-element array keeps the row found, because a lambda cannot assign a local
        // variable.
        waitFor(() -> (shown[0] = Find.conversation(rows, "Company News")) != null
                && "Welcome to Company News".equals(text(shown[0], R.id.im_main_content)));
        View row = shown[0];

        row.performClick();
        ServiceNoIMActivity account = Robolectric.buildActivity(ServiceNoIMActivity.class,
                nextStarted(ServiceNoIMActivity.class)).setup().get();
        // No wait: by the time the screen is set up its welcome message must already be there.
        assertTrue(chatShows(account, "1"));
        ((EditText) account.findViewById(R.id.msg_content)).setText("When is the party?");
        account.findViewById(R.id.msg_submit).performClick();
        // The text the app sent is looked up in the server's store, which records the member id
        // that sent it.
        waitFor(() -> server.store.find("serviceMessages", "sendMessage", "When is the party?") != null);
        assertEquals(LI, server.store.find("serviceMessages", "sendMessage", "When is the party?").getString("userId"));
        // Only an incoming entity counts, so the echo of LI's own message cannot satisfy the wait.
        waitFor(() -> account.chatEntities.stream().anyMatch(e -> "true".equals(e.getIsComeMsg())
                && "Thanks, we read every message.".equals(e.getContent())));
    }

    @Test
    public void anAppsPageIsSharedWithWangFromTheBrowsersMenu() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        // A page served by the test server, so the shared address can be compared exactly.
        String address = server.url() + "h5/canteen/index.html";
        UnifiedBrowserActivity browser = Robolectric.buildActivity(UnifiedBrowserActivity.class,
                new Intent(app, UnifiedBrowserActivity.class).putExtra("url", address).putExtra("app_name", "Canteen"))
                .setup().get();
        browser.showPopupWindow();                                                 // the "more" menu
        Shadows.shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.colleague_new)
                .performClick();                                                   // share with a colleague
        // Each screen in the share path starts the next: share, then member pick, then the contact
        // picker whose answer pick() gives.
        Robolectric.buildActivity(MessageByShareActivity.class, nextStarted(MessageByShareActivity.class)).setup();
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        nextStarted(ContactWithGeneralActivity.class);
        pick(member(WANG));
        Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup();

        VWTProtocol.ImMessage got = wang.message();
        // The type value the app gives a shared page.
        assertEquals(8, got.getType());
        assertEquals("Canteen", got.getShortpath());                                // the app's name titles its pages
        // The page's full address travels unchanged.
        assertEquals(address, got.getFullpath());
    }

    @Test
    public void liWithdrawsAMessageFromWangsChatAndWangsWithdrawalReachesLi() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Wrong chat, sorry");
        chat.findViewById(R.id.msg_submit).performClick();
        // Kept so its msgId can be compared with the withdrawal below.
        VWTProtocol.ImMessage sent = wang.message();
        waitFor(() -> "200".equals(chat.chatEntities.get(0).getReserve1()));      // the server took it

        // A fresh FrameLayout serves as parent so the adapter builds the row as the list would.
        View mine = chat.chatAdapter.getView(0, null, new android.widget.FrameLayout(chat));
        mine.findViewById(R.id.ll_tv_content).performLongClick();
        // Looked up through the string resource, so the match does not depend on the language of
        // the text.
        choose(chat.getString(R.string.withdraw));
        VWTProtocol.MessageRelated withdrawn = VWTProtocol.MessageRelated.parseFrom(
                wang.next(Packet.Head.MessageRelated, Packet.MessageType.REQUEST).getBody());
        // Type 2 is the withdrawal; read receipts in this class use type 1.
        assertEquals(2, withdrawn.getType());
        // The withdrawal names the message by the msgId WANG's copy carries.
        assertEquals(sent.getMsgId(), JSONObject.parseObject(withdrawn.getContent()).getString("msgId"));

        // text() sets the UUID as both request id and message UUID, which is what the withdrawal
        // below names.
        VWTProtocol.ImMessage hers = text(WANG, LI, "Ignore this");
        wang.send(hers);
        waitFor(() -> chat.chatEntities.stream().anyMatch(e -> "Ignore this".equals(e.getContent())));
        // A single JSON object, unlike the array read() sends for receipts.
        JSONObject which = new JSONObject();
        which.put("msgId", hers.getMsgUUID());
        which.put("roleId", WANG);
        which.put("userName", "Wang Fang");
        wang.write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.MessageRelated)
                .setBody(VWTProtocol.MessageRelated.newBuilder().setRequestId(UUID.randomUUID().toString()).setType(2)
                        .setDestinationType(1).setContent(which.toJSONString()).build().toByteString()).build());
        // The message must leave the open chat without the screen being reopened.
        waitFor(() -> chat.chatEntities.stream().noneMatch(e -> "Ignore this".equals(e.getContent())));
    }

    @Test
    public void liSendsAFileFromTheChatsPanelAndWangGetsItsBytes() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);
        byte[] plan = "Plan: ship on Friday.\n".getBytes(StandardCharsets.UTF_8);
        sendFile(chat, "plan.txt", plan);

        // Arrives only after the upload, because the message carries the address the upload
        // produced.
        VWTProtocol.ImMessage got = wang.message();                              // once the upload is through
        assertEquals(6, got.getType());
        assertEquals("plan.txt", got.getFileOriginalName());
        // The address in the message leads to the very bytes written on the phone.
        assertArrayEquals(plan, fetch(got.getFileAddr()));
    }

    @Test
    public void liSendsAFileFromAPhoneSetToGermanAndWangGetsIt() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);                                       // a comma for decimals
        try {
            connectApp();
            Client wang = new Client("13800000002", WANG);
            home();
            MsgDetailActivity chat = chatWith(WANG);
            sendFile(chat, "plan.txt", "Plan: ship on Friday.\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("plan.txt", wang.message().getFileOriginalName());
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void liOpeningWangsMessageTellsWangHeReadIt() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // setNeedAck turns on the read receipt this test expects back.
        VWTProtocol.ImMessage asked = text(WANG, LI, "Please confirm").toBuilder().setNeedAck(true).build();
        wang.send(asked);                                                        // sent with a read receipt

        HomeTabHostAcitivity home = home();
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        waitFor(() -> Find.conversation(rows, "Wang Fang") != null);
        Find.conversation(rows, "Wang Fang").performClick();
        // Building the chat is the act of opening it; no further action sends the receipt.
        Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup();
        VWTProtocol.MessageRelated read = VWTProtocol.MessageRelated.parseFrom(
                wang.next(Packet.Head.MessageRelated, Packet.MessageType.REQUEST).getBody());
        // Type 1 is the read receipt, matching what Client.read sends.
        assertEquals(1, read.getType());
        assertEquals(asked.getMsgUUID(), JSONObject.parseObject(read.getContent()).getString("msgId"));
        // The receipt names LI as the reader.
        assertEquals(LI, JSONObject.parseObject(read.getContent()).getString("roleId"));
    }

    @Test
    public void liOpeningTheGroupsChatTellsWangHeReadHisMessage() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        VWTProtocol.MyGroup made = makeGroup(wang, "Project");
        // The group id as text in To with target type 3, as in the earlier group chat test.
        VWTProtocol.ImMessage asked = text(WANG, String.valueOf(made.getGroupId()), "Please confirm").toBuilder()
                .setTargetType(3).setNeedAck(true).build();
        wang.send(asked);

        HomeTabHostAcitivity home = home();
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        // The content is awaited too, since the group's row may appear before WANG's message is in
        // it.
        waitFor(() -> Find.conversation(rows, "Project") != null
                && "Please confirm".equals(text(Find.conversation(rows, "Project"), R.id.im_main_content)));
        Find.conversation(rows, "Project").performClick();
        Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup();
        VWTProtocol.MessageRelated read = VWTProtocol.MessageRelated.parseFrom(
                wang.next(Packet.Head.MessageRelated, Packet.MessageType.REQUEST).getBody());
        // A group receipt carries the group id in its task id field.
        assertEquals(made.getGroupId(), read.getTaskId());
        assertEquals(asked.getMsgUUID(), JSONObject.parseObject(read.getContent()).getString("msgId"));
        assertEquals(LI, JSONObject.parseObject(read.getContent()).getString("roleId"));
    }

    @Test
    public void aGroupReceiptReadByWangAndZhaoShowsBothOnItsWhoReadScreen() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        // The third member's client, logged in under ZHANG's id.
        Client zhao = new Client("13800000003", ZHANG);
        home();
        // Made after home(), whose address book check the group screens join.
        VWTProtocol.MyGroup made = makeGroup(wang, "Project");
        MsgDetailActivity chat = openGroupChat();
        // Tapped before the text is typed and sent, so it applies to the message below.
        tapFunction(chat, "消息回执");
        ((EditText) chat.findViewById(R.id.msg_content)).setText("Read me");
        chat.findViewById(R.id.msg_submit).performClick();
        // Each client reads the message pushed to it and sends its receipt for the group.
        wang.read(wang.message(), made.getGroupId());
        zhao.read(zhao.message(), made.getGroupId());
        // The last entity is the one sent; its view is kept as convertView for rebinding and
        // clicking.
        View mine = chat.chatAdapter.getView(chat.chatEntities.size() - 1, null, new android.widget.FrameLayout(chat));
        // Rebinding into the same view shows the state text as the adapter fills it now.
        waitFor(() -> "全部已读".equals(text(chat.chatAdapter.getView(chat.chatEntities.size() - 1, mine,
                new android.widget.FrameLayout(chat)), R.id.tv_msg_state)));

        mine.findViewById(R.id.tv_msg_state).performClick();                     // who read it
        MessageRelatedActivity who = Robolectric.buildActivity(MessageRelatedActivity.class,
                nextStarted(MessageRelatedActivity.class)).setup().get();
        ViewPager pages = who.findViewById(R.id.viewpager);
        waitFor(() -> pages.getAdapter() != null);
        // Two readers, WANG and ZHANG.
        assertEquals("2", ((TextView) who.findViewById(R.id.tv_yidu)).getText().toString());
        pages.setCurrentItem(0);                                                 // the read page
        List<String> readers = new ArrayList<>();
        // Collects every text on the read page, since the test knows nothing of that page's
        // layout.
        texts(pages.getChildAt(0), readers);
        // The collected texts are the assertion's message, so a failure shows what the page held.
        assertTrue(readers.toString(), readers.containsAll(Arrays.asList("Wang Fang", "Zhao Lei")));
    }

    @Test
    public void liOpeningHisGroupTakesOutAMemberTheCompanyRemovedAndWangIsTold() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        HomeTabHostAcitivity home = home();
        VWTProtocol.MyGroup made = makeGroup(wang, "Project");
        Contacts.delete(server.store, "members", ZHANG);                        // the company removes Zhao
        // Removed first, so the wait below passes only after a fresh address book check sets it to
        // "true" again.
        ACache.get(app).remove("update_checkAddress");
        // Tab 1 holds the address book with its update button.
        home.selectTab(1);
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get(app).getAsString("update_checkAddress")));

        home.selectTab(0);                                                      // the group's chat, from the messages tab
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        waitFor(() -> Find.conversation(rows, "Project") != null);
        Find.conversation(rows, "Project").performClick();
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class))
                .setup().get();
        VWTProtocol.MyGroup told;
        do {                                                                     // the members' update (type 12)
            told = VWTProtocol.MyGroup.parseFrom(wang.next(Packet.Head.MyGroup, Packet.MessageType.REQUEST).getBody());
        } while (told.getType() != 12);
        // ZHANG is gone, leaving LI and WANG in that order.
        assertEquals(LI + "," + WANG, told.getGroupMembers());
        // The server's record of the group agrees with what WANG was told.
        assertEquals(LI + "," + WANG, Im.of(server).group(made.getGroupId()).getString("groupMembers"));
        // The chat's header counts two members.
        waitFor(() -> "(2)".equals(((TextView) chat.findViewById(R.id.txt_member_number)).getText().toString()));
    }

    @Test
    public void aLongPressOnAConversationDeletesItWithItsMessages() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        wang.send(text(WANG, LI, "Old news"));
        HomeTabHostAcitivity home = home();
        ListView rows = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        waitFor(() -> Find.conversation(rows, "Wang Fang") != null);

        Find.conversation(rows, "Wang Fang").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Find.conversation(rows, "Wang Fang") == null);
        assertTrue(chatWith(WANG).chatEntities.isEmpty());                         // its messages went with it
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void liLeavesWangsGroupFromItsChatDetailsAndWangIsTold() throws Exception {
        // Created before the app connects, with WANG as owner and LI and ZHANG as members.
        JSONObject group = Im.of(server).createGroup("my", "Wang's team", WANG, Arrays.asList(LI, ZHANG));
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        // Set directly because openGroupChat reads groups, and makeGroup isn't used here.
        groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        MsgDetailActivity chat = openGroupChat();
        chat.findViewById(R.id.ll_more).performClick();                               // the chat's details
        GroupChatDetailActivity details = Robolectric.buildActivity(GroupChatDetailActivity.class,
                nextStarted(GroupChatDetailActivity.class)).setup().get();
        // The details screen must show the pin row and the leave button on screen, not merely hold
        // them.
        assertTrue(Screen.shows(details.findViewById(R.id.top_chat)));
        View leave = details.findViewById(R.id.exit_group);
        assertTrue(Screen.shows(leave));
        leave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        VWTProtocol.MyGroup told;
        do {                                                                           // a member left (type 5)
            told = VWTProtocol.MyGroup.parseFrom(wang.next(Packet.Head.MyGroup, Packet.MessageType.REQUEST).getBody());
        } while (told.getType() != 5);
        // LI is named as the member who left.
        assertEquals(LI, told.getOperationMembers());
        // Read from the object createGroup returned; ZHANG remains after WANG.
        assertEquals(WANG + "," + ZHANG, group.getString("groupMembers"));
        // The details screen closes once leaving is done.
        waitFor(details::isFinishing);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void wangTakesLiOutOfHisGroupWhosePageLiHasOpenAndLiIsTold() throws Exception {
        JSONObject group = Im.of(server).createGroup("my", "Wang's team", WANG, Arrays.asList(LI, ZHANG));
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.groups);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Position 0 is the only group here, the one WANG made.
        click(list, 0);
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(GroupDetailActivity.class)).setup().get();

        wang.write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.MyGroup)   // Li taken out (type 5)
                .setBody(VWTProtocol.MyGroup.newBuilder().setRequestId(UUID.randomUUID().toString()).setType(5)
                        .setGroupId(group.getLongValue("groupId")).setFrom(WANG).setOperationMembers(LI).build().toByteString()).build());
        // WANG, as owner, is allowed the removal: its response code is 0.
        assertEquals(0, VWTProtocol.Response.parseFrom(wang.next(Packet.Head.MyGroup).getBody()).getResponseCode());
        waitFor(() -> {                      // Li is told on his page (and on any other page of a group of that id still open)
            // Every shown dialog is checked, because more than one page of the same group may show
            // one.
            for (android.app.Dialog told : ShadowDialog.getShownDialogs()) {
                TextView message = told.findViewById(android.R.id.message);
                if (told.isShowing() && message != null && message.getText().toString().contains("将您移出群聊")) {
                    ((AlertDialog) told).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // its only button closes the page
                }
            }
            // The wait ends only when the page LI had open is finishing.
            return page.isFinishing();
        });
    }

    @Test
    public void liTakesWangOutOfHisGroupOnItsDeleteMembersScreen() throws Exception {
        // LI owns this group, which holds WANG and ZHANG besides.
        JSONObject group = Im.of(server).createGroup("task", "Project", LI, Arrays.asList(WANG, ZHANG));
        connectApp();
        home();                                                                 // the address book the screen lists members from
        // Nothing in the app opens this screen: it is started with the extras it reads.
        com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity delete = Robolectric.buildActivity(
                com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity.class,
                new Intent(app, com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity.class)
                        .putStringArrayListExtra("extra_members", new ArrayList<>(Arrays.asList(LI, WANG, ZHANG)))
                        .putExtra("extra_group_id", group.getString("groupId"))).setup().get();
        RecyclerView members = delete.findViewById(R.id.group_members);
        // Three ids are passed but two rows show, so the screen lists the members without LI.
        waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        click(members, 0);                                                      // Wang
        delete.findViewById(R.id.commit_Btn).performClick();
        waitFor(delete::isFinishing);                                           // once the server has answered
        // WANG is taken out; LI and ZHANG remain in that order.
        assertEquals(LI + "," + ZHANG, group.getString("groupMembers"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wangsSlowHeadLeavesZhaosRowWhenTheDeleteMembersSearchMovesZhaoIntoIt() throws Exception {
        // Holds WANG's head back until the test releases it.
        CountDownLatch slow = new CountDownLatch(1);
        // The handler waits up to five seconds for the latch and then returns a red head, or null
        // if it timed out.
        server.route("/group1/slow/", req -> slow.await(5, TimeUnit.SECONDS) ? head(Color.RED) : null);
        // ZHANG's head is served at once, in blue.
        server.store.add("files", new JSONObject().fluentPut("path", "group1/zhao.png").fluentPut("data", head(Color.BLUE)));
        server.store.find("members", "id", WANG).put("avatar", "group1/slow/wang.png");  // Wang's head comes late
        server.store.find("members", "id", ZHANG).put("avatar", "group1/zhao.png");
        JSONObject group = Im.of(server).createGroup("task", "Project", LI, Arrays.asList(WANG, ZHANG));
        connectApp();
        home();
        com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity delete = Robolectric.buildActivity(
                com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity.class,
                new Intent(app, com.bramero.vwechat.groupmanage.view.GroupDeleteMemberActivity.class)
                        .putStringArrayListExtra("extra_members", new ArrayList<>(Arrays.asList(LI, WANG, ZHANG)))
                        .putExtra("extra_group_id", group.getString("groupId"))).setup().get();
        RecyclerView members = delete.findViewById(R.id.group_members);
        // Two rows, with row 1 showing ZHANG's blue head, before the search runs.
        waitFor(() -> members.getChildCount() == 2 && headIs(members, 1, Color.BLUE));
        ((EditText) delete.findViewById(R.id.search_text)).setText("Zhao");     // Zhao moves up into Wang's row
        // One row left, now at position 0, showing blue.
        waitFor(() -> members.getChildCount() == 1 && headIs(members, 0, Color.BLUE));
        slow.countDown();                                                        // Wang's head arrives now
        // Real time for the red head's download to finish and be decoded; the looper is then idled
        // so its callbacks run.
        Thread.sleep(2000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The late red head for WANG must not land in the row now showing ZHANG.
        assertTrue(headIs(members, 0, Color.BLUE));
    }

    private static byte[] head(int color) {
        // A 40 by 40 square of one color, so any pixel tells the color.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG keeps every pixel, so the color reads back exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static boolean headIs(RecyclerView list, int row, int color) {
        // The member's icon in that visible row.
        Drawable d = ((ImageView) list.getChildAt(row).findViewById(R.id.member_icon)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Reads the middle pixel, (20, 20) for a 40 by 40 head; any drawable that isn't a bitmap
        // gives false.
        return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
    }

    @Test
    public void theGroupsPageAndItsChatSettingsCountItsMembers() throws Exception {
        connectApp();
        home();                                                                 // the address book the counts join
        // makeGroup sets groups, which the list below is taken from.
        makeGroup(new Client("13800000002", WANG), "Project");
        RecyclerView list = groups.findViewById(R.id.groups);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        click(list, 0);
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(GroupDetailActivity.class)).setup().get();
        // Three members: LI with WANG and ZHANG. The exact label text is compared.
        waitFor(() -> "群成员（3）".equals(text(page.getWindow().getDecorView(), R.id.group_members_lable)));

        page.findViewById(R.id.group_chat).performClick();
        MsgDetailActivity chat = Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class))
                .setup().get();
        chat.findViewById(R.id.ll_more).performClick();
        GroupChatDetailActivity settings = Robolectric.buildActivity(GroupChatDetailActivity.class,
                nextStarted(GroupChatDetailActivity.class)).setup().get();
        // The chat's settings show the same count of three, in their own label.
        waitFor(() -> "全部群成员（3人）".equals(text(settings.getWindow().getDecorView(), R.id.group_members_lable)));
    }

    @Test
    public void aTextSharedFromAnotherAppReachesWangAndTheChatOffersToStayInTheApp() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        // Started as another app would start it: a plain text sent with ACTION_SEND.
        Robolectric.buildActivity(MessageByShareActivity.class, new Intent(app, MessageByShareActivity.class)  // another app's share
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this")).setup();
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        nextStarted(ContactWithGeneralActivity.class);
        pick(member(WANG));
        Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup();
        // The shared text reaches WANG as the message's content.
        assertEquals("Look at this", wang.message().getContent());
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // The dialog's negative button is matched by its exact text.
        assertEquals("留在VWeChat", asked.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theSpeechButtonOfAChatJustOpenedTakesATap() throws Exception {
        connectApp();
        home();
        // Not sent to anyone; only the speech button is tried.
        MsgDetailActivity chat = chatWith(WANG);
        View speak = chat.findViewById(R.id.iv_speak);
        speak.performClick();
        assertEquals(Boolean.FALSE, speak.getTag());   // listened, and with no speech engine here, over
    }

    @Test
    public void thePicturePanelWithoutAStorageCardSaysSo() throws Exception {
        connectApp();
        home();
        MsgDetailActivity chat = chatWith(WANG);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);   // the card is taken out
        tapFunction(chat, "图片");
        // Idled so the toast the tap posts is shown before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("存储卡不可用，请检查SD卡", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSentMessageShowsNeitherSpinnerNorFailedMarkAndAFailedFileItsMark() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);
        ((EditText) chat.findViewById(R.id.msg_content)).setText("On my way");
        chat.findViewById(R.id.msg_submit).performClick();
        wang.message();
        // Reserve1 holds "200" once the server accepted the message.
        waitFor(() -> "200".equals(chat.chatEntities.get(0).getReserve1()));     // the server took it
        View sent = chat.chatAdapter.getView(0, null, new android.widget.FrameLayout(chat));
        // Neither the spinner nor the failed mark shows once the message is accepted.
        assertFalse(Screen.shows(sent.findViewById(R.id.welcomeLoading)));
        assertFalse(Screen.shows(sent.findViewById(R.id.nosend)));

        Im.of(server).stop();                                                    // the IM server (and its upload socket) goes down
        // The app is still connected to HTTP, but the file cannot be sent through IM.
        sendFile(chat, "notes.txt", "Notes.\n".getBytes(StandardCharsets.UTF_8));
        // The file becomes the second entity; its Reserve1 turns "false" when sending fails.
        waitFor(() -> chat.chatEntities.size() == 2 && "false".equals(chat.chatEntities.get(1).getReserve1()));
        View failed = chat.chatAdapter.getView(1, null, new android.widget.FrameLayout(chat));
        // The failed file shows its mark and no spinner.
        assertTrue(Screen.shows(failed.findViewById(R.id.nosend)));
        assertFalse(Screen.shows(failed.findViewById(R.id.welcomeLoading)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theViewerFetchesTheOriginalOfWangsPictureAndShowsIt() throws Exception {
        connectApp();
        Client wang = new Client("13800000002", WANG);
        home();
        MsgDetailActivity chat = chatWith(WANG);
        byte[] original = Files.readAllBytes(Pictures.png(app, "dog.png").toPath());
        // The capacity carries the original's length and the original's bytes go along as file
        // data.
        wang.send(image(WANG, LI, original).toBuilder().setCapacity(String.valueOf(original.length)).build(), original);
        waitFor(() -> chatShows(chat, "2"));
        row(chat, "2").findViewById(R.id.ll_content).performClick();
        IMShowImageActivity viewer = Robolectric.buildActivity(IMShowImageActivity.class,
                nextStarted(IMShowImageActivity.class)).setup().get();

        View showOriginal = viewer.findViewById(R.id.ll_show_original_drawing);    // 查看原图 (its size)
        assertTrue(Screen.shows(showOriginal));
        showOriginal.performClick();
        waitFor(() -> Screen.shows(viewer.findViewById(R.id.iv_image)));         // the original, downloaded
        // The download is kept under ".Camera" as the name followed by ".part", holding the full
        // original.
        assertArrayEquals(original, Files.readAllBytes(new File(Constant.filePath() + ".Camera/dog.png.part").toPath()));
    }

    /** On LTE with NR connected (5G), the login's log names the network 5G. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLoginLogNamesA5GNetwork() throws Exception {
        ShadowBuild.setDebuggable(true);                  // Android 13+ shows the NR state in ServiceState's text only then
        // Granted so the app may read the phone's network state at login.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The network type alone says LTE; only the registration info below adds NR.
        Shadows.shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        NetworkRegistrationInfo data = new NetworkRegistrationInfo.Builder().setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                .setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE).build();
        // NR connected on an LTE registration is what counts as 5G here.
        data.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
        ServiceState state = new ServiceState();
        state.addNetworkRegistrationInfo(data);
        Shadows.shadowOf(phone).setServiceState(state);
        connectApp();
        File log = new File(ReflectionHelpers.<String>callInstanceMethod(LogFileUtil.getInstance(), "getLogDir"),   // the log singleton keeps its first test's folder
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "_ERROR.txt");
        // Polled, since the log is written as the login goes on; readLog gives nothing until the
        // file exists.
        waitFor(() -> new String(readLog(log), StandardCharsets.UTF_8).contains("当前网络：5G"));
    }

    /** The reconnect alarm the login sets: its job, with the app in the background, shows the "checking for messages" notification. */
    @Test
    public void theReconnectAlarmsJobInTheBackgroundShowsItsNotification() throws Exception {
        connectApp();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        // A cached process is one in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;             // the user has left the app
        Shadows.shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();   // the system fires it
        // Waits until the fired alarm has queued ReConnectService as a pending job.
        waitFor(() -> app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> ReConnectService.class.getName().equals(job.getService().getClassName())));
        // The queued job is then run by hand.
        runJob(ReConnectService.class);
        // The notification is looked up by the id -16 that this job uses.
        assertNotNull(Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(-16));
    }

    private static byte[] readLog(File log) {
        try {
            return Files.readAllBytes(log.toPath());
        } catch (java.io.IOException e) {
            // A missing file reads as empty, so the wait keeps polling instead of throwing.
            return new byte[0];
        }
    }

    // ---- the app's side

    /** What the app does after login: the connection service (the job the system runs) logs in to the IM server. */
    private void connectApp() throws Exception {
        // Starts the connection only if there isn't one; the job it queues is run by waitFor.
        ConnUtil.startConnectionIfNeeded(app);
        // Done once the IM server lists LI as online.
        waitFor(() -> Im.of(server).isOnline(LI));
    }

    /**
     * The tab host as the login opens it, on the chat tab, once its login-time work is done: the address book
     * check (its first download drops the IM connection and connects again when it is through).
     */
    private HomeTabHostAcitivity home() throws Exception {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // Tab 0, the chat tab, as the login shows it.
        home.selectTab(0);
        waitFor(() -> "true".equals(ACache.get(app).getAsString("update_checkAddress")));
        // The check drops the connection, so both sides must agree it is up again before the test
        // goes on.
        waitFor(() -> ChatConnection.getInstance().isConnected() && Im.of(server).isOnline(LI));
        return home;
    }


    /** Li makes a group with Wang and Zhang from his groups screen; what Wang is told of it. */
    private VWTProtocol.MyGroup makeGroup(Client wang, String name) throws Exception {
        groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        // The toolbar's right button starts group creation.
        groups.findViewById(R.id.toolbar_right).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                nextStarted(CreateGroupActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText(name);
        create.findViewById(R.id.next_step).performClick();
        nextStarted(ContactWithGeneralActivity.class);
        pick(member(WANG), member(ZHANG));                                  // the colleagues picked
        // The first pushed MyGroup request WANG reads is the new group; its name is checked below.
        VWTProtocol.MyGroup made = VWTProtocol.MyGroup.parseFrom(wang.next(Packet.Head.MyGroup, Packet.MessageType.REQUEST).getBody());
        assertEquals(name, made.getGroupName());
        waitFor(create::isFinishing);                                        // once the server has answered
        return made;
    }

    /** The group's chat, from the groups screen through the group's page. */
    private MsgDetailActivity openGroupChat() throws Exception {
        RecyclerView list = groups.findViewById(R.id.groups);
        // The first row opened is the only group the tests have made.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        click(list, 0);
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(GroupDetailActivity.class)).setup().get();
        detail.findViewById(R.id.group_chat).performClick();
        return Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get();
    }

    /** The one-to-one chat with a colleague, opened from his page in the address book. */
    private MsgDetailActivity chatWith(String memberId) throws Exception {
        // The person page reads the "memberId" extra.
        Intent page = new Intent(app, PersonalDetailActivity.class).putExtra("memberId", memberId);
        PersonalDetailActivity person = Robolectric.buildActivity(PersonalDetailActivity.class, page).setup().get();
        person.findViewById(R.id.action_sendmsg_FL).performClick();
        return Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get();
    }

    /** A file on the phone sent from the chat's "+" panel through the file picker. */
    private static void sendFile(MsgDetailActivity chat, String name, byte[] bytes) throws Exception {
        // The file is placed where the picker starts, so it lists the file without browsing.
        File onThePhone = new File(FileSelectActivity.rootPath, name);           // where the picker starts
        onThePhone.getParentFile().mkdirs();
        Files.write(onThePhone.toPath(), bytes);
        tapFunction(chat, "文件");
        Intent choosing = nextStarted(FileSelectActivity.class);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, choosing).setup().get();
        ListView files = picker.findViewById(R.id.lv_file_list);
        // Waits until the picker has listed the file.
        waitFor(() -> Find.fileRow(files, name) >= 0);
        int at = Find.fileRow(files, name);
        // The row's view is built from the adapter and passed with its position, as a tap on it
        // would be.
        files.performItemClick(files.getAdapter().getView(at, null, files), at, at);
        picker.findViewById(R.id.send_btn).performClick();
        // The picker's result code and intent are handed back under the intent that started it.
        Shadows.shadowOf(chat).receiveResult(choosing, Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /** Taps an entry of the chat's "+" panel by its name. */
    private static void tapFunction(BaseIMActivity chat, String name) {
        View entry = Find.function(chat, name);
        // A missing entry fails with its name, instead of a NullPointerException on the click.
        assertNotNull("no entry " + name, entry);
        entry.performClick();
    }

    /** The sticker panel's first page of a pack, -1 while the panel doesn't show it. */
    private static int page(RecyclerView pages, String packId) {
        try {
            // The adapter's private page list is read by reflection; the first index whose pack id
            // matches is the pack's first page.
            Field f = EmotionAdapter.class.getDeclaredField("dateList");
            f.setAccessible(true);
            List<?> shown = (List<?>) f.get(pages.getAdapter());
            for (int i = 0; i < shown.size(); i++) {
                if (packId.equals(((EmPackage) shown.get(i)).getEmPkgId())) {
                    return i;
                }
            }
            return -1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The sticker view's tab of a pack, -1 while it shows none. */
    private static int tab(RecyclerView tabs, String packId) {
        // The tab adapter's private pack list is read through ReflectionHelpers.
        List<EmPackage> shown = ReflectionHelpers.getField(tabs.getAdapter(), "empagdate");
        for (int i = 0; i < shown.size(); i++) {
            if (packId.equals(shown.get(i).getEmPkgId())) {
                return i;
            }
        }
        return -1;
    }

    /** The sticker view's first page of a pack as the window shows it (laid out at 720x1280). */
    private static View shown(RecyclerView pages, String packId) {
        // Lays the pages out so findViewHolderForAdapterPosition finds a bound holder for the
        // position.
        Screen.shows(pages);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(page(pages, packId));
        assertNotNull("the pack's page isn't shown", page);
        return page.itemView;
    }

    /** A finger drawing through the points of the gesture pad (0-8, row by row). */
    private static void draw(LocusPassCustom pad, int... points) {
        // A pad not yet laid out has width 0, so it is measured and laid out at 900 by 900.
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 900, 900);
        }
        // On a 900 pixel pad each cell is 300 pixels.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Column is the point mod 3 and row the point div 3; point 5 is column 2 and row 1,
            // touched at (750, 450).
            float x = cell * (points[i] % 3) + cell / 2;
            float y = cell * (points[i] / 3) + cell / 2;
            // Down on the first point, then a move to each next one, 20 ms apart.
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger ends the gesture.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + points.length * 20, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The chat's row showing the latest incoming message of that kind (ChatType value). */
    private static View row(BaseIMActivity chat, String type) {
        // Scans from the end, so the latest incoming message of that type wins.
        for (int i = chat.chatEntities.size() - 1; i >= 0; i--) {
            ChatEntity e = chat.chatEntities.get(i);
            if (type.equals(e.getReserve3()) && "true".equals(e.getIsComeMsg())) {
                // A new view is built for that position rather than the one the list shows.
                return chat.chatAdapter.getView(i, null, new android.widget.FrameLayout(chat));
            }
        }
        throw new AssertionError("no message of type " + type);
    }

    /** Picks an item of the list dialog showing now by its label. */
    private static void choose(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by their text as String.valueOf gives it.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // A null view is enough for the dialog's item click.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** A tap on a row of a list. */
    @SuppressWarnings("unchecked")
    private static void click(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so the row is clicked even when
        // the list was not laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        // The click reaches whatever listener binding set on the row.
        row.itemView.performClick();
    }

    private static WeixinInfo member(String id) {
        // Only the id is set, since pick() hands these to the picker's callback as its result.
        WeixinInfo info = new WeixinInfo();
        info.setId(id);
        return info;
    }

    /** What the contact picker hands its caller when the user confirms these colleagues. */
    private static void pick(WeixinInfo... picked) throws Exception {
        // The picker keeps its builder in a static field; its callback receives the picked members
        // as the confirmed choice.
        Field f = ContactWithGeneralActivity.class.getDeclaredField("contactsBuilder");
        f.setAccessible(true);
        ((ContactsBuilder) f.get(null)).callback.processWithLatch(new ArrayList<>(Arrays.asList(picked)), null,
                RuntimeEnvironment.getApplication());
    }

    /** Whether the chat shows a message of that kind (ChatType value). */
    private static boolean chatShows(BaseIMActivity chat, String type) {
        for (ChatEntity e : chat.chatEntities) {
            // Incoming messages only, so the app's own sent messages of that type don't count.
            if (type.equals(e.getReserve3()) && "true".equals(e.getIsComeMsg())) {
                return true;
            }
        }
        return false;
    }

    /** A file the IM server keeps (its path as a message names it, "," for "/"). */
    private byte[] fetch(String fileAddr) throws Exception {
        // The message's address uses "," where the URL needs "/": "a,b,c.png" becomes "a/b/c.png".
        try (InputStream in = new URL(Im.of(server).fileUrl() + fileAddr.replace(',', '/')).openStream()) {
            return in.readAllBytes();
        }
    }

    /** What the system does with work the app queued: runs the job. */
    private static void runJob(Class<? extends JobIntentService> job) throws Exception {
        // The service is created but not started; only its work method is called.
        JobIntentService service = Robolectric.buildService(job).create().get();
        // onHandleWork is protected, so it is called by reflection with an empty intent.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    /** The texts a view shows, in order. */
    private static void texts(View view, List<String> into) {
        // Texts are collected in depth-first order of the view tree.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static String text(View row, int id) {
        // The row must contain a TextView with that id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Await.waitFor, running the connection job the app queues meanwhile. */
    private static void waitFor(BooleanSupplier condition) {
        Await.waitFor(() -> {
            // The condition is checked first, so a job is run only when it is not yet met.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Runs the connection job the app may have queued, since nothing else runs it in the
            // test.
            Await.runQueuedConnectionJob();
            return false;
        });
    }

    // ---- Wang's side: the IM protocol over a plain socket

    private static VWTProtocol.ImMessage image(String from, String to, byte[] picture) {
        // One UUID serves as both request id and message UUID.
        String id = UUID.randomUUID().toString();
        return VWTProtocol.ImMessage.newBuilder().setRequestId(id).setMsgUUID(id).setFrom(from).setTo(to)
                .setType(2).setTargetType(1).setFileOriginalName("dog.png").setIsOriginalPic(true)
                .setContent(Base64.getEncoder().encodeToString(picture)).setTime(System.currentTimeMillis()).build();
    }

    private static VWTProtocol.ImMessage text(String from, String to, String content) {
        String id = UUID.randomUUID().toString();
        // Type 1 with target type 1: a one-to-one text.
        return VWTProtocol.ImMessage.newBuilder().setRequestId(id).setMsgUUID(id).setFrom(from).setTo(to)
                .setType(1).setTargetType(1).setContent(content).setTime(System.currentTimeMillis()).build();
    }

    private class Client {
        private final Socket socket;
        private final OutputStream out;
        private final BlockingQueue<Packet> received = new LinkedBlockingQueue<>();
        private final String name;
        private final String memberId;

        Client(String tel, String memberId) throws Exception {
            this.memberId = memberId;
            // The member's name from the store, used for userName and receipts.
            name = server.store.find("members", "id", memberId).getString("memberName");
            // Connects on the IM server's own port, separate from the HTTP address.
            socket = new Socket("127.0.0.1", Im.of(server).port());
            out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // parseDelimitedFrom gives null at the end of the stream, which ends the
                        // loop.
                        Packet p = Packet.parseDelimitedFrom(in);
                        if (p == null) {
                            return;
                        }
                        if (p.getMessageType() == Packet.MessageType.REQUEST) { // a push: acknowledged
                            // Acknowledges a push with its request id as UTF-8 text; any head
                            // other than ImMessage is acknowledged with an empty string.
                            write(Packet.newBuilder().setMessageType(Packet.MessageType.RESPONSE).setHead(p.getHead())
                                    .setBody(ByteString.copyFromUtf8(requestId(p))).build());
                        }
                        // Every packet is queued, including pushes already acknowledged, for
                        // next() to pick from.
                        received.add(p);
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            // A daemon, so a reader blocked on a socket doesn't keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Logs in with a token the IM server issues for this number and the member id as role.
            write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.LOGIN)
                    .setBody(VWTProtocol.Login.newBuilder().setRequestId(UUID.randomUUID().toString()).setLoginName(tel)
                            .setToken(Im.of(server).issueToken(tel)).setRoleIds(memberId).build().toByteString()).build());
            Packet answer = next(Packet.Head.LOGIN);
            // Response code 0 means the login was accepted.
            assertEquals(0, VWTProtocol.Response.parseFrom(answer.getBody()).getResponseCode());
        }

        void send(VWTProtocol.ImMessage message) throws Exception {
            // A message without file data.
            send(message, new byte[0]);
        }

        /** "I read it": the receipt of a group message, as the app sends one. */
        void read(VWTProtocol.ImMessage message, long groupId) throws Exception {
            // msgId is the id on the message as WANG received it, not its UUID.
            JSONObject entry = new JSONObject().fluentPut("msgId", message.getMsgId()).fluentPut("roleId", memberId)
                    .fluentPut("userName", name);
            // A one-entry JSON array as content, with the group id in the task id field.
            write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.MessageRelated)
                    .setBody(VWTProtocol.MessageRelated.newBuilder().setRequestId(UUID.randomUUID().toString()).setType(1)
                            .setDestinationType(1).setTaskId(groupId).setContent("[" + entry.toJSONString() + "]")
                            .build().toByteString()).build());
            // Waits for the server's response, so the next step starts after the receipt was
            // taken.
            next(Packet.Head.MessageRelated);
        }

        /** A message with a file the server keeps (what the app uploads with a file message). */
        void send(VWTProtocol.ImMessage message, byte[] file) throws Exception {
            // Only an empty userName is filled in; one already set stays.
            if (message.getUserName().isEmpty()) {                                   // the sender's name, as the app puts it in
                message = message.toBuilder().setUserName(name).build();
            }
            write(Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.ImMessage)
                    .setBody(message.toByteString()).setFileData(ByteString.copyFrom(file)).build());
            // The response to this message, not a push.
            Packet answer = next(Packet.Head.ImMessage);
            assertEquals(0, VWTProtocol.Response.parseFrom(answer.getBody()).getResponseCode());
        }

        /** The next chat message pushed to this client. */
        VWTProtocol.ImMessage message() throws Exception {
            return VWTProtocol.ImMessage.parseFrom(next(Packet.Head.ImMessage, Packet.MessageType.REQUEST).getBody());
        }

        /** The next packet of that head (others are dropped). */
        Packet next(Packet.Head head) throws Exception {
            return next(head, Packet.MessageType.RESPONSE);
        }

        Packet next(Packet.Head head, Packet.MessageType kind) throws Exception {
            // Gives up after 20 seconds and fails with the head it waited for.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Packet p = received.poll(50, TimeUnit.MILLISECONDS);
                // Idles the main looper a little on every round, so the app's main-thread work
                // goes on while the test waits.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                // Packets that don't match are dropped, so a later call for another head never
                // sees them.
                if (p != null && p.getHead() == head && p.getMessageType() == kind) {
                    return p;
                }
            }
            throw new AssertionError("no " + head);
        }

        /**
         * Synchronized because the reader thread writes acknowledgements while the test thread
         * writes requests.
         */
        synchronized void write(Packet p) throws Exception {
            p.writeDelimitedTo(out);
            out.flush();
        }

        private String requestId(Packet p) throws Exception {
            // Only ImMessage bodies are parsed for their request id.
            switch (p.getHead()) {
                case ImMessage:
                    return VWTProtocol.ImMessage.parseFrom(p.getBody()).getRequestId();
                default:
                    return "";
            }
        }
    }
}
