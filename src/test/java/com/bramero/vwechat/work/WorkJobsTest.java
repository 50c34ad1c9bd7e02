/*
 * Runs the work-side journeys of the app end to end under Robolectric: each test drives real
 * activities by clicks and typed text, lets the app talk over HTTP to a StubServer started for
 * that test, and then checks both the screens and the rows the server keeps in server.store. The
 * @Before method clears singletons that outlive a test's Application, points the cached base URLs
 * at the new server and writes a login into ACache, so every test begins logged in as LI. Screens
 * the app starts are not launched by themselves: each step takes the started Intent with
 * nextStarted and builds the activity from it, so a test must follow the order in which the app
 * opens screens. The private helpers near the end navigate (work tab, bench, address book,
 * pickers), read lists (names, post, taskTitles, comments) and send calls as a second member
 * straight to the gateway.
 */
package com.bramero.vwechat.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.util.CollectionUtils;
import com.bramero.vwechat.collection.view.CollectionActivity;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.createcompany.view.CreateCompanyActivity;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.view.impl.AddSubDeptActivity;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterEnterpriseInfoActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.managecompany.view.impl.SetDeptActivity;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.AddressBookActivity;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.ui.im.work.NewCreateTaskActivity;
import com.bramero.vwechat.ui.im.work.ReplySituationActivity;
import com.bramero.vwechat.ui.im.work.TaskDetail1Activity;
import com.bramero.vwechat.ui.im.work.TaskMainActivity;
import com.bramero.vwechat.ui.im.work.TaskReplyActivity;
import com.bramero.vwechat.ui.im.workCircle.PostTalkByShareActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SelPersonPreActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.password.JudgeIsLoginOrRegister;
import com.bramero.vwechat.ui.password.SmsCodeActivity;
import com.bramero.vwechat.ui.theother.FontSizeSetActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.DragGrid;
import com.bramero.vwechat.work.appstore.view.WorkAppStoreActivity;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.view.impl.AppSearchActivity;

import com.bramero.wechat.library_cardholder.ui.activity.CardHolderMainActivity;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.activity.EditCardActivity;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.Crypto;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;

