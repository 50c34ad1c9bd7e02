/*
 * Robolectric tests that drive the app's screens with taps. Each test checks that the view a user
 * would tap is on a 720x1280 screen, clicks it, and checks the result: an activity started, a
 * popup or dialog shown, a saved setting, or a record in the stub server's store. logIn points the
 * app's cache at a fresh StubServer and fills in the keys a login would keep, and tearDown stops
 * that server once pending work has run. Robolectric only records the intents a tap starts, so a
 * test takes each intent with nextStarted and builds the next activity from it. Asynchronous
 * results are polled with waitFor.
 */
package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.mail.MailBoundOtherActivity;
import com.bramero.vwechat.mail.MailSetupActivity;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.AddressSearchActivity;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.ChangeGroupNameActivity;
import com.bramero.vwechat.ui.im.config.MsgConfigActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.meeting.CreateMeettingActivity;
import com.bramero.vwechat.ui.meeting.MeetingMainActivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

import host.Await;
import host.Find;
import host.Pictures;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;
import stubserver.im.ImServer;
import stubserver.mail.Mail;

/**
 * The layouts a user taps to start a job hold what they stand for (their icon and text, or a word), so they show on
 * a phone's screen (720x1280), and a tap on them does the job: Li (13800000001, member 400001) after his login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class TapTargetsTest {
    // The application Robolectric gives this test. Setup writes to its cache, grants it
    // permissions and reads its saved language and shadows back.
    private final Application app = RuntimeEnvironment.getApplication();
    // Started in logIn and stopped in tearDown. Tests seed its store before a screen loads, and
    // read the store afterwards to prove a tap's request reached the server.
    private StubServer server;

    // The order matters here. The singletons are reset before anything can create them again. The
    // server is started before its URL and ports go into the cache. The key and the company list
    // are read from that server's store.
    @Before
    public void logIn() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        // A fresh process per test: the app's singletons that keep the Application let go of the last test's.
        ReflectionHelpers.setStaticField(HttpUtil.class, "instance", null);
        // Cleared for the same reason as HttpUtil above, so the next call builds one against this
        // test's application.
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);
        // JobIntentService keeps its work enqueuers in a private static map. Emptying it drops the
        // enqueuers the last test built, so queued work is enqueued anew for this test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, so reflection must open it before get(null) can read the static
        // value.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // The server's address and ports are read back from it below rather than written as
        // constants, so each test's cache matches the server it started.
        server = StubServer.start(0);
        // These cache keys are where the app finds its servers: HTTP calls and file uploads go to
        // sysUrl and newFileUrl. The IM socket port is stored as text under sysSocket.
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        cache.put("sysSocket", String.valueOf(Im.of(server).uploadPort()));
        cache.put("newFileUrl", server.url());
        // What the login keeps for 13800000001.
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        cache.put("MEMBERID", "400001");
        cache.put("ENTERPRISE_INFO", "200001");
        // The key comes from the stub gateway for this user and member pair, so requests the app
        // builds with it match what that gateway issued.
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "400001"));
        // Fills the app's enterprise state from the stub store's company list for the logged-in
        // number, as the login would after its reply.
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,                 // what the user allows
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With storage reported as mounted and given room below, the picture flows find external
        // storage they can write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);               // the phone's storage
        // The arguments are a block count of 100000, with 50000 free and 50000 available, so any
        // free-space check sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    // Runs after every test, even a failed one. Each step is ordered so that the next test starts
    // with no login, no server and no server thread.
    @After
    public void tearDown() {
        // Runs first, so the work the test's taps queued ends while the stub server still answers.
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        server.stop();
        // Polls until no thread named netty_server is left alive, so the next test's server does
        // not start alongside this one's.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    // Picks a picture from the album in a new chat. The test then checks that the picture's bubble
    // shows and that a tap on it opens the full-size view.
    @Test
    public void aChatStartedFromTheMessagesTabsSendOpensItsPictureBigFromTheBubble() throws Exception {
        MsgDetailActivity chat = chatFromTheMessagesTab();
        chat.showCameraPicker();                                             // the "+" panel's picture, from the album
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Hands the picker intent the chat started back to the chat with RESULT_OK and a file URI.
        // The file is a PNG written by Pictures, as if the user had chosen it.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Pictures.png(app, "cat.png"))));
        ListView messages = chat.findViewById(R.id.im_message_list);
        // A one-slot array lets the lambda keep the view it finds, since a lambda may only capture
        // effectively final locals.
        View[] bubble = new View[1];
        // picture() returns null until a visible bubble row is laid out, so this waits for the
        // sent picture to appear in the list.
        waitFor(() -> (bubble[0] = picture(messages)) != null);
        assertTrue(Screen.shows(bubble[0]));
        bubble[0].performClick();
        nextStarted(IMShowImageActivity.class);
    }

    // Renames the group chat from its settings screen. Success is checked on the server side, in
    // the stored group's name.
    @Test
    public void aGroupChatStartedFromTheMessagesTabIsRenamedFromItsSettings() throws Exception {
        MsgDetailActivity chat = chatFromTheMessagesTab();
        View more = chat.findViewById(R.id.ll_more);                          // shows once the messages leave it room
        more.performClick();
        // The tap only records an intent. The settings screen is built from it and set up through
        // its lifecycle, the same pattern each later screen follows.
        MsgConfigActivity settings = Robolectric.buildActivity(MsgConfigActivity.class, nextStarted(MsgConfigActivity.class))
                .setup().get();
        View name = settings.findViewById(R.id.changeGroupNameRelative);
        assertTrue(Screen.shows(name));
        name.performClick();
        ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class,
                nextStarted(ChangeGroupNameActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.groupNameEditText)).setText("Launch");
        View save = rename.findViewById(R.id.ok);
        assertTrue(Screen.shows(save));
        save.performClick();
        // The stub store's group of kind task must carry the new name. Seeing it there proves the
        // rename request was sent, not only shown.
        waitFor(() -> "Launch".equals(server.store.find(ImServer.GROUPS, "kind", "task").getString("groupName")));
    }

    @Test
    public void aGeneralContactsRowOnTheContactsTabOpensTheirPageAndItsMoreMenu() throws Exception {
        // Seeds one general contact, member 400002, under the logged-in number. Clearing the
        // cached list next makes the contacts tab fetch it from the server.
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400002"));
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        HomeTabHostAcitivity home = mainScreen();
        // Tab 1 is the contacts tab. Each tab is a child activity, reached through the
        // LocalActivityManager.
        home.selectTab(1);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        RecyclerView contacts = tab.findViewById(R.id.contact_list);
        // Waits until the fetched list has exactly one item, the seeded contact.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 1);
        tab.findViewById(R.id.contact_head_layout).performClick();            // the general contacts, unfolded
        // Runs the work the unfolding posted on the main looper, so the row exists before row()
        // lays the list out.
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(contacts, 0).findViewById(R.id.surface_wrapper);
        assertTrue(Screen.shows(row));
        row.performClick();
        PersonalDetailActivity wang = Robolectric.buildActivity(PersonalDetailActivity.class,
                nextStarted(PersonalDetailActivity.class)).setup().get();
        View more = wang.findViewById(R.id.ll_more);
        assertTrue(Screen.shows(more));
        more.performClick();
        // The more button opens a popup window, not an activity, so the application shadow's
        // latest popup is checked.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());      // save to the phone, report a correction
    }

    // Checks three rows on the me tab. The photo row opens a popup, the invite row opens the share
    // screen, and the settings row leads to the language screen, where English is chosen and
    // saved.
    @Test
    public void theMeTabsPhotoSettingsAndInviteRowsShowAndOpenWhatTheySay() throws Exception {
        HomeTabHostAcitivity home = mainScreen();
        // Tab 3 is the me tab.
        home.selectTab(3);
        Activity me = home.getLocalActivityManager().getCurrentActivity();
        View photo = me.findViewById(R.id.more_person_photo_setting_layout);
        View settings = me.findViewById(R.id.me_set_relayout);
        View invite = me.findViewById(R.id.me_recommended_to);
        assertTrue(Screen.shows(photo) && Screen.shows(settings) && Screen.shows(invite));
        photo.performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());      // take a photo, or pick one
        // The photo popup is closed before the next taps, so the later checks do not depend on it.
        shadowOf(app).getLatestPopupWindow().dismiss();
        invite.performClick();
        nextStarted(ShareInfoActivity.class);
        settings.performClick();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, nextStarted(MoreActivity.class)).setup().get();
        more.findViewById(R.id.rl_language_selection).performClick();
        // choose taps the English row and declines the restart. Only the saved setting is checked
        // afterwards.
        choose(Robolectric.buildActivity(LanguageSelectionActivity.class, nextStarted(LanguageSelectionActivity.class))
                .setup().get(), R.id.ll_english);
        // English is saved as the code en. The test after this one shows traditional Chinese saved
        // as zh-rTW.
        assertEquals("en", VWeChatApplication.getSavedLanguage(app));
    }

    @Test
    public void theLanguageIsChosenFromTheLogin() throws Exception {
        // The login is removed first, so this test starts from a logged-out state and shows the
        // login screen's language row.
        new LoginSharedPre(app).removeLogin();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View language = login.findViewById(R.id.language_selection_ll);
        assertTrue(Screen.shows(language));
        language.performClick();
        choose(Robolectric.buildActivity(LanguageSelectionActivity.class, nextStarted(LanguageSelectionActivity.class))
                .setup().get(), R.id.ll_chinese_traditional);
        // The traditional Chinese row saves the resource-qualifier form zh-rTW, not a plain
        // language code.
        assertEquals("zh-rTW", VWeChatApplication.getSavedLanguage(app));
    }

    @Test
    public void aWorkCirclePostWithAPictureStartsFromItsEntry() throws Exception {
        HomeTabHostAcitivity home = mainScreen();
        // Tab 2 is the bench. Its cells load from the server, so the work circle cell is polled
        // for.
        home.selectTab(2);
        Activity bench = home.getLocalActivityManager().getCurrentActivity();
        View[] cell = new View[1];
        // Find.benchCell searches the top pager for the cell labelled Work circle, and returns
        // null until that cell is laid out.
        waitFor(() -> (cell[0] = Find.benchCell(bench.findViewById(R.id.top_app_pager), "Work circle")) != null);
        cell[0].performClick();
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class, nextStarted(WorkCircleActivity.class))
                .setup().get();
        View entry = circle.findViewById(R.id.cameraImageView);
        assertTrue(Screen.shows(entry));
        entry.performClick();
        // The popup's album row starts the picker. Its result is handed back below, and the circle
        // then opens the post screen.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album_ll).performClick();
        shadowOf(circle).receiveResult(shadowOf(circle).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(Pictures.png(app, "lunch.png"))));
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class, nextStarted(PostTalkActivity.class)).setup().get();
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("Team lunch");
        post.findViewById(R.id.btn_publish).performClick();
        // A post with this text in the stub store proves that the publish tap sent the post.
        waitFor(() -> server.store.find("posts", "content", "Team lunch") != null);
    }

    @Test
    public void aMeetingsTimeIsPickedFromItsRow() throws Exception {
        // On the meetings screen, the top bar's right button opens the create screen.
        Robolectric.buildActivity(MeetingMainActivity.class).setup().get().findViewById(R.id.a_topbar_right_btn).performClick();
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class,
                nextStarted(CreateMeettingActivity.class)).setup().get();
        View time = create.findViewById(R.id.ll_new_task_date);
        assertTrue(Screen.shows(time));
        time.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds a container of fields whose first child is the
        // DatePicker.
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((DatePicker) fields.getChildAt(0)).updateDate(2031, 2, 4);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's posted callbacks run, so the time field is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the date part and the space after it are checked. The time that follows is left
        // unchecked.
        assertTrue(((TextView) create.findViewById(R.id.meetting_time_tv)).getText().toString().startsWith("2031-03-04 "));
    }

    // Binds mail by hand. The first login's domain has no settings, so it fails. The failure
    // dialog leads to the other ways to bind, and there the stub's IMAPS and SMTPS ports are
    // entered.
    @Test
    public void mailIsBoundByHandThroughTheOtherWaysToBind() throws Exception {
        Mail mail = Mail.of(server);
        MailLoginActivity login = Robolectric.buildActivity(MailLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mail_user_name)).setText("zhouqi@nowhere-corp.test");
        ((EditText) login.findViewById(R.id.user_pwd)).setText("mail123");
        login.findViewById(R.id.login_submit).performClick();
        AlertDialog[] failed = new AlertDialog[1];                 // no settings for that domain: it can't connect
        // The failure shows as an alert dialog after a network attempt, so the test waits until
        // one is showing.
        waitFor(() -> (failed[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && failed[0].isShowing());
        // The dialog's positive button opens the screen of other ways to bind.
        failed[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MailBoundOtherActivity ways = Robolectric.buildActivity(MailBoundOtherActivity.class,
                nextStarted(MailBoundOtherActivity.class)).setup().get();
        // A provider's entry must show beside the other-servers entry.
        assertTrue(Screen.shows(ways.findViewById(R.id.mail_139)));
        View other = ways.findViewById(R.id.mail_other);
        assertTrue(Screen.shows(other));
        other.performClick();
        MailSetupActivity setup = Robolectric.buildActivity(MailSetupActivity.class, nextStarted(MailSetupActivity.class))
                .setup().get();
        ((EditText) setup.findViewById(R.id.imap_server_name)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.imap_port)).setText(String.valueOf(mail.imapsPort));
        ((CheckBox) setup.findViewById(R.id.imap_ssl)).setChecked(true);
        ((EditText) setup.findViewById(R.id.smtp_server_name)).setText("127.0.0.1");
        ((EditText) setup.findViewById(R.id.smtp_port)).setText(String.valueOf(mail.smtpsPort));
        ((CheckBox) setup.findViewById(R.id.smtp_ssl)).setChecked(true);
        ((EditText) setup.findViewById(R.id.mail_user_name)).setText("liming@example.com");
        ((EditText) setup.findViewById(R.id.mail_password)).setText("mail123");
        // The fields above point both protocols at the stub's ports on loopback, with SSL on. The
        // address entered here, not the first login's, is the one checked at the end.
        View save = setup.findViewById(R.id.a_topbar_right_btn);
        assertTrue(Screen.shows(save));
        save.performClick();
        // The login runs in the background, so the static logged-in state is polled.
        waitFor(MailConfigModel::isLoggedIn);
        // The account saved is the address from the setup form.
        assertEquals("liming@example.com", MailConfigModel.getUserName());
    }

    @Test
    public void theStoreOpenedFromTheBenchListsItsAppsAndOneOpensItsPage() throws Exception {
        WorkAppStoreActivity store = storeFromTheBench();
        ListView[] apps = new ListView[1];                                   // the first tab: personal apps
        // Label 1 selects the personal apps page. The page's view is created later than the
        // activity, so the test waits for both the list and more than one row.
        waitFor(() -> (apps[0] = storePage(store, 1)) != null && apps[0].getAdapter().getCount() > 1);
        assertTrue(Screen.shows(apps[0]));
        // The first row is laid out from the first app of the list.
        View app = apps[0].getChildAt(0).findViewById(R.id.ll_app_container);
        assertEquals("Leave requests", ((TextView) app.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Screen.shows(app));
        app.performClick();
        Intent opened = nextStarted(AppDetailActivity.class);
        // The started intent carries the tapped app's id as a string extra.
        assertEquals("300002", opened.getStringExtra("appId"));
        // Its page shows the app; the user leaves it (the screen keeps the app in a static field until then).
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class, opened).setup();
        waitFor(() -> "Leave requests".contentEquals(((TextView) detail.get().findViewById(R.id.tv_app_name)).getText()));
        // Runs the page's lifecycle through to destroy, which the comment above gives as the point
        // where the page lets the app go.
        detail.pause().stop().destroy();
    }

    // Finds an app through the store's search. Its page, which knows the member follows that app,
    // unfollows it after a confirmation, and the follow is gone from the stub store.
    @Test
    public void anAppFoundByTheStoresSearchIsUnfollowedFromItsPage() throws Exception {
        // Seeds the follow of app 300001 by member 400001, so the app's page opens in the followed
        // state.
        server.store.add("appFollows", new JSONObject().fluentPut("userId", "400001").fluentPut("appId", "300001"));
        WorkAppStoreActivity store = storeFromTheBench();
        View search = store.findViewById(R.id.ll_titlebar_ricon);
        assertTrue(Screen.shows(search));
        search.performClick();
        AppSearchActivity find = Robolectric.buildActivity(AppSearchActivity.class, nextStarted(AppSearchActivity.class)).setup().get();
        ((CommonSearchLayout) find.findViewById(R.id.search_layout)).setText("Expense");
        ListView results = find.findViewById(R.id.lv_search_app);
        // Waits until the search adapter replaces any other adapter and holds exactly the one
        // match.
        waitFor(() -> results.getAdapter() instanceof AppSearchListAdapter && results.getAdapter().getCount() == 1);
        // Called for the list's layout, so getChildAt(0) has a row. Its result is not asserted.
        Screen.shows(results);
        View app = results.getChildAt(0).findViewById(R.id.ll_apps_container);
        assertEquals("Expense claims", ((TextView) app.findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(Screen.shows(app));
        app.performClick();
        // Its page, of an app Li follows, unfollows it; the page closes (it keeps its app in a static field till then).
        ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class,
                nextStarted(AppDetailActivity.class)).setup();
        View unfollow = detail.get().findViewById(R.id.ll_titlebar_ricon);
        // Polled, not asserted at once, because the icon may show only after the page has loaded.
        waitFor(() -> Screen.shows(unfollow));
        unfollow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page finishes itself after the unfollow. The store is then checked for the follow
        // record.
        waitFor(() -> detail.get().isFinishing());
        assertNull(server.store.find("appFollows", "appId", "300001"));
        detail.pause().stop().destroy();
    }

    @Test
    public void aStoreSearchThatFindsNothingLeavesNoRowOfTheLastOne() throws Exception {
        WorkAppStoreActivity store = storeFromTheBench();
        store.findViewById(R.id.ll_titlebar_ricon).performClick();
        AppSearchActivity find = Robolectric.buildActivity(AppSearchActivity.class, nextStarted(AppSearchActivity.class)).setup().get();
        CommonSearchLayout query = find.findViewById(R.id.search_layout);
        query.setText("Leave");
        ListView results = find.findViewById(R.id.lv_search_app);
        // Leave matches exactly one app, so one row is laid out before the empty search.
        waitFor(() -> results.getAdapter() instanceof AppSearchListAdapter && results.getAdapter().getCount() == 1);
        assertTrue(Screen.shows(results.getChildAt(0)));
        // A query that matches no app. The search's no-results toast is the signal that it has
        // been handled.
        query.setText("Qzxvw");
        waitFor(() -> app.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));
        Screen.shows(results);                                               // the list's next layout
        // No children after the relayout, so no row of the previous result is still drawn.
        assertEquals(0, results.getChildCount());
    }

    @Test
    public void aCardIsFoundByTheCardHoldersSearch() throws Exception {
        // Seeds one card owned by the logged-in number. Its name, spelling and company are what
        // the search can match.
        server.store.add("cards", new JSONObject().fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Sun Li").fluentPut("spell", "sunli").fluentPut("company", "Globex")
                .fluentPut("telNum1", "13900000007").fluentPut("telType1", "1"));
        // Nothing in the app opens the card holder (README): it starts as its host would start it.
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", "400001")).setup().get();
        ListView cards = holder.findViewById(R.id.lv_cards);
        // The holder's list loads from the server. One item means the seeded card has arrived.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        View search = holder.findViewById(R.id.rl_search_input);
        assertTrue(Screen.shows(search));
        search.performClick();
        AddressSearchActivity find = Robolectric.buildActivity(AddressSearchActivity.class,
                nextStarted(AddressSearchActivity.class)).setup().get();
        ((CommonSearchLayout) find.findViewById(R.id.search_layout)).setText("Sun");
        RecyclerView results = find.findViewById(R.id.contact_list);
        // The search screen's list shows cards through a FastItemAdapter. The test waits for that
        // adapter with one item.
        waitFor(() -> results.getAdapter() instanceof FastItemAdapter && ((FastItemAdapter<?>) results.getAdapter()).getAdapterItemCount() == 1);
        View card = row(results, 0);
        assertTrue(Screen.shows(card));
        card.performClick();
        // The detail intent carries the card as a serializable CardModel under sortModel. Its name
        // proves the right card was tapped.
        assertEquals("Sun Li", ((CardModel) nextStarted(CardDetailActivity.class).getSerializableExtra("sortModel")).getName());
    }

    /** The main screen as the login opens it, once the address book is on the phone. */
    private HomeTabHostAcitivity mainScreen() {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The flag is the text true under update_checkAddress in the app's cache, read without a
        // context through ACache.get().
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        return home;
    }

    /** The app store, opened from the bench's "more". */
    private WorkAppStoreActivity storeFromTheBench() {
        HomeTabHostAcitivity home = mainScreen();
        home.selectTab(2);
        DragGrid grid = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.userGridView);
        // The grid fills from the server. storeEntry returns -1 until the entry is there.
        waitFor(() -> storeEntry(grid) >= 0);
        // The view passed is null and the id is 0. Only the position found by storeEntry picks the
        // entry.
        grid.performItemClick(null, storeEntry(grid), 0);                     // the bench's "more"
        return Robolectric.buildActivity(WorkAppStoreActivity.class, nextStarted(WorkAppStoreActivity.class)).setup().get();
    }

    /** A chat with Wang and Zhang, Li's general contacts, started from the messages tab's send. */
    private MsgDetailActivity chatFromTheMessagesTab() throws Exception {
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400002"));
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400003"));
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        HomeTabHostAcitivity home = mainScreen();
        home.selectTab(1);                                                     // the tab fetches the general contacts
        // Member 400003 counting as a general contact shows that the tab's fetch has stored the
        // seeded list.
        waitFor(() -> VWeChatApplication.getInstance().getSpUtil().isCommonContact("400003"));
        // On each poll, the queued connection job runs first. Then both ends are checked: the
        // app's ChatConnection and the stub IM server's view of member 400001.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return ChatConnection.getInstance().isConnected() && Im.of(server).isOnline("400001");
        });
        // Tab 0 is the messages tab.
        home.selectTab(0);
        View send = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_fasong);
        assertTrue(Screen.shows(send));
        send.performClick();
        // This screen is only set up. Its own start of the contact picker is what the next line
        // takes.
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        ContactWithGeneralActivity picker = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().get();
        RecyclerView general = picker.findViewById(R.id.general_members);
        // Both seeded contacts must be listed before their rows are tapped.
        waitFor(() -> general.getAdapter().getItemCount() == 2);
        // Tapping a row selects that contact. Both rows are selected before the confirm.
        row(general, 0).performClick();
        row(general, 1).performClick();
        picker.findViewById(R.id.commit_Btn).performClick();                 // shows: its layout gives it the word Confirm
        return Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get();
    }

    /** Taps a language's row on the language screen (it shows), and leaves the restart for later. */
    private static void choose(LanguageSelectionActivity languages, int row) {
        View language = languages.findViewById(row);
        assertTrue(Screen.shows(language));
        language.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the posted work run, so the finish is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(languages.isFinishing());
    }

    /** The list's row at that position, scrolled into view and laid out as the phone shows it. */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        // Both specs are EXACTLY, so the list takes exactly Screen.WIDTH by Screen.HEIGHT,
        // whatever its parent.
        list.measure(View.MeasureSpec.makeMeasureSpec(Screen.WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Screen.HEIGHT, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, Screen.WIDTH, Screen.HEIGHT);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The bubble of a picture among the rows the chat shows, laid out as the phone shows them; null while none. */
    private static View picture(ListView messages) {
        Screen.shows(messages);
        for (int i = 0; i < messages.getChildCount(); i++) {
            View bubble = messages.getChildAt(i).findViewById(R.id.ll_content);
            if (bubble != null && bubble.getVisibility() == View.VISIBLE) {
                return bubble;
            }
        }
        return null;
    }

    /** Where the bench's grid shows the entry that opens the app store, -1 while none. */
    private static int storeEntry(DragGrid grid) {
        // The null check is part of the loop condition, so a grid without an adapter yields -1
        // instead of throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (((CollectionAppDTO) grid.getAdapter().getItem(i)).getShowType() == 2) {
                return i;
            }
        }
        return -1;
    }

    /** The store's list of the apps of that label (1 personal, 2 team), null while its page has none. */
    private static ListView storePage(WorkAppStoreActivity store, int label) {
        for (Fragment page : store.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("lableId") == label && page.getView() != null) {
                return page.getView().findViewById(R.id.lv_head_news);
            }
        }
        return null;
    }
}