/**
 * The work part's jobs against the server stand-in, each as a user does it on the app's own screens: the work bench
 * and the app store, tasks between colleagues, the work circle, an H5 app in the browser, an admin adding a
 * member to a department, favourites synced to their account, and the business-card holder.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    /**
     * Member id of the member every test starts logged in as; the manage tests expect the manage
     * entry for him, and the tests compare stored ids such as userId, memberId and receiver
     * against it.
     */
    private static final String LI = "400001";     // 13800000001, data/contacts.json
    /**
     * Member id of the second member, whose company page must hide the manage entry and who acts
     * "from his own phone" through asWang and as().
     */
    private static final String WANG = "400002";   // 13800000002

    /**
     * Started in start() and stopped in stop(); tests both seed its store before building screens
     * and read the store back for their assertions.
     */
    private StubServer server;

    /**
     * Runs before each test. The order matters: the cached singletons are reset first, then the
     * server is started so its URL can be written into ACache, and only then is the login written,
     * because logIn asks the new server's gateway for the AES key.
     */
    @Before
    public void start() throws Exception {
        // With the static instance set to null, the next LocalBroadcastManager.getInstance builds
        // a new manager bound to this test's Application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        Field http = HttpUtil.class.getDeclaredField("instance");   // keeps the first test's Application
        // setAccessible lets reflection write the field whatever its access; passing null as the
        // target to set writes the static field.
        http.setAccessible(true);
        http.set(null, null);
        // Started with port 0; the address it ends up on is only ever read back through
        // server.url().
        server = StubServer.start(0);
        // All three cached URLs point at the one server, so whichever of them a screen reads, its
        // request reaches the same server.store the test inspects.
        ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", server.url());
        ACache.get(RuntimeEnvironment.getApplication()).put("SSOURL", server.url());
        ACache.get(RuntimeEnvironment.getApplication()).put("newFileUrl", server.url());
        // The starting identity for every test; tests that act as WANG call logIn or mainScreen
        // again, which overwrite the same cache keys.
        logIn("13800000001", LI);
    }

    /**
     * Runs after each test, in this order: settle while the server is still up, then the login is
     * removed, then the server stops, and last the wait until no thread named netty_server is
     * alive, so the next test does not start beside the old server's threads.
     */
    @After
    public void stop() {
        settle();
        new LoginSharedPre(RuntimeEnvironment.getApplication()).removeLogin();   // logged out: the IM connection isn't made again
        server.stop();
        // Thread.getAllStackTraces lists the live threads; the wait ends only once none of them
        // carries that name.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void benchShowsStoredAppsAndAnAppFollowedFromItsDetailPage() throws Exception {
        Activity bench = workTab();
        waitFor(() -> topApps(bench).contains("Leave requests"));   // preset
        // The not-yet-followed precondition; without it the final wait could pass on data that was
        // in the grid from the start.
        assertTrue(!names(((DragGrid) bench.findViewById(R.id.userGridView)).getAdapter()).contains("Expense claims"));

        // storeFromTheBench taps the grid's store entry and returns the built store screen.
        WorkAppStoreActivity store = storeFromTheBench(bench);
        // Page 2 is the team apps page; its list fills in after the fragment's request comes back.
        waitFor(() -> storePage(store, 2).contains("Expense claims"));   // the team apps
        android.widget.ListView team = storeList(store, 2);
        // getView builds the row for the index storePage found, so the click lands on Expense
        // claims' ll_app_container whatever order the server sends.
        team.getAdapter().getView(storePage(store, 2).indexOf("Expense claims"), null, team)
                .findViewById(R.id.ll_app_container).performClick();
        // nextStarted gives the Intent the click started, so the detail screen is built with the
        // same extras the store passed to it.
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class, nextStarted(AppDetailActivity.class)).setup().get();
        // detailLoaded is true once the detail text is non-empty, which is the sign the app's data
        // has arrived.
        waitFor(() -> detailLoaded(detail));
        detail.findViewById(R.id.btn_start_app).performClick();   // "Follow" on an app not followed yet
        // The follow is checked on the server: an appFollows row for appId 300001, the id the next
        // test edits to change Expense claims.
        waitFor(() -> server.store.find("appFollows", "appId", "300001") != null);

        // A new main screen, so the bench reloads its grid from the server rather than showing the
        // list it built before the follow.
        Activity again = workTab();
        waitFor(() -> names(((DragGrid) again.findViewById(R.id.userGridView)).getAdapter()).contains("Expense claims"));
    }

    /**
     * Gives app 300001 a type value (5) outside those the test expects the client to label, and
     * checks the detail page still opens and shows the unknown string in tv_app_type.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void anAppOfAKindTheClientDoesntKnowShowsItsDetailPage() throws Exception {
        // The edit is made before any screen is built, so the first request for the app already
        // sees type 5.
        server.store.find("apps", "id", "300001").put("type", 5);   // a kind of app newer than the client
        WorkAppStoreActivity store = storeFromTheBench(workTab());
        waitFor(() -> storePage(store, 2).contains("Expense claims"));
        android.widget.ListView team = storeList(store, 2);
        team.getAdapter().getView(storePage(store, 2).indexOf("Expense claims"), null, team)
                .findViewById(R.id.ll_app_container).performClick();
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class, nextStarted(AppDetailActivity.class)).setup().get();
        waitFor(() -> detailLoaded(detail));
        assertEquals(detail.getString(R.string.unknown), ((TextView) detail.findViewById(R.id.tv_app_type)).getText().toString());
    }

    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theBenchsMessageRowStillShowsAfterTheFontSizeIsChanged() throws Exception {
        // The home screen is kept so the test can switch tabs on it before and after the font
        // change.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        Activity bench = workTab(home);
        // Tab 3 is selected so the work tab is left before the font screen runs, as a user would
        // leave it.
        home.selectTab(3);
        FontSizeSetActivity font = Robolectric.buildActivity(FontSizeSetActivity.class).setup().get();
        View bar = font.findViewById(R.id.custom_seek_bar);   // the largest size, tapped
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; both events
        // share time 0 and the same point, so the bar sees one tap rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth(), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
        // The back row is pressed to leave the font screen as a user would.
        font.findViewById(R.id.ll_back).performClick();
        // Back to tab 2, the bench built before the font change, not a new one.
        home.selectTab(2);
        // No message is sent in this test, so the expected text is the no-latest-message string;
        // the point is that work_msg_2 still shows it after the return.
        waitFor(() -> bench.getString(R.string.no_latest_message).equals(((TextView) bench.findViewById(R.id.work_msg_2)).getText().toString()));
    }

    /**
     * Destroys the main screen and checks that the bench, one of its child activities, is gone
     * from all three places that can deliver to it: the application's receivers for the
     * getCorpAppList action, LocalBroadcastManager's receiver map and the EventBus.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theBenchClosedWithTheMainScreenIsToldNothingMore() throws Exception {
        org.robolectric.android.controller.ActivityController<HomeTabHostAcitivity> main = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();
        Activity bench = workTab(main.get());
        // Driven through pause, stop and destroy in lifecycle order, as the system would end the
        // screen.
        main.pause().stop().destroy();
        // The receiver is read by reflection so the checks below can look for that exact object.
        Object receiver = ReflectionHelpers.getField(bench, "actionReceiver");
        // getReceiversForIntent lists the receivers the shadow application holds for an intent
        // with that action.
        assertTrue(!Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.bramero.vwechat.getCorpAppList")).contains(receiver));
        // mReceivers is LocalBroadcastManager's internal map keyed by receiver; a missing key
        // means the receiver is not registered there.
        assertTrue(!ReflectionHelpers.<Map<?, ?>>getField(LocalBroadcastManager.getInstance(bench), "mReceivers").containsKey(receiver));
        assertTrue(!de.greenrobot.event.EventBus.getDefault().isRegistered(bench));
    }

    /**
     * The store's two pages (lableId 1 and 2) list their kinds of app, and the search screen
     * reached from its title bar finds Leave requests by a partial name.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void storeListsEachKindOfAppAndItsSearchFindsAnApp() throws Exception {
        WorkAppStoreActivity store = storeFromTheBench(workTab());
        // Both pages fill in on their own, so the wait covers both before page 1 is compared
        // exactly.
        waitFor(() -> storePage(store, 1).contains("Leave requests") && storePage(store, 2).contains("Expense claims"));
        assertEquals("[Leave requests]", storePage(store, 1).toString());   // personal apps only
        store.findViewById(R.id.ll_titlebar_ricon).performClick();
        // The title bar's right icon starts AppSearchActivity, built here from the started intent.
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class, nextStarted(AppSearchActivity.class)).setup().get();
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("Leave");
        // The results list is looked up once; the wait below reads its adapter as it changes.
        android.widget.ListView results = search.findViewById(R.id.lv_search_app);
        // The adapter's type is checked first, since the list may hold a different adapter before
        // the results arrive; then at least one row.
        waitFor(() -> results.getAdapter() instanceof AppSearchListAdapter && results.getAdapter().getCount() > 0);
        assertEquals("[Leave requests]", names(results.getAdapter()).toString());
    }

    /**
     * The server is made unreachable after the search screen is built, so only the search request
     * fails; the screen must then show the no-results toast and leave no loading dialog on itself.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aSearchTheServerDoesntAnswerEndsItsLoading() throws Exception {
        WorkAppStoreActivity store = storeFromTheBench(workTab());
        store.findViewById(R.id.ll_titlebar_ricon).performClick();
        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class, nextStarted(AppSearchActivity.class)).setup().get();
        // Only sysUrl is changed; the other cached URLs still point at the running server.
        ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", "http://127.0.0.1:1/");   // the server out of reach
        ((CommonSearchLayout) search.findViewById(R.id.search_layout)).setText("Leave");
        waitFor(() -> search.getString(R.string.no_results).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A dialog's context may be a wrapper around the activity, so its base context is compared
        // to tell the search screen's dialogs from any others in ShadowDialog's list.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == search));   // no "loading" left on it
    }

    /**
     * LI gets the manage screen from his company page, listing two departments, while WANG's
     * company page hides ll_manager.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theCompanysAdminManagesItFromTheAddressBook() throws Exception {
        // manageFromTheAddressBook also asserts that ll_manager is visible before tapping it.
        ManageEntranceActivity manage = manageFromTheAddressBook(mainScreen("13800000001", LI));
        assertEquals(2, ((android.widget.ListView) manage.findViewById(R.id.address_list)).getAdapter().getCount());   // Sales, Research

        // logIn rewrites the cached identity; mainScreen then builds a new main screen, so nothing
        // from LI's screens is reused.
        logIn("13800000002", WANG);
        ContactsActivity company = companyFromTheAddressBook(mainScreen("13800000002", WANG));
        // GONE, not INVISIBLE: the entry takes no room on the page.
        assertEquals(android.view.View.GONE, company.findViewById(R.id.ll_manager).getVisibility());
    }

    /**
     * Admin path: a sub-department is added from the manage screen, then a member is added inside
     * Sales, and both are checked on the server.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void adminAddsADepartmentAndAMemberToADepartment() throws Exception {
        ManageEntranceActivity manage = manageFromTheAddressBook(mainScreen("13800000001", LI));
        manage.findViewById(R.id.add_sub_dept).performClick();
        // Kept for receiveResult, which matches a result to the Intent that asked for it.
        Intent adding = nextStarted(AddSubDeptActivity.class);
        AddSubDeptActivity addDept = Robolectric.buildActivity(AddSubDeptActivity.class, adding).setup().get();
        ((EditText) addDept.findViewById(R.id.dept_name)).setText("Support");
        addDept.findViewById(R.id.ll_upadte_tv).performClick();
        // The add screen finishes once its request is answered; only then is its result code
        // final.
        waitFor(addDept::isFinishing);
        // Activities built separately get no results from each other, so the add screen's result
        // code is delivered to the manage screen by hand, with no data.
        Shadows.shadowOf(manage).receiveResult(adding, Shadows.shadowOf(addDept).getResultCode(), null);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == manage));   // no "loading" left on it
        // The new department's orgNum is 200001, the company id logIn caches as ENTERPRISE_INFO.
        assertEquals("200001", server.store.find("departments", "partName", "Support").getString("orgNum"));

        // position looks rows up by name, so the steps do not depend on the order the server lists
        // departments.
        android.widget.ListView rows = manage.findViewById(R.id.address_list);
        rows.performItemClick(null, position(rows, "Sales"), 0);   // into Sales
        // add_worker is tapped after entering Sales, so the form is opened for that department.
        manage.findViewById(R.id.add_worker).performClick();
        AddWorkerActivity form = Robolectric.buildActivity(AddWorkerActivity.class, nextStarted(AddWorkerActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.user_name)).setText("Chen Jie");
        ((EditText) form.findViewById(R.id.phone_num)).setText("13800000009");
        ((EditText) form.findViewById(R.id.job)).setText("Sales");
        // The save is checked on the server, since the form offers nothing else the test reads.
        form.findViewById(R.id.save).performClick();
        waitFor(() -> server.store.find("members", "telNum", "13800000009") != null);
        // Read again after the wait, so the row is known to exist.
        JSONObject member = server.store.find("members", "telNum", "13800000009");
        assertEquals("Chen Jie", member.getString("memberName"));
        // orgNum 300001 is Sales, the department entered above (the rename test reads Sales under
        // that id); corpId is the company.
        assertEquals("300001", member.getString("orgNum"));
        assertEquals("200001", member.getString("corpId"));
    }

    /**
     * After Sales is renamed, the manage screen must list the company's departments again;
     * position finding Research is the assertion, as it throws AssertionError when the row is
     * missing.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void afterRenamingADepartmentTheAdminIsBackAtItsParent() throws Exception {
        ManageEntranceActivity manage = manageFromTheAddressBook(mainScreen("13800000001", LI));
        android.widget.ListView rows = manage.findViewById(R.id.address_list);
        rows.performItemClick(null, position(rows, "Sales"), 0);   // into Sales
        manage.findViewById(R.id.set_dept).performClick();
        // Kept to pair the rename screen's result with the request, as in the department test
        // above.
        Intent setting = nextStarted(SetDeptActivity.class);
        SetDeptActivity set = Robolectric.buildActivity(SetDeptActivity.class, setting).setup().get();
        ((EditText) set.findViewById(R.id.dept_name)).setText("Sales East");
        set.findViewById(R.id.ll_upadte_tv).performClick();
        waitFor(set::isFinishing);
        // The result code is handed to the manage screen by hand, with no data, once the rename
        // screen has finished.
        Shadows.shadowOf(manage).receiveResult(setting, Shadows.shadowOf(set).getResultCode(), null);
        // Department 300001 is Sales, the one entered above.
        assertEquals("Sales East", server.store.find("departments", "id", "300001").getString("partName"));
        position(rows, "Research");   // the company's departments are listed again
    }

    /**
     * Sign-up into company creation: the SMS code is read out of the sms row the server stored,
     * the submit must lead to JudgeIsLoginOrRegister, and the company form is then built by hand
     * with the extras it needs.
     */
    @Test
    public void aNewUserCreatesACompanyAndIsItsAdmin() throws Exception {
        // The sign-up's SMS code verifies the number (its session); nothing in the app opens the company form.
        SmsCodeActivity code = Robolectric.buildActivity(SmsCodeActivity.class,
                new Intent().putExtra("telNum", "13800000008")).setup().get();
        // The send is checked on the server. The code is cut out by replaceAll: any non-digits,
        // six digits captured, the rest dropped; for example "code 123456, valid" becomes
        // "123456".
        waitFor(() -> server.store.find("sms", "tel", "13800000008") != null);
        ((EditText) code.findViewById(R.id.code_et)).setText(
                server.store.find("sms", "tel", "13800000008").getString("text").replaceAll("\\D*(\\d{6}).*", "$1"));
        // Submitting the code is what moves the app to the next screen.
        code.findViewById(R.id.submit_btn).performClick();
        // Only awaited, not built: the test builds the company form itself next.
        nextStarted(JudgeIsLoginOrRegister.class);
        // The cities are read from ACache as JSON text; parseArray turns them into strings and
        // they are copied into an ArrayList because putStringArrayListExtra takes one.
        java.util.ArrayList<String> cities = new java.util.ArrayList<>(com.alibaba.fastjson.JSON.parseArray(
                ACache.get(RuntimeEnvironment.getApplication()).getAsString("cities"), String.class));

        // The form needs phone_num, password and cities; cities feeds the city dialog used below.
        CreateCompanyActivity form = Robolectric.buildActivity(CreateCompanyActivity.class, new Intent()
                .putExtra("phone_num", "13800000008").putExtra("password", "a1234567").putStringArrayListExtra("cities", cities))
                .setup().get();
        ((EditText) form.findViewById(R.id.company_user)).setText("Zhou Min");
        ((EditText) form.findViewById(R.id.company_name)).setText("Zhou Design");
        // The city field opens an AlertDialog, read back as the latest dialog.
        form.findViewById(R.id.company_city).performClick();
        AlertDialog cityChoice = (AlertDialog) ShadowDialog.getLatestDialog();
        // rowShowing finds the row whose textId shows the city, so the pick does not rely on the
        // list's order.
        Shadows.shadowOf(cityChoice).clickOnItem(rowShowing(cityChoice.getListView(), R.id.textId, "上海"));
        form.findViewById(R.id.company_create).performClick();
        // The form is done once it starts LoginActivity; the checks below read the rows the server
        // stored.
        nextStarted(LoginActivity.class);   // the new company's admin logs in

        // The company row is found by the name typed into the form.
        JSONObject company = server.store.find("companies", "name", "Zhou Design");
        assertEquals("上海", company.getString("regionName"));
        JSONObject member = server.store.find("members", "telNum", "13800000008");
        assertEquals("Zhou Min", member.getString("memberName"));
        // The creator's member row must point at the new company's corpId.
        assertEquals(company.getString("corpId"), member.getString("corpId"));
        // getBooleanValue gives false when the flag is missing, so a member without it fails the
        // check.
        assertTrue(member.getBooleanValue("internetManager"));
    }

    /**
     * The same company form, but the gateway answers with an HTML page; the app must show the
     * asserted toast rather than stall on a reply it cannot read as JSON.
     */
    @Test
    public void theCompanyFormAnsweredWithAnErrorPageSaysSo() throws Exception {
        // A one-city list, so the dialog offers only the city picked below.
        CreateCompanyActivity form = Robolectric.buildActivity(CreateCompanyActivity.class, new Intent().putExtra("phone_num", "13800000008")
                .putExtra("password", "a1234567").putStringArrayListExtra("cities", new java.util.ArrayList<>(List.of("上海")))).setup().get();
        ((EditText) form.findViewById(R.id.company_user)).setText("Zhou Min");
        ((EditText) form.findViewById(R.id.company_name)).setText("Zhou Design");
        form.findViewById(R.id.company_city).performClick();
        AlertDialog cityChoice = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(cityChoice).clickOnItem(rowShowing(cityChoice.getListView(), R.id.textId, "上海"));
        // The route is set only after the form is filled, so just the create request and anything
        // after it get the HTML page.
        server.route("/ncag/", request -> "<html><body>502 Bad Gateway</body></html>");   // a proxy's page, not the gateway's JSON
        form.findViewById(R.id.company_create).performClick();
        // ShadowToast keeps the latest toast's text; String.valueOf keeps the compare safe while
        // no toast has been shown.
        waitFor(() -> "请检查网络".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * The certification form's size dialog must list four sizes, and picking the second one is
     * stored as corpMemberNumber "2": row 1 of 0 to 3, stored one higher than its row.
     */
    @Test
    public void companyFormsSizeDialogShowsTheSizesAndThePickedSizeIsStored() throws Exception {
        // The manage screen hides its certification button: the certification screen is opened as it would open it.
        EnterpriseCertificationActivity cert = Robolectric.buildActivity(EnterpriseCertificationActivity.class).setup().get();
        // The certification screen's loading dialog must be gone before step1 is tapped.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == cert));   // its status is in
        // step1 starts the enterprise info form.
        cert.findViewById(R.id.step1).performClick();
        EnterEnterpriseInfoActivity form = Robolectric.buildActivity(EnterEnterpriseInfoActivity.class,
                nextStarted(EnterEnterpriseInfoActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.enterprise_name)).setText("ExampleTrading");
        ((EditText) form.findViewById(R.id.contact)).setText("Li Lei");
        ((EditText) form.findViewById(R.id.phone)).setText("13800000001");
        ((EditText) form.findViewById(R.id.city)).setText("上海");
        ((EditText) form.findViewById(R.id.address)).setText("1 Harbour Road");
        // The count field opens the size dialog, read back as the latest dialog.
        form.findViewById(R.id.count).performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new java.util.ArrayList<>();
        // Every row is built with getView, since the dialog's ListView may not have laid out
        // children to read.
        for (int i = 0; i < sizes.getListView().getAdapter().getCount(); i++) {
            shown.add(((TextView) sizes.getListView().getAdapter().getView(i, null, sizes.getListView()).findViewById(R.id.textId)).getText().toString());
        }
        assertEquals("[1-50人, 51-200人, 201-1000人, 1000人以上]", shown.toString());
        // The size is picked by the text it shows, not by its index.
        Shadows.shadowOf(sizes).clickOnItem(rowShowing(sizes.getListView(), R.id.textId, "51-200人"));
        form.findViewById(R.id.save).performClick();
        // save closes the form after its request, so the server row is read only after
        // isFinishing.
        waitFor(form::isFinishing);
        // The certification row is keyed by corpId 200001, the company from logIn; the size sits
        // inside its info object.
        assertEquals("2", server.store.find("certifications", "corpId", "200001").getJSONObject("info").getString("corpMemberNumber"));
    }

    /**
     * A followed H5 app opens from the bench grid: the app starts UnifiedBrowserActivity with a
     * url that carries the token the server issued for the open.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void h5AppOpensFromTheBenchInTheBrowserWithItsSingleSignOnToken() throws Exception {
        // Seeding appFollows before the work tab is built puts Expense claims into the grid
        // without a follow step.
        server.store.add("appFollows", new JSONObject().fluentPut("userId", LI).fluentPut("appId", "300001"));
        DragGrid grid = workTab().findViewById(R.id.userGridView);
        waitFor(() -> names(grid.getAdapter()).contains("Expense claims"));
        // performItemClick with a null view and id 0 calls the grid's item listener for that index
        // as a tap would.
        grid.performItemClick(null, names(grid.getAdapter()).indexOf("Expense claims"), 0);
        Intent browser = nextStarted(UnifiedBrowserActivity.class);
        // The token is read after the click from the first appTokens row.
        String token = server.store.rows("appTokens").get(0).getString("token");
        // The expected url joins the server's base url, the app's h5 path and "?token=", so the
        // browser gets the page and the sign-on token in one string.
        assertEquals(server.url() + "h5/expense/index.html?token=" + token, browser.getStringExtra("url"));
        // The browser is built from the intent with no check after it, so a failure here shows as
        // an exception in setup.
        Robolectric.buildActivity(UnifiedBrowserActivity.class, browser).setup();
    }

    /**
     * A full task round: LI creates a task for WANG, WANG opens and replies to it, LI reads the
     * receipt and then archives the task. Each member's screens come from a new mainScreen, which
     * logs that member in first.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void taskGoesToTheColleaguePickedWhoRepliesAndTheSenderFinishesIt() throws Exception {
        TaskMainActivity tasks = tasksFromTheBench(mainScreen("13800000001", LI));
        // The top bar's right button starts NewCreateTaskActivity.
        tasks.findViewById(R.id.a_topbar_right_btn).performClick();   // new task
        NewCreateTaskActivity create = Robolectric.buildActivity(NewCreateTaskActivity.class,
                nextStarted(NewCreateTaskActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.task_title_et)).setText("Quarterly report");
        ((EditText) create.findViewById(R.id.task_content_et)).setText("Please send the figures");

        create.findViewById(R.id.receiveMan_add_imagebtn).performClick();   // the receiver picker
        pickFromTheCompany(WANG, "300002", "300003");   // Research, Mobile
        // pickFromTheCompany has already waited for the picker to close, so the pick is on the
        // create screen when send is tapped.
        create.findViewById(R.id.send_btn).performClick();
        waitFor(() -> server.store.find("tasks", "title", "Quarterly report") != null);
        JSONObject task = server.store.find("tasks", "title", "Quarterly report");
        // userGroup holds the receivers' ids; with WANG as the only receiver it is his id alone.
        assertEquals(WANG, task.getString("userGroup"));

        // From here the screens are WANG's.
        TaskMainActivity wangs = tasksFromTheBench(mainScreen("13800000002", WANG));
        // The received list lives in a child activity of TaskMainActivity's LocalActivityManager,
        // looked up by its id string.
        AdapterView<?> received = wangs.getLocalActivityManager().getActivity("MyReciveTaskActivity").findViewById(R.id.my_recive_task_lv);
        // More than one row, since row 0 is the header.
        waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() > 1);
        received.performItemClick(null, 1, 1);   // row 0 is the pull-to-refresh header
        TaskDetail1Activity detail = Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup().get();
        // The detail screen gets the task as a serializable TaskInfo extra; its title shows the
        // row opened is the task just sent.
        assertEquals("Quarterly report", ((TaskInfo) detail.getIntent().getSerializableExtra("TaskInfo")).getTitle());
        detail.findViewById(R.id.task_handle).performClick();
        // clickInPopup taps inside the latest PopupWindow the application has seen, so it must
        // come right after the click that opened the popup.
        clickInPopup(detail, R.id.take_photo_ll);   // reply
        TaskReplyActivity reply = Robolectric.buildActivity(TaskReplyActivity.class, nextStarted(TaskReplyActivity.class)).setup().get();
        ((EditText) reply.findViewById(R.id.task_reply_content_et)).setText("Figures attached");
        reply.findViewById(R.id.ll_deletes).performClick();   // send
        // The null check comes first so the content is read only from a receipt row that exists.
        waitFor(() -> server.store.find("taskReceipts", "sendTaskId", task.getString("id")) != null
                && "Figures attached".equals(server.store.find("taskReceipts", "sendTaskId", task.getString("id")).getString("content")));

        // Back to LI, through a new main screen that logs him in again.
        TaskMainActivity mine = tasksFromTheBench(mainScreen("13800000001", LI));
        AdapterView<?> sent = mine.getLocalActivityManager().getActivity("MySendTaskActivity").findViewById(R.id.my_send_task_lv);
        // As for the received list, more than one row because of the header.
        waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() > 1);
        sent.performItemClick(null, 1, 1);
        TaskDetail1Activity own = Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup().get();
        own.findViewById(R.id.task_handle).performClick();
        clickInPopup(own, R.id.photo_album_ll);   // the receipts
        ReplySituationActivity receipts = Robolectric.buildActivity(ReplySituationActivity.class,
                nextStarted(ReplySituationActivity.class)).setup().get();
        android.widget.ListView receivers = receipts.findViewById(R.id.reciver_list);
        // The count rises above 1 once the receipts have loaded under the header row.
        waitFor(() -> receivers.getAdapter().getCount() > 1);
        android.view.View receipt = receivers.getAdapter().getView(1, null, receivers);   // row 0 is the header
        assertEquals("Figures attached", ((TextView) receipt.findViewById(R.id.reciver_reply_tv)).getText().toString());
        // Tapping the receipt shows an AlertDialog whose message joins the replier's name and the
        // reply text.
        receipt.findViewById(R.id.reply_items_ll).performClick();
        assertEquals("Wang Fang回复：Figures attached",
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The sender opens the same popup again from the task's handle button.
        own.findViewById(R.id.task_handle).performClick();
        clickInPopup(own, R.id.take_photo_ll);   // archive (finish)
        // Status "1" on the stored task is the finished state the wait looks for.
        waitFor(() -> "1".equals(server.store.find("tasks", "title", "Quarterly report").getString("status")));
    }

    /**
     * From an app's detail page into the browser and out again to the work circle: the stored post
     * must carry the browser's url as urlLink.
     */
    @Test
    public void anH5AppsPageIsSharedToTheWorkCircleFromTheBrowsersMenu() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("CURRENT_USER", "13800000001");   // as the login leaves it
        // The follow is seeded so the detail page opens for a followed app.
        server.store.add("appFollows", new JSONObject().fluentPut("userId", LI).fluentPut("appId", "300001"));
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("appId", "300001")).setup().get();
        // Both conditions are needed, so the tap below comes after the page has loaded and the
        // button is live.
        waitFor(() -> detail.findViewById(R.id.btn_start_app).isEnabled() && detailLoaded(detail));
        detail.findViewById(R.id.btn_start_app).performClick();
        UnifiedBrowserActivity browser = Robolectric.buildActivity(UnifiedBrowserActivity.class,
                nextStarted(UnifiedBrowserActivity.class)).setup().get();
        // showPopupWindow is called directly; the next line reads the window as the application's
        // latest popup.
        browser.showPopupWindow();                                                 // the "more" menu
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.work_circle_new).performClick();               // share to the work circle
        // The share menu entry starts PostTalkByShareActivity, built from that intent.
        PostTalkByShareActivity share = Robolectric.buildActivity(PostTalkByShareActivity.class,
                nextStarted(PostTalkByShareActivity.class)).setup().get();
        ((EditText) share.findViewById(R.id.post_talk_content_et)).setText("Our expense app");
        share.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> server.store.find("posts", "content", "Our expense app") != null);
        // The url compared is the one in the browser's intent, so whatever the app put there,
        // token included, must reach the post unchanged.
        assertEquals(browser.getIntent().getStringExtra("url"),
                server.store.find("posts", "content", "Our expense app").getString("urlLink"));
    }

    /**
     * Two members on one work circle post: WANG likes it and comments, both land on LI's post on
     * the server, and the feed's row reuse is then checked between a post with comments and one
     * without.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void postIsLikedAndRepliedToByAColleague() throws Exception {
        // LI's work circle, opened from the bench's preset "Work circle" app.
        WorkCircleActivity mine = fromTheBench(Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get(),
                "Work circle", WorkCircleActivity.class);
        // publish returns the pk_message the server gave the post.
        String pk = publish(mine, "Team lunch on Friday");
        // A second post is added from LI's stored row with a new id, content and send time, so it
        // has the same author but no likes or replies.
        server.store.add("posts", ((JSONObject) server.store.find("posts", "pk_message", pk).clone())
                .fluentPut("pk_message", "910002").fluentPut("content", "Fire drill").fluentPut("sendtime", "2020-01-01 09:00:00"));

        // From here the screens are WANG's.
        logIn("13800000002", WANG);
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        AdapterView<?> feed = circle.findViewById(R.id.workCircleListView);
        // More than one item: both posts are in the feed.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1);
        // showReplyPopup opens the like and comment popup for feed position 0, and clickInPopup
        // then taps its like icon.
        circle.showReplyPopup(feed, 0);
        clickInPopup(circle, R.id.zan_icon_ImageView);
        // The like is checked on the server against LI's post id.
        waitFor(() -> server.store.find("postLikes", "pk_message", pk) != null);
        circle.showReplyPopup(feed, 0);
        // The popup is opened again and its comment icon tapped, which brings up the input box
        // used next.
        clickInPopup(circle, R.id.coment_icon_ImageView);
        ((EditText) circle.findViewById(R.id.msg_content)).setText("Count me in");
        circle.findViewById(R.id.msg_submit).performClick();
        waitFor(() -> ((EditText) circle.findViewById(R.id.msg_content)).length() == 0);     // the reply is through

        // The like is stored under WANG's member id.
        assertEquals(WANG, server.store.find("postLikes", "pk_message", pk).getString("memberId"));
        // The reply is stored against LI's post, found by its text.
        assertEquals(pk, server.store.find("postReplies", "content", "Count me in").getString("pk_message"));

        // The feed scrolled: the lunch post's row is reused for the fire drill, which has no comments or likes.
        AdapterView<?> again = fromTheBench(home, "Work circle", WorkCircleActivity.class).findViewById(R.id.workCircleListView);
        // post returns -1 while the row is absent, so the wait ends once the fire drill post is
        // listed at an index above 0.
        waitFor(() -> post(again, "Fire drill") > 0);
        // The lunch post's row is built new and must show both its replies and its like line.
        android.view.View row = again.getAdapter().getView(post(again, "Team lunch on Friday"), null, again);
        assertTrue(shown(row.findViewById(R.id.replyListView)) && shown(row.findViewById(R.id.zan_like_TextView)));
        // That row is passed back as convertView, so the adapter reuses it for the fire drill
        // post; the negated checks show the adapter cleared what the lunch post had put in it.
        row = again.getAdapter().getView(post(again, "Fire drill"), row, again);
        assertTrue(!shown(row.findViewById(R.id.replyListView)) && !shown(row.findViewById(R.id.zan_like_TextView)));
    }

    /**
     * Three posts share one send time; the comment must be stored against the pk_message of the
     * post tapped, not another post with the same time.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aCommentGoesToTheTappedOneOfTwoPostsSentInTheSameSecond() throws Exception {
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // publish stores the first post; its row is the template for the copies.
        String pk = publish(fromTheBench(home, "Work circle", WorkCircleActivity.class), "Team lunch on Friday");
        // 910002 and 910003 are the copies' own ids; each copy keeps the rest of LI's fields, send
        // time included.
        for (String[] post : new String[][]{{"910002", "Fire drill"}, {"910003", "Badge photos"}}) {
            server.store.add("posts", ((JSONObject) server.store.find("posts", "pk_message", pk).clone())
                    .fluentPut("pk_message", post[0]).fluentPut("content", post[1]).fluentPut("sendtime", "2020-01-01 09:00:00"));
        }
        // A new work circle screen, so the feed lists all three posts; comment finds the row by
        // its text.
        comment(fromTheBench(home, "Work circle", WorkCircleActivity.class), "Badge photos", "Mine is sent");
        // The reply is stored against the tapped post's id.
        assertEquals("910003", server.store.find("postReplies", "content", "Mine is sent").getString("pk_message"));
    }

    /**
     * LI online: a post from WANG lights the work tab's badge, WANG's comment on LI's post shows
     * the banner with a count of one, the feed lists three comments in the order written, and the
     * banner opens the messages screen with WANG's comment.
     */
    @Test
    @Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void wangsPostAndCommentAlertLiWhoseFeedShowsTheCommentsInTheOrderWritten() throws Exception {
        // onlineAsLi waits until the server reports LI online, before anything is sent as WANG.
        HomeTabHostAcitivity home = onlineAsLi();
        // Tab 2 is the work tab; its badge is a view inside that tab's indicator on the tab
        // widget.
        android.view.View workBadge = home.getTabWidget().getChildTabViewAt(2).findViewById(R.id.home_tab_badge);
        assertTrue(!shown(workBadge));
        // Function 1403 with a post body from WANG for company 200001.
        asWang("1403", new JSONObject().fluentPut("content", "Fire drill at noon").fluentPut("senderPhoneNumber", WANG)
                .fluentPut("pk_corp", "200001").fluentPut("sendType", "1").fluentPut("scope", "1"));
        waitFor(() -> shown(workBadge));   // Wang's new post: the work tab's dot

        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        // LI's own post, which WANG then comments on.
        String pk = publish(circle, "Team lunch on Friday");
        // Reopened after publishing so the feed includes the new post.
        circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        comment(circle, "Team lunch on Friday", "Who books the table?");
        // wangComments sends function 1406 with the post's pk, as WANG.
        wangComments(pk, "I can book it");
        android.view.View banner = circle.findViewById(R.id.show_info);
        TextView count = circle.findViewById(R.id.siv_desc);
        // Both the banner's visibility and its count text must be right.
        waitFor(() -> banner.getVisibility() == android.view.View.VISIBLE && "1条新消息".equals(count.getText().toString()));
        comment(circle, "Team lunch on Friday", "Thanks, Wang");

        // Reopened so the feed is read fresh, with all three comments.
        circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        AdapterView<?> feed = circle.findViewById(R.id.workCircleListView);
        waitFor(() -> post(feed, "Team lunch on Friday") > 0);
        // getView builds the post's row; its replyListView holds the comments.
        android.widget.ListView replies = feed.getAdapter().getView(post(feed, "Team lunch on Friday"), null, feed)
                .findViewById(R.id.replyListView);
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < replies.getAdapter().getCount(); i++) {
            shown.add(((TextView) replies.getAdapter().getView(i, null, replies).findViewById(R.id.replyContentTextView)).getText().toString());
        }
        // The expected order is the order written: LI, WANG, LI.
        assertEquals(java.util.Arrays.asList("Li Ming: Who books the table?", "Wang Fang: I can book it", "Li Ming: Thanks, Wang"), shown);

        circle.findViewById(R.id.show_info).performClick();   // the banner (its layout may leave no room to tap it)
        WorkCircleMsgInfoActivity messages = Robolectric.buildActivity(WorkCircleMsgInfoActivity.class,
                nextStarted(WorkCircleMsgInfoActivity.class)).setup().get();
        // The list is read after the screen is built; it fills in later.
        android.widget.ListView list = messages.findViewById(R.id.lv_list);
        // The count must pass the header count by more than one before the row after the headers
        // is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // getHeaderViewsCount is the adapter index of the first row after the headers.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("I can book it", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Team lunch on Friday", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
    }

    /**
     * On a 360x640dp xhdpi screen, three comments from two members raise the banner count to
     * three, and the messages screen lists them newest first, each with its time of day.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void threeCommentsFromTwoMembersAreListedInTheMessagesScreenOpenedFromTheBanner() throws Exception {
        HomeTabHostAcitivity home = onlineAsLi();
        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        String pk = publish(circle, "Team lunch on Friday");
        // Each entry is phone, member id and text; the second member here is 400003, the third one
        // used in this file.
        for (String[] comment : new String[][]{{"13800000002", WANG, "I can book it"}, {"13800000003", "400003", "Count me in"},
                {"13800000002", WANG, "Booked for 12:30"}}) {
            Thread.sleep(5);   // each written at its own millisecond, the time the screen sorts by
            // as() takes phone, member id, function and body, so each comment is sent as its own
            // member.
            as(comment[0], comment[1], "1406", new JSONObject().fluentPut("pk_message", pk).fluentPut("sendType", "1")
                    .fluentPut("content", comment[2]).fluentPut("senderPhoneNumber", comment[1]).fluentPut("receiverPhoneNumber", ""));
        }
        android.view.View banner = circle.findViewById(R.id.show_info);
        // The count text is waited for first, then the banner itself must be on screen.
        waitFor(() -> "3条新消息".equals(((TextView) circle.findViewById(R.id.siv_desc)).getText().toString()));
        assertTrue(Screen.shows(banner));
        // The banner's click starts WorkCircleMsgInfoActivity.
        banner.performClick();

        WorkCircleMsgInfoActivity messages = Robolectric.buildActivity(WorkCircleMsgInfoActivity.class,
                nextStarted(WorkCircleMsgInfoActivity.class)).setup().get();
        android.widget.ListView list = messages.findViewById(R.id.lv_list);
        // At least three rows after the headers: all three messages are in the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 3);
        List<String> shown = new java.util.ArrayList<>();
        Screen.shows(list);   // the window laid out at 720x1280
        for (int i = 0; i < list.getChildCount(); i++) {   // the rows as the window shows them, newest first
            TextView sender = list.getChildAt(i).findViewById(R.id.tv_sender);
            // Header rows have no tv_sender and are skipped by the null check; rows not on screen
            // are skipped by Screen.shows.
            if (sender != null && Screen.shows(sender)) {
                TextView time = list.getChildAt(i).findViewById(R.id.tv_time);
                assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));   // sent today: its time of day
                shown.add(sender.getText() + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText());
            }
        }
        // Newest first: the last comment written heads the list.
        assertEquals(java.util.Arrays.asList("Wang Fang: Booked for 12:30", "Zhao Lei: Count me in", "Wang Fang: I can book it"), shown);
    }

    /**
     * WANG is picked as the post's audience, a third member (400003) is added from the audience
     * preview, and the post is stored with scope "2" and receivers LI, WANG and 400003.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aThirdMemberIsAddedToAPostsAudienceFromThePreview() throws Exception {
        HomeTabHostAcitivity home = mainScreen("13800000001", LI);
        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        // A long press on the camera icon opens the text post screen.
        circle.findViewById(R.id.cameraImageView).performLongClick();   // a text post
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class, nextStarted(PostTalkActivity.class)).setup().get();
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("Budget draft");
        post.findViewById(R.id.rl_intimate).performClick();   // who can see: no one yet, the picker
        pickFromTheCompany(WANG, "300002", "300003");          // Research, Mobile, Wang

        // A second tap on the same row now opens the preview, as an audience has been picked.
        post.findViewById(R.id.rl_intimate).performClick();   // who can see: Wang, in the preview
        // The intent the post screen started for a result, kept to pair the preview's answer with
        // it.
        Intent previewing = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        // delivered passes the intent through a Parcel, so the preview works on its own copy of
        // the audience list.
        Activity preview = Robolectric.buildActivity(SelPersonPreActivity.class, delivered(previewing)).setup().get();
        android.widget.ListView audience = preview.findViewById(R.id.lv_list);
        // One member in the preview: WANG, picked above.
        assertEquals(1, audience.getAdapter().getCount());
        assertTrue(Screen.shows(preview.findViewById(R.id.ll_add)));
        preview.findViewById(R.id.ll_add).performClick();
        pickFromTheCompany("400003", "300002");                // Research, Zhao
        // The preview's adapter grows to two once the picker's choice is applied.
        waitFor(() -> audience.getAdapter().getCount() == 2);
        // onKeyDown is called directly with a back key down event, so the preview closes the way
        // the back key closes it.
        preview.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(
                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The preview's result code and a parcelled copy of its result intent are delivered to the
        // post screen by hand, as the system would.
        Shadows.shadowOf(post).receiveResult(previewing, Shadows.shadowOf(preview).getResultCode(),
                delivered(Shadows.shadowOf(preview).getResultIntent()));

        // Publishing is checked on the server by the post's text.
        post.findViewById(R.id.btn_publish).performClick();
        waitFor(() -> server.store.find("posts", "content", "Budget draft") != null);
        JSONObject sent = server.store.find("posts", "content", "Budget draft");
        assertEquals("2", sent.getString("scope"));
        // receiver is split on ";" and put into a TreeSet, which sorts it and drops repeats, so
        // the order the app wrote is ignored; for example "400002;400003;400001" gives [400001,
        // 400002, 400003].
        assertEquals("[400001, 400002, 400003]", new java.util.TreeSet<>(java.util.Arrays.asList(sent.getString("receiver").split(";"))).toString());   // Li, Wang, Zhao
    }

    /**
     * Five tasks from WANG to LI with different receipt states, and each of the received list's
     * four filter tabs shows the expected subset.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void receivedTasksFourTabsSwitchWithFiveTasks() throws Exception {
        // The second value is the receipt status to seed, or null for no receipt; for example
        // "Replied" gets a receipt with status "2".
        String[][] tasks = {{"Unread one", null}, {"Unread two", null}, {"Read one", "0"}, {"Read two", "0"}, {"Replied", "2"}};
        for (String[] t : tasks) {   // Wang's tasks to Li, and how far Li is with each (receipt status)
            // nextId gives each task its own id, which ties the receipt to it through sendTaskId.
            String id = server.store.nextId();
            server.store.add("tasks", new JSONObject().fluentPut("id", id).fluentPut("title", t[0]).fluentPut("content", t[0])
                    .fluentPut("fromUserId", WANG).fluentPut("fromUsername", "Wang Fang").fluentPut("userGroup", LI)
                    .fluentPut("usernameGroup", "Li Ming").fluentPut("type", "1").fluentPut("status", "0")
                    .fluentPut("createTime1", "2026-12-15 09:00"));
            // The two unread tasks get no receipt row at all.
            if (t[1] != null) {
                server.store.add("taskReceipts", new JSONObject().fluentPut("sendTaskId", id).fluentPut("fromUserId", LI)
                        .fluentPut("status", t[1]));
            }
        }
        TaskMainActivity main = tasksFromTheBench(mainScreen("13800000001", LI));
        main.findViewById(R.id.my_recive_tv_tag).performClick();   // the bench opens the sent tasks
        // The pager must reach the received page before its child list is read.
        drawUntilSettled(main.findViewById(R.id.viewpager));
        // The received list belongs to the child activity registered as MyReciveTaskActivity.
        Activity received = main.getLocalActivityManager().getActivity("MyReciveTaskActivity");
        android.widget.ListView list = received.findViewById(R.id.my_recive_task_lv);
        // taskTitles skips the header, so 5 means all seeded tasks are listed.
        waitFor(() -> taskTitles(list).size() == 5);
        assertEquals("[Replied, Read two, Read one, Unread two, Unread one]", taskTitles(list).toString());   // newest first
        // tabs and lists run in step: tab i must show lists[i], and the last tab shows all five
        // again.
        int[] tabs = {R.id.unread_tv_tag, R.id.read_tv_tag, R.id.done_tv_tag, R.id.default_tv_tag};
        String[] lists = {"[Unread two, Unread one]", "[Read two, Read one]", "[Replied]",
                "[Replied, Read two, Read one, Unread two, Unread one]"};
        for (int i = 0; i < tabs.length; i++) {
            android.view.View tab = received.findViewById(tabs[i]);
            // Each tab must be on screen before it is tapped.
            assertTrue(Screen.shows(tab));
            tab.performClick();
            // Copied into a local so the lambda captures a value that is effectively final.
            String expected = lists[i];
            waitFor(() -> expected.equals(taskTitles(list).toString()));
        }
    }

    /**
     * One task from WANG, sent with function 1501; its row in the received list reads unread under
     * the unread tab, read after it is opened and done after it is replied to, each under its own
     * tab.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aReceivedTaskReadsUnreadThenReadOnceOpenedAndDoneOnceRepliedInItsTab() throws Exception {
        asWang("1501", new JSONObject().fluentPut("fromUserId", WANG).fluentPut("fromUsername", "Wang Fang").fluentPut("title", "Site visit")
                .fluentPut("content", "Book the car").fluentPut("userGroup", LI).fluentPut("usernameGroup", "Li Ming").fluentPut("type", "1"));
        // The task's id, used below to find its receipt.
        String id = server.store.find("tasks", "title", "Site visit").getString("id");
        TaskMainActivity main = tasksFromTheBench(mainScreen("13800000001", LI));
        main.findViewById(R.id.my_recive_tv_tag).performClick();
        drawUntilSettled(main.findViewById(R.id.viewpager));
        Activity received = main.getLocalActivityManager().getActivity("MyReciveTaskActivity");
        android.widget.ListView list = received.findViewById(R.id.my_recive_task_lv);
        // getChildAt(1) is the task's row view, which exists only after layout, so
        // Screen.shows(list) runs first; the predicate needs the state text to equal the word and
        // the view to be on screen.
        java.util.function.Predicate<String> reads = word -> {   // the task's row (row 0 is the header), as the phone shows it
            Screen.shows(list);
            TextView state = list.getChildCount() < 2 ? null : list.getChildAt(1).findViewById(R.id.read_or_not_tv);
            return state != null && word.contentEquals(state.getText()) && Screen.shows(state);
        };
        received.findViewById(R.id.unread_tv_tag).performClick();
        waitFor(() -> reads.test("未读"));
        list.performItemClick(null, 1, 1);   // opened: read
        // After the detail screen is built, the wait looks for a receipt row for the task.
        Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup();
        waitFor(() -> server.store.find("taskReceipts", "sendTaskId", id) != null);
        received.findViewById(R.id.read_tv_tag).performClick();
        waitFor(() -> reads.test("已读"));
        // The same row again, now under the read tab.
        list.performItemClick(null, 1, 1);   // opened again and replied to
        TaskDetail1Activity detail = Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup().get();
        detail.findViewById(R.id.task_handle).performClick();
        clickInPopup(detail, R.id.take_photo_ll);
        TaskReplyActivity reply = Robolectric.buildActivity(TaskReplyActivity.class, nextStarted(TaskReplyActivity.class)).setup().get();
        ((EditText) reply.findViewById(R.id.task_reply_content_et)).setText("The car is booked");
        reply.findViewById(R.id.ll_deletes).performClick();
        // Receipt status "2" is what the reply leaves on the server.
        waitFor(() -> "2".equals(server.store.find("taskReceipts", "sendTaskId", id).getString("status")));
        received.findViewById(R.id.done_tv_tag).performClick();
        waitFor(() -> reads.test("已完成"));
    }

    /**
     * collectLink adds a link to the local database; the favourites screen lists it, and the item
     * reaches the server under the favourites account of the number cached as userName.
     */
    @Test
    public void favouriteIsListedAndSyncedToTheUsersFavouritesAccount() throws Exception {
        CollectionUtils.collectLink(RuntimeEnvironment.getApplication(), "Travel policy", "http://example.com/travel", "work");
        // The insert is waited for before the screen is built, so the list has the item when it
        // loads.
        waitFor(() -> CollectionDBHelper.getInstance(RuntimeEnvironment.getApplication()).countItems() == 1);
        CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rv_collection);
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> server.store.find("favItems", "url", "http://example.com/travel") != null);
        // favUsers is looked up by LI's number, and the item's userId must be that account's id.
        JSONObject account = server.store.find("favUsers", "username", "13800000001");
        assertEquals(account.getString("id"), server.store.find("favItems", "url", "http://example.com/travel").getString("userId"));
    }

    /**
     * Three links are collected and two deleted by long press and confirm; the database and the
     * list must both keep one, and the row shown must be that item.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void favouritesDeletedOneAfterAnotherEachLeaveTheList() throws Exception {
        // Reset before and again in finally, so this test's database and sync state neither come
        // from earlier tests nor leak into later ones.
        freshFavourites();
        try {
            CollectionDBHelper db = CollectionDBHelper.getInstance(RuntimeEnvironment.getApplication());
            for (String title : new String[]{"Travel policy", "Expense form", "Holiday calendar"}) {
                // Each url ends in the title with spaces replaced by "-", so the three urls
                // differ.
                CollectionUtils.collectLink(RuntimeEnvironment.getApplication(), title, "http://example.com/" + title.replace(' ', '-'), "work");
            }
            waitFor(() -> db.countItems() == 3);
            // A one-element array, because an anonymous class can only capture effectively final
            // variables but may change an element of an array.
            boolean[] synced = new boolean[1];
            // Only onComplete matters; the other callbacks are left empty.
            com.bramero.vwechat.collection.sync.SyncManager.SyncListener done = new com.bramero.vwechat.collection.sync.SyncManager.SyncListener() {
                public void onStart() { }
                public void onProgress(int progress, String message) { }
                public void onComplete() { synced[0] = true; }
                public void onError(String error) { }
                public void onConflicts(List conflicts) { }
            };
            // Registered before the screen is built, so the sync the screen starts is not missed.
            com.bramero.vwechat.collection.sync.SyncManager.getInstance(RuntimeEnvironment.getApplication()).addSyncListener(done);
            CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            RecyclerView list = favourites.findViewById(R.id.rv_collection);
            waitFor(() -> synced[0]);   // the list is reloaded once the sync has ended
            // The progress bar is gone before any row is pressed.
            waitFor(() -> favourites.findViewById(R.id.progress_bar).getVisibility() == android.view.View.GONE);

            for (int row : new int[]{0, 1}) {   // the first row, then the one that was third
                // Every item has a child view, so getChildAt(row) is an item row.
                waitFor(() -> Screen.shows(list) && list.getChildCount() == list.getAdapter().getItemCount());
                list.getChildAt(row).performLongClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // idle runs the main looper's queued tasks, so the delete's updates are done
                // before the next row is picked.
                Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            waitFor(() -> Screen.shows(list) && list.getChildCount() == list.getAdapter().getItemCount());
            assertEquals(1, db.countItems());
            // The kept item is read from the database, so the test does not fix which title the
            // list shows first.
            String kept = ((com.bramero.vwechat.collection.model.CollectionItem) db.getAllItems().get(0)).getTitle();
            assertEquals(1, list.getChildCount());
            assertEquals(kept, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        } finally {
            freshFavourites();
        }
    }

    /**
     * A collected picture's detail page hands it to a viewer as a content URI with read
     * permission, and that URI resolves to a row with the file's name and size.
     */
    @Test
    public void aFavouritePictureOpensInTheViewerFromItsDetailPage() throws Exception {
        freshFavourites();
        try {
            java.io.File picture = host.Pictures.png(RuntimeEnvironment.getApplication(), "whiteboard.png");
            // collectImage takes the picture's path and a source label.
            CollectionUtils.collectImage(RuntimeEnvironment.getApplication(), picture.getPath(), "chat");
            waitFor(() -> CollectionDBHelper.getInstance(RuntimeEnvironment.getApplication()).countItems() == 1);
            CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            RecyclerView list = favourites.findViewById(R.id.rv_collection);
            // Exactly one row on screen before it is tapped.
            waitFor(() -> Screen.shows(list) && list.getChildCount() == 1);
            list.getChildAt(0).performClick();
            com.bramero.vwechat.collection.view.CollectionDetailActivity detail = Robolectric.buildActivity(
                    com.bramero.vwechat.collection.view.CollectionDetailActivity.class,
                    nextStarted(com.bramero.vwechat.collection.view.CollectionDetailActivity.class)).setup().get();
            // iv_media is the picture on the detail page; tapping it starts the viewer intent.
            detail.findViewById(R.id.iv_media).performClick();
            // getNextStartedActivity gives the intent the detail screen started.
            android.content.Intent viewer = Shadows.shadowOf(detail).getNextStartedActivity();
            // Another app is handed the picture: since Android 7 only as a content URI it is allowed to read.
            assertEquals(android.content.Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("content", viewer.getData().getScheme());
            assertTrue((viewer.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Querying the URI through the content resolver checks that its provider answers with
            // the OpenableColumns; try-with-resources closes the cursor.
            try (android.database.Cursor shown = RuntimeEnvironment.getApplication().getContentResolver().query(viewer.getData(), null, null, null, null)) {
                assertTrue(shown.moveToFirst());
                assertEquals("whiteboard.png", shown.getString(shown.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
                // The size must equal the file's length, so the URI points at this file.
                assertEquals(picture.length(), shown.getLong(shown.getColumnIndex(android.provider.OpenableColumns.SIZE)));
            }
        } finally {
            freshFavourites();
        }
    }

    /** The favourites' account, database and sync as a newly started app has them (they outlive a test's Application). */
    private static void freshFavourites() {
        ReflectionHelpers.setStaticField(CollectionDBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(com.bramero.vwechat.collection.auth.AuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.bramero.vwechat.collection.auth.AutoAuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.bramero.vwechat.collection.sync.SyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.bramero.vwechat.collection.network.ApiService.class, "instance", null);
    }

    /**
     * Lists the one seeded card, then photographs a card: the camera is answered with a JPEG
     * written to the path cached as theLargeThumb, the editor opens with the cardImages row's
     * name, and saving stores a new card.
     */
    @Test
    public void cardHolderListsTheCardsAndSavesAPhotographedCard() throws Exception {
        server.store.add("cards", new JSONObject().fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Zhao Lei").fluentPut("spell", "zhaolei").fluentPut("company", "Acme")
                .fluentPut("telNum1", "13900000005").fluentPut("telType1", "1"));
        // The cardImages row's name, company and number are what the editor and the stored card
        // are checked against.
        server.store.add("cardImages", new JSONObject().fluentPut("size", "300x180").fluentPut("name", "Sun Li")
                .fluentPut("company", "Globex").fluentPut("tel_cell", "13900000007"));
        // Camera and audio permissions are granted before the camera option is tapped.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", LI)).setup().get();
        android.widget.ListView cards = holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
        // Exactly the one card seeded for LI's number.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        assertEquals("Zhao Lei", ((CardModel) cards.getAdapter().getItem(0)).getName());

        holder.findViewById(com.bramero.wechat.library_cardholder.R.id.ib_topbar_right).performClick();
        // Item 0 of the dialog is the option whose started intent is read next.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = Shadows.shadowOf(holder).getNextStartedActivity();
        // A 300x180 JPEG written to the file path the app cached under theLargeThumb; its size is
        // the same as the seeded row's size field.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new java.io.File(ACache.get(RuntimeEnvironment.getApplication()).getAsString("theLargeThumb")));
        // RESULT_OK is delivered by hand with no data intent.
        Shadows.shadowOf(holder).receiveResult(camera, Activity.RESULT_OK, null);
        Intent[] edit = new Intent[1];
        // edit is an array so the lambda can keep the intent it found; each poll takes the next
        // started intent until one names EditCardActivity.
        waitFor(() -> (edit[0] = Shadows.shadowOf(holder).getNextStartedActivity()) != null
                && EditCardActivity.class.getName().equals(edit[0].getComponent().getClassName()));
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, edit[0]).setup().get();
        assertEquals("Sun Li", ((EditText) editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_name)).getText().toString());
        // btn_edit saves the card.
        editor.findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
        waitFor(() -> server.store.find("cards", "name", "Sun Li") != null);
        // The stored card keeps the cell number as telNum1.
        assertEquals("13900000007", server.store.find("cards", "name", "Sun Li").getString("telNum1"));
    }

    /**
     * Deleting the only card empties the list and shows the empty tip.
     */
    @Test
    public void cardHolderEmptiesTheListWhenTheLastCardIsDeleted() throws Exception {
        server.store.add("cards", new JSONObject().fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Zhao Lei").fluentPut("spell", "zhaolei").fluentPut("company", "Acme")
                .fluentPut("telNum1", "13900000005").fluentPut("telType1", "1"));
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", LI)).setup().get();
        android.widget.ListView cards = holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        // Called so the list is laid out and getChildAt(0) has a row view.
        Screen.shows(cards);
        cards.getChildAt(0).performLongClick();
        // rl_clear_rec is the delete entry in the long-press dialog.
        ShadowDialog.getLatestDialog().findViewById(com.bramero.wechat.library_cardholder.R.id.rl_clear_rec).performClick();
        waitFor(() -> server.store.find("cards", "busiCardId", "910001") == null);
        waitFor(() -> holder.findViewById(com.bramero.wechat.library_cardholder.R.id.rl_empt_tip).getVisibility() == android.view.View.VISIBLE);
        // The adapter is empty as well as the tip being shown.
        assertEquals(0, cards.getAdapter().getCount());
    }

    /**
     * A card with numbers in slots 1 and 4 and empty slots between; deleting the first number must
     * bring the remaining one into the first field on screen.
     */
    @Test
    public void cardEditorKeepsANumberAfterEmptySlotsWhenTheFirstIsDeleted() throws Exception {
        // telNum1 is set, telNum2 and telNum3 are empty, telNum4 is set; after the delete,
        // et_phone0_num must hold the telNum4 value.
        server.store.add("cards", new JSONObject().fluentPut("busiCardId", "910001").fluentPut("owner", "13800000001")
                .fluentPut("name", "Zhao Lei").fluentPut("spell", "zhaolei").fluentPut("company", "Acme")
                .fluentPut("telNum1", "13900000005").fluentPut("telType1", "1").fluentPut("telNum2", "").fluentPut("telType2", "")
                .fluentPut("telNum3", "").fluentPut("telType3", "").fluentPut("telNum4", "13900000008").fluentPut("telType4", "2")
                .fluentPut("telNum5", "").fluentPut("telType5", "").fluentPut("department", "").fluentPut("title", "")
                .fluentPut("addr", "").fluentPut("postCode", "").fluentPut("email1", "").fluentPut("email2", ""));
        CardHolderMainActivity holder = Robolectric.buildActivity(CardHolderMainActivity.class,
                new Intent().putExtra("userPhoneNum", "13800000001").putExtra("USER_ID", LI)).setup().get();
        android.widget.ListView cards = holder.findViewById(com.bramero.wechat.library_cardholder.R.id.lv_cards);
        waitFor(() -> cards.getAdapter().getCount() == 1);
        Screen.shows(cards);
        // The card's row opens its detail screen, whose edit button opens the editor.
        cards.getChildAt(0).performClick();
        Robolectric.buildActivity(CardDetailActivity.class, nextStarted(CardDetailActivity.class)).setup().get()
                .findViewById(com.bramero.wechat.library_cardholder.R.id.btn_edit).performClick();
        EditCardActivity editor = Robolectric.buildActivity(EditCardActivity.class, nextStarted(EditCardActivity.class)).setup().get();
        // ib_phone0_del deletes the first number: the editor's fields count from 0 where the
        // card's fields count from 1.
        editor.findViewById(com.bramero.wechat.library_cardholder.R.id.ib_phone0_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the queued work after the confirm, so the fields are updated before they are
        // read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText first = editor.findViewById(com.bramero.wechat.library_cardholder.R.id.et_phone0_num);
        assertEquals("13900000008", first.getText().toString());
        // The field must be on screen as well as hold the number.
        assertTrue(Screen.shows(first));
    }

    /** The main screen's work tab, as the user opens it. */
    private static Activity workTab() {
        // A new main screen each call, so the bench loads its data afresh.
        return workTab(Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get());
    }

    private static Activity workTab(HomeTabHostAcitivity home) {
        // Tab 2 is the work tab.
        home.selectTab(2);
        // The tab's content is a child activity of the LocalActivityManager, so its views are
        // looked up on it and not on home.
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        // The instanceof check guards every helper that reads the bench's views.
        assertTrue(tab instanceof WorkBeachActivity);
        return tab;
    }

    /** Li's main screen, his IM connection up (JobIntentService keeps, per job class, the JobScheduler of the first
     * application it saw: this test has its own). */
    private HomeTabHostAcitivity onlineAsLi() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // The main screen is built only after the map is cleared.
        HomeTabHostAcitivity home = mainScreen("13800000001", LI);
        // The queued job is run inside the wait, so it is run again on each poll until the server
        // reports LI online.
        waitFor(() -> {
            Await.runQueuedConnectionJob();   // the system runs the IM connection job the login queued
            return Im.of(server).isOnline(LI);
        });
        return home;
    }

    /** A text post published from the work circle; its id as the server stored it. */
    private String publish(WorkCircleActivity circle, String text) {
        circle.findViewById(R.id.cameraImageView).performLongClick();   // a text post
        // The long press starts PostTalkActivity, built from that intent.
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class, nextStarted(PostTalkActivity.class)).setup().get();
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText(text);
        post.findViewById(R.id.btn_publish).performClick();
        // The row is waited for on the server, so the pk read next exists.
        waitFor(() -> server.store.find("posts", "content", text) != null);
        return server.store.find("posts", "content", text).getString("pk_message");
    }

    /** The main screen after a login, once the address book is on the device (the first sync has ended). */
    private HomeTabHostAcitivity mainScreen(String tel, String memberId) {
        // The login is written first, so the main screen starts with this member's cache entries.
        logIn(tel, memberId);
        // Removed so the wait below sees it set again by this main screen, not by an earlier one.
        ACache.get(RuntimeEnvironment.getApplication()).remove("update_checkAddress");
        // The company list for this number, from the server's store, is handed to
        // parseEnterpriseInfo as a login would hand it.
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, tel));
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // Ends on either sign that the address book has reached the device.
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress"))
                || new WeixinService().getMemberInfoDetail(memberId, RuntimeEnvironment.getApplication()) != null);
        return home;
    }

    /** The address book tab's company row, tapped: the company's departments and members. */
    private static ContactsActivity companyFromTheAddressBook(HomeTabHostAcitivity home) {
        // Tab 1 is the address book.
        home.selectTab(1);
        AddressBookActivity tab = (AddressBookActivity) home.getLocalActivityManager().getCurrentActivity();
        RecyclerView list = tab.findViewById(R.id.enterprise_list);
        // The company rows come after the screen is built.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The RecyclerView gets an exact 1080x4000 measure and layout, so
        // findViewHolderForAdapterPosition(0) has a view holder to return; without a layout it
        // gives null.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Row 0 is the company.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class)).setup().get();
    }

    /** The admin's "manage" button on the company's page. */
    private static ManageEntranceActivity manageFromTheAddressBook(HomeTabHostAcitivity home) {
        ContactsActivity company = companyFromTheAddressBook(home);
        // The manage entry must be visible for this member before it is tapped.
        assertEquals(android.view.View.VISIBLE, company.findViewById(R.id.ll_manager).getVisibility());
        company.findViewById(R.id.ll_manager).performClick();
        return Robolectric.buildActivity(ManageEntranceActivity.class, nextStarted(ManageEntranceActivity.class)).setup().get();
    }

    /** The bench's built-in "Tasks" app, tapped. */
    private static TaskMainActivity tasksFromTheBench(HomeTabHostAcitivity home) {
        // The bench's preset app named "Tasks".
        return fromTheBench(home, "Tasks", TaskMainActivity.class);
    }

    /** A preset app of the bench's top pages (a built-in function), tapped: the screen it opens. */
    private static <T extends Activity> T fromTheBench(HomeTabHostAcitivity home, String app, Class<T> screen) {
        // The bench is selected on the given home screen, so the member it was built for is the
        // one acting.
        Activity bench = workTab(home);
        // The preset apps must be loaded before the pages are searched.
        waitFor(() -> topApps(bench).contains(app));
        android.view.ViewGroup pager = bench.findViewById(R.id.top_app_pager);
        // Each page of the pager is an AdapterView; the row of the named app is built with getView
        // and its ll_contaniner is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            AdapterView<?> page = (AdapterView<?>) pager.getChildAt(i);
            List<String> names = names((ListAdapter) page.getAdapter());
            if (names.contains(app)) {
                ((ListAdapter) page.getAdapter()).getView(names.indexOf(app), null, page)
                        .findViewById(R.id.ll_contaniner).performClick();
            }
        }
        // The started screen's intent is read after the loop, and the caller gets the built
        // activity of the class asked for.
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Li's comment on the feed's post with that text: the post's comment button, the popup's comment entry, send. */
    private static void comment(WorkCircleActivity circle, String content, String text) {
        android.widget.ListView feed = circle.findViewById(R.id.workCircleListView);
        // The post must be listed before the feed is laid out.
        waitFor(() -> post(feed, content) > 0);
        // Measured and laid out at 720x4000 so the post's row has a child view; getChildAt takes
        // the adapter index minus the first visible position, for example index 3 with first
        // visible 1 is child 2.
        feed.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 720, 4000);
        // replyImageView opens the like and comment popup of that row.
        feed.getChildAt(post(feed, content) - feed.getFirstVisiblePosition()).findViewById(R.id.replyImageView).performClick();
        clickInPopup(circle, R.id.coment_icon_ImageView);
        ((EditText) circle.findViewById(R.id.msg_content)).setText(text);
        // msg_submit sends the text typed into the input box.
        circle.findViewById(R.id.msg_submit).performClick();
        waitFor(() -> ((EditText) circle.findViewById(R.id.msg_content)).length() == 0);   // the comment is through
    }

    /** Wang, on his own phone, calls the gateway as the app does (AES with his key): his post or comment. */
    private void asWang(String function, JSONObject body) throws Exception {
        // WANG's phone number and member id, passed on to as().
        as("13800000002", WANG, function, body);
    }

    /** Wang comments on the post (1406), from his own phone. */
    private void wangComments(String pk, String text) throws Exception {
        asWang("1406", new JSONObject().fluentPut("pk_message", pk).fluentPut("sendType", "1").fluentPut("content", text)
                .fluentPut("senderPhoneNumber", WANG).fluentPut("receiverPhoneNumber", ""));
    }

    /** A colleague, on their own phone, calls the gateway as the app does (AES with their key). */
    private void as(String tel, String memberId, String function, JSONObject body) throws Exception {
        // The gateway issues the AES key for this member, as it does for the logged-in member in
        // logIn.
        String key = server.gateway.issueAesKey(tel, memberId);
        // A plain HttpURLConnection to the /ncag/ path, not through the app's code, as another
        // phone would call.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.url() + "ncag/").openConnection();
        // setDoOutput makes the connection a POST carrying the form body written below.
        http.setDoOutput(true);
        // The form fields are function_id, tel_number, user_id and request_body, the last being
        // the JSON body AES-encrypted with the member's key and URL-encoded so its characters
        // survive the form encoding.
        http.getOutputStream().write(("function_id=" + function + "&tel_number=" + tel + "&user_id=" + memberId + "&request_body="
                + java.net.URLEncoder.encode(Crypto.aesEncrypt(key, body.toJSONString()), "UTF-8")).getBytes("UTF-8"));
        // getResponseCode sends the request; anything but 200 fails the test.
        assertEquals(200, http.getResponseCode());
        // The answer is read to its end, so the call is over before the caller goes on.
        http.getInputStream().readAllBytes();
    }

    /**
     * The company picker the app opened: the company, the departments down to the member, the member, confirmed (the
     * members picked before stay picked).
     */
    private static void pickFromTheCompany(String member, String... departments) {
        // The picker is the next screen the app started.
        ContactWithGeneralActivity picker = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().get();
        android.widget.ExpandableListView companies = picker.findViewById(R.id.expandablelistview);
        // getGroupView builds group 0, the first company, without the list having laid it out.
        android.view.View company = companies.getExpandableListAdapter().getGroupView(0, true, null, companies);
        // A single ACTION_UP at x 200, y 10 is dispatched straight to allLayout, with no
        // ACTION_DOWN before it.
        company.findViewById(R.id.allLayout).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 200, 10, 0));   // opens the company
        // Opening the company starts ContactsActivity, which holds the rows tapped below.
        ContactsActivity tree = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class)).setup().get();
        RecyclerView rows = tree.findViewById(R.id.member_list);
        // Departments are tapped in the order given, top down, so the member's row is listed by
        // the time it is tapped.
        for (String department : departments) {
            tap(rows, department);
        }
        tap(rows, member);
        // Confirming sends the picks back and closes the picker.
        tree.findViewById(R.id.btn_confirm).performClick();
        waitFor(picker::isFinishing);   // the picks went to the screen that asked, and the picker closed
    }

    /** The intent as the system hands it to the other screen: through a parcel, so its lists are copies of the sender's. */
    private static Intent delivered(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the read start where writing began.
        parcel.setDataPosition(0);
        // CREATOR reads a new Intent from the parcel, so the caller holds a separate object.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // recycle returns the parcel once it has been read.
        parcel.recycle();
        return copy;
    }

    /** The frames a phone draws while the pager scrolls to the page tapped: the scroll moves as the window is drawn. */
    private static void drawUntilSettled(androidx.viewpager.widget.ViewPager pager) {
        // A 720x1280 ARGB bitmap, the size of the 360x640dp xhdpi window (each side doubled).
        android.graphics.Canvas frame = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            // Drawing the root view is what moves the pager's scroll on.
            pager.getRootView().draw(frame);
            // Settled when scrollX equals page index times page width; for example page 1 of a
            // 720-wide pager is settled at scrollX 720.
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    /** The titles of the received tasks the list shows. */
    private static List<String> taskTitles(android.widget.ListView list) {
        List<String> titles = new java.util.ArrayList<>();
        // The adapter's null check sits in the loop condition, so a list not yet filled gives an
        // empty result instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.task_title);
            // Rows without task_title, such as the header, are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps the picker's row of the department or member (as laid out on the screen). */
    private static void tap(RecyclerView rows, String id) {
        // The rows fill in after the screen is built, so the row is waited for before the tap.
        waitFor(() -> Find.contactRow(rows, id) != null);
        Find.contactRow(rows, id).performClick();
    }

    /** The row of the department or member of that name. */
    private static int position(android.widget.ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each item is cast to BaseContactBean, so this works only on department and member
            // lists.
            if (name.equals(((BaseContactBean) rows.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        // Throws instead of returning -1, so a missing row fails the test at once; one test calls
        // it only for this check.
        throw new AssertionError("no row " + name);
    }

    /** The row of a list whose text view shows that text. */
    private static int rowShowing(android.widget.ListView rows, int textView, String text) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built with getView, since a dialog's list may have no child views yet.
            if (text.equals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(textView)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The work circle feed's row of the post with that text. */
    private static int post(AdapterView<?> feed, String content) {
        // The adapter's null check in the loop condition makes an empty feed return -1.
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            // Items that are not WorkCircleInfo are skipped; a missing post gives -1, which the
            // callers' "> 0" checks read as not listed yet.
            if (feed.getAdapter().getItem(i) instanceof WorkCircleInfo
                    && content.equals(((WorkCircleInfo) feed.getAdapter().getItem(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the view and each of its parents in the row are visible. */
    private static boolean shown(android.view.View view) {
        // Walks up the parents while they are Views and stops at the root, whose parent is not a
        // View; a null view gives true.
        for (; view != null; view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null) {
            if (view.getVisibility() != android.view.View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The bench's "more" entry, tapped: the app store. */
    private static WorkAppStoreActivity storeFromTheBench(Activity bench) {
        DragGrid grid = bench.findViewById(R.id.userGridView);
        // -1 until the grid's adapter holds the store entry.
        waitFor(() -> storeEntry(grid) >= 0);
        grid.performItemClick(null, storeEntry(grid), 0);
        return Robolectric.buildActivity(WorkAppStoreActivity.class, nextStarted(WorkAppStoreActivity.class)).setup().get();
    }

    /** The apps the app store's page of that label (1 personal, 2 team) lists. */
    private static List<String> storePage(WorkAppStoreActivity store, int label) {
        android.widget.ListView list = storeList(store, label);
        // An empty list while the page's fragment has no view yet, so waits on it keep polling
        // instead of failing.
        return list == null ? new java.util.ArrayList<>() : names(list.getAdapter());
    }

    /**
     * Finds the store's fragment whose arguments carry that lableId and whose view exists, and
     * gives its lv_head_news list, or null if there is none yet.
     */
    private static android.widget.ListView storeList(WorkAppStoreActivity store, int label) {
        for (androidx.fragment.app.Fragment page : store.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() != null && page.getArguments().getInt("lableId") == label && page.getView() != null) {
                return page.getView().findViewById(R.id.lv_head_news);
            }
        }
        return null;
    }

    /** Where the bench's grid shows the entry that opens the app store. */
    private static int storeEntry(DragGrid grid) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // The store entry is the grid item whose showType is 2.
            if (((com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO) grid.getAdapter().getItem(i)).getShowType() == 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Logs the member in as the login screen and the IM connection leave it: the number, the member id, the company,
     * the AES key, the apps' file server.
     */
    private void logIn(String tel, String memberId) {
        // The same ACache keys are written on every login, so a later call replaces the earlier
        // member's entries.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("userName", tel);
        cache.put("MEMBERID", memberId);
        // 200001 is the company every member here belongs to; the checks read it back as corpId
        // and orgNum.
        cache.put("ENTERPRISE_INFO", "200001");
        // The key is issued by this test's server, so the requests the app encrypts with it can be
        // read by that server.
        cache.put("aesKey", server.gateway.issueAesKey(tel, memberId));
        // The file server settings point at the local host, port 21, with "apps" as both user and
        // password.
        CommonReq.getInstance(RuntimeEnvironment.getApplication()).putFtpInfo("127.0.0.1", "21", "apps", "apps");
    }

    private static void clickInPopup(Activity activity, int id) {
        // The application's latest PopupWindow, so the call must come right after the click that
        // showed it.
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    private static boolean detailLoaded(Activity detail) {
        // Non-empty text in tv_app_detail is the sign the detail has loaded.
        return ((android.widget.TextView) detail.findViewById(R.id.tv_app_detail)).getText().length() > 0;
    }

    /** The apps on the pages of the bench's top pager (the preset apps). */
    private static List<String> topApps(Activity bench) {
        // Every child of the top pager is checked, so apps on all of its pages count.
        android.view.ViewGroup pager = bench.findViewById(R.id.top_app_pager);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Children that are not AdapterViews are skipped, and an adapter that is not a
            // ListAdapter is passed as null, which names() treats as empty.
            if (pager.getChildAt(i) instanceof AdapterView) {
                names.addAll(names(((AdapterView<?>) pager.getChildAt(i)).getAdapter() instanceof ListAdapter
                        ? (ListAdapter) ((AdapterView<?>) pager.getChildAt(i)).getAdapter() : null));
            }
        }
        return names;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new java.util.ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only CollectionAppDTO items give names; other items in the adapter are skipped.
            if (item instanceof com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO) {
                names.add(((com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO) item).getName());
            }
        }
        return names;
    }

    /**
     * A link shared from the browser into the work circle shows as a card in its post, the post's
     * row and card take the screen's full width, and tapping the card opens the browser at the
     * same url.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aLinkSharedToTheWorkCircleOpensFromItsPostInTheBrowser() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("CURRENT_USER", "13800000001");   // as the login leaves it
        // The follow is seeded so the app is in the bench grid.
        server.store.add("appFollows", new JSONObject().fluentPut("userId", LI).fluentPut("appId", "300001"));
        HomeTabHostAcitivity home = mainScreen("13800000001", LI);
        DragGrid grid = workTab(home).findViewById(R.id.userGridView);
        waitFor(() -> names(grid.getAdapter()).contains("Expense claims"));
        // The grid row is tapped by the index names found.
        grid.performItemClick(null, names(grid.getAdapter()).indexOf("Expense claims"), 0);
        UnifiedBrowserActivity browser = Robolectric.buildActivity(UnifiedBrowserActivity.class,
                nextStarted(UnifiedBrowserActivity.class)).setup().get();
        // Here ll_more opens the browser's menu, where the earlier share test called
        // showPopupWindow directly.
        browser.findViewById(R.id.ll_more).performClick();
        clickInPopup(browser, R.id.work_circle_new);   // share to the work circle
        PostTalkByShareActivity share = Robolectric.buildActivity(PostTalkByShareActivity.class,
                nextStarted(PostTalkByShareActivity.class)).setup().get();
        ((EditText) share.findViewById(R.id.post_talk_content_et)).setText("Our expense app");
        share.findViewById(R.id.btn_publish).performClick();
        // The share is checked on the server before the feed is opened.
        waitFor(() -> server.store.find("posts", "content", "Our expense app") != null);

        android.widget.ListView feed = fromTheBench(home, "Work circle", WorkCircleActivity.class).findViewById(R.id.workCircleListView);
        waitFor(() -> post(feed, "Our expense app") > 0);
        Screen.shows(feed);   // the window laid out at 720x1280
        // The row's child index is the adapter index minus the first visible position.
        android.view.View row = feed.getChildAt(post(feed, "Our expense app") - feed.getFirstVisiblePosition());
        android.view.View link = row.findViewById(R.id.linkLayout);
        // The link card must be on screen before its width is read.
        assertTrue(Screen.shows(link));
        assertEquals(Screen.WIDTH, feed.getWidth());   // the feed, its row and the link's card take the screen's width
        assertEquals(Screen.WIDTH, row.getWidth());
        assertEquals(Screen.WIDTH, link.getWidth());
        link.performClick();
        // Tapping the card starts the browser again; its url must equal the one the first browser
        // had.
        assertEquals(browser.getIntent().getStringExtra("url"), nextStarted(UnifiedBrowserActivity.class).getStringExtra("url"));
    }

    /**
     * Clearing from the messages screen's top bar empties its list and, after going back, removes
     * the member's stored history key.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theWorkCirclesMessagesScreenIsClearedFromItsTopBar() throws Exception {
        HomeTabHostAcitivity home = onlineAsLi();
        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        String pk = publish(circle, "Team lunch on Friday");
        // One comment from WANG, so the banner count is one.
        wangComments(pk, "I can book it");
        waitFor(() -> "1条新消息".equals(((TextView) circle.findViewById(R.id.siv_desc)).getText().toString()));
        circle.findViewById(R.id.show_info).performClick();
        WorkCircleMsgInfoActivity messages = Robolectric.buildActivity(WorkCircleMsgInfoActivity.class,
                nextStarted(WorkCircleMsgInfoActivity.class)).setup().get();
        android.widget.ListView list = messages.findViewById(R.id.lv_list);
        // More rows than the headers and footers: at least one message.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        android.view.View clear = messages.findViewById(R.id.a_topbar_right_btn);
        assertTrue(Screen.shows(clear));
        // The clear button asks for confirmation in an AlertDialog, confirmed on the next line.
        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only headers and footers left: no messages.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Back key with a null event, as the test passes it.
        messages.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // The history key is built from the member id, so the null check is on this member's
        // stored history.
        assertNull(ACache.get(messages).getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID()));
    }

    /**
     * WANG comments, LI comments, WANG comments again on the same open feed; the row must list the
     * three in that order without the screen being reopened.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aCommentOfLisKeepsItsPlaceInTheOpenFeedWhenWangCommentsAfterIt() throws Exception {
        HomeTabHostAcitivity home = onlineAsLi();
        WorkCircleActivity circle = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        String pk = publish(circle, "Team lunch on Friday");
        // This screen stays open for the whole test and is read as the comments arrive.
        WorkCircleActivity open = fromTheBench(home, "Work circle", WorkCircleActivity.class);
        wangComments(pk, "I can book it");
        // The open feed shows WANG's first comment without being reopened.
        waitFor(() -> comments(open, "Team lunch on Friday").size() == 1);
        comment(open, "Team lunch on Friday", "Thanks, Wang");
        wangComments(pk, "Booked for 12:30");
        // Three comments in the row, then the order is checked.
        waitFor(() -> comments(open, "Team lunch on Friday").size() == 3);
        assertEquals(java.util.Arrays.asList("Wang Fang: I can book it", "Li Ming: Thanks, Wang", "Wang Fang: Booked for 12:30"),
                comments(open, "Team lunch on Friday"));
    }

    /**
     * Tapping or long-pressing the received list's header row opens no screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void theReceivedTasksPullToRefreshHeaderTappedOrPressedOpensNoTask() throws Exception {
        asWang("1501", new JSONObject().fluentPut("fromUserId", WANG).fluentPut("fromUsername", "Wang Fang").fluentPut("title", "Site visit")
                .fluentPut("content", "Book the car").fluentPut("userGroup", LI).fluentPut("usernameGroup", "Li Ming").fluentPut("type", "1"));
        TaskMainActivity main = tasksFromTheBench(mainScreen("13800000001", LI));
        main.findViewById(R.id.my_recive_tv_tag).performClick();
        // The pager must settle on the received page before its list is read.
        drawUntilSettled(main.findViewById(R.id.viewpager));
        android.widget.ListView list = main.getLocalActivityManager().getActivity("MyReciveTaskActivity").findViewById(R.id.my_recive_task_lv);
        // One task listed, so the header row is the other child.
        waitFor(() -> taskTitles(list).size() == 1);
        Screen.shows(list);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }   // the screens opened so far
        // Position 0 is tapped with the header's own view and item id, as a tap on it would give.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));   // the header row (shown while pulled), tapped
        // The long press goes to the header's view itself.
        list.getChildAt(0).performLongClick();                                          // and pressed
        // Null: neither the tap nor the long press started a screen.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * An attachment whose name holds "#" is listed by its whole name on the post screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aPostsAttachmentWhoseNameHoldsAHashIsListedByItsWholeName() throws Exception {
        WorkCircleActivity circle = fromTheBench(mainScreen("13800000001", LI), "Work circle", WorkCircleActivity.class);
        circle.findViewById(R.id.cameraImageView).performLongClick();   // a text post
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class, nextStarted(PostTalkActivity.class)).setup().get();
        // The name holds "#", the same character that divides path and size in the chooser's
        // answer.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "Q#3 figures.txt");
        // The file holds 8 bytes, so its length is 8.
        java.nio.file.Files.write(file.toPath(), "12,13,15".getBytes("UTF-8"));
        post.findViewById(R.id.rl_add_fujian).performClick();   // the file selector, which answers with "path#size"
        // The intent the post screen started for a result, to pair the answer with.
        Intent choosing = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
        // The result code is read from the intent's RESULT_CODE extra, 0 if missing; the data
        // carries CHOICE_LIST with one "path#size" entry, for example ".../Q#3 figures.txt#8".
        Shadows.shadowOf(post).receiveResult(choosing, choosing.getIntExtra("RESULT_CODE", 0), new Intent().putStringArrayListExtra(
                "CHOICE_LIST", new java.util.ArrayList<>(java.util.Arrays.asList(file.getPath() + "#" + file.length()))));
        android.widget.ListView files = post.findViewById(R.id.lv_fujian);
        // Passes only if the listed name keeps the "Q#3" part before the name's own "#".
        assertEquals("Q#3 figures.txt", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.tv_file_name)).getText().toString());
    }

    /**
     * Editing a sent task whose receivers include an id not in the address book saves the new
     * content and keeps both receivers.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
            TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
    public void aSentTaskIsEditedWhenOneOfItsReceiversHasLeftTheAddressBook() throws Exception {
        // userGroup lists WANG and 400009, an id with no address book entry, comma-separated.
        server.store.add("tasks", new JSONObject().fluentPut("id", server.store.nextId()).fluentPut("title", "Stock count")
                .fluentPut("content", "Count the shelves").fluentPut("fromUserId", LI).fluentPut("fromUsername", "Li Ming")
                .fluentPut("userGroup", WANG + ",400009").fluentPut("usernameGroup", "Wang Fang,Chen Jie")   // Chen has left the company
                .fluentPut("type", "1").fluentPut("status", "0").fluentPut("createTime1", "2026-12-15 09:00"));
        TaskMainActivity mine = tasksFromTheBench(mainScreen("13800000001", LI));
        AdapterView<?> sent = mine.getLocalActivityManager().getActivity("MySendTaskActivity").findViewById(R.id.my_send_task_lv);
        waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() > 1);
        // Row 1, since row 0 is the header.
        sent.performItemClick(null, 1, 1);
        TaskDetail1Activity own = Robolectric.buildActivity(TaskDetail1Activity.class, nextStarted(TaskDetail1Activity.class)).setup().get();
        own.findViewById(R.id.task_handle).performClick();
        // edit_task_ll is the edit entry of the task's popup, which starts NewCreateTaskActivity
        // again.
        clickInPopup(own, R.id.edit_task_ll);
        NewCreateTaskActivity edit = Robolectric.buildActivity(NewCreateTaskActivity.class, nextStarted(NewCreateTaskActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.task_content_et)).setText("Count the shelves and the store room");
        edit.findViewById(R.id.send_btn).performClick();
        // The new content is checked on the server.
        waitFor(() -> "Count the shelves and the store room".equals(server.store.find("tasks", "title", "Stock count").getString("content")));
        // Both receivers, in the same order, must still be on the task.
        assertEquals(WANG + ",400009", server.store.find("tasks", "title", "Stock count").getString("userGroup"));
    }

    /** The comments the feed's row of the post shows, in order. */
    private static List<String> comments(WorkCircleActivity circle, String content) {
        AdapterView<?> feed = circle.findViewById(R.id.workCircleListView);
        List<String> shown = new java.util.ArrayList<>();
        // Empty while the post is not listed, so waits on the size keep polling.
        if (post(feed, content) > 0) {
            android.widget.ListView replies = feed.getAdapter().getView(post(feed, content), null, feed).findViewById(R.id.replyListView);
            // The adapter's null check in the loop condition gives an empty list for a row without
            // comments.
            for (int i = 0; replies.getAdapter() != null && i < replies.getAdapter().getCount(); i++) {
                shown.add(((TextView) replies.getAdapter().getView(i, null, replies).findViewById(R.id.replyContentTextView)).getText().toString());
            }
        }
        return shown;
    }
}
