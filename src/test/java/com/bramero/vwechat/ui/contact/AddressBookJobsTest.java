/*
 * Runs the address book's features end to end under Robolectric against a StubServer started for
 * each test, checking what the app stores locally (WeixinService, SpUtil, CommonReq), what it
 * sends to the server's store, and what it shows in dialogs and toasts. Setup writes the login
 * data into ACache, parses the enterprise info and builds HomeTabHostAcitivity, whose creation
 * starts the first sync. Setup then waits until the cache key "update_checkAddress" reads "true",
 * and several tests clear and re-await that same key around a sync they start. Helpers stand in
 * for the system and the user: startNext turns the latest recorded start Intent of a class into a
 * live activity, layOut and row force RecyclerView layout so rows exist, and menuItem searches
 * popup windows. Teardown lets the work finish, removes the login, stops the server and waits for
 * the "netty_server" thread to end.
 */
package com.bramero.vwechat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.view.UpdateSettingActivity;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.view.impl.AddSubDeptActivity;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.BuildConnectionService;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.ErrorCorrectionActivity;
import com.bramero.vwechat.ui.address.weixin.WeixinDetailsActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.meeting.CreateMeettingActivity;
import com.bramero.vwechat.ui.meeting.MeetingMainActivity;
import com.bramero.vwechat.ui.theother.MoreActivity;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import host.Screen;
import host.TabHostShadows;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;
import stubserver.im.ImServer;

/** The address book's jobs, run as the app runs them against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
        TabHostShadows.ChildActivities.class})
public class AddressBookJobsTest {
    // Robolectric's application, used by ACache, WeixinService, CommonReq and the shadow that
    // records started activities, which startNext reads.
    private final Application app = RuntimeEnvironment.getApplication();
    // A new server each test; tests seed its store before acting and read the store back to see
    // what the app sent.
    private StubServer server;
    // The main tab host built in setup; tab switches and addressBookTab go through its
    // LocalActivityManager.
    private HomeTabHostAcitivity home;

    // The order of steps matters: the server URL, user and aesKey must be in ACache before the
    // main screen is built, because building it starts the sync that calls the server.
    @Before
    public void logInAndOpenTheMainScreen() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        server = StubServer.start(0);
        ACache cache = ACache.get(app);
        // Points the app at this test's server, so every request in the test reaches its store.
        cache.put("sysUrl", server.url());
        // What the login keeps (AutoLoginPresenter.saveLoginData) for user 13800000001.
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        // The key comes from the same server's gateway for user 13800000001 and id 100001, so the
        // gateway can read what the app encrypts with it.
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "100001"));
        // Fills the enterprise info from the store's company list for this user. The main screen
        // built next starts the sync, and the wait after it passes only once that sync's listener
        // has stored "true".
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        // The main screen after a login runs the first address book sync.
        home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        // The sync has ended once its listener heard of the success (UpdateAddressBookDilog).
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
    }

    // Runs after each test, even when a test fails, so one test's server, login and threads do not
    // leak into the next.
    @After
    public void tearDown() {
        // Lets the work the test left queued finish before the login is removed and the server
        // goes away.
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        server.stop();
        // Polls until no live thread is named "netty_server", so the next test's setup never
        // overlaps the old server.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    // Checks that the sync in setup alone stored member 400002 and the departments above it.
    @Test
    public void loginSyncsTheDepartmentsAndMembers() {
        WeixinInfo wang = new WeixinService().getMemberInfoDetail("400002", app);
        assertEquals("Wang Fang", wang.getMemberName());
        assertEquals("13800000002", wang.getTelNum());
        List<String> path = new ArrayList<>();
        // The returned beans run from the company down to the member's own department, which is
        // why the joined names read as a three-step path.
        for (BaseContactBean dept : new WeixinService().getAllSuperDeptbyMemberID("400002")) {
            path.add(dept.getName());
        }
        assertEquals("[Example Trading Co., Research, Mobile]", path.toString());
    }

    // The server deletes 400003 and adds 400004 in department 300001. The tab's update must remove
    // the one, add the other and leave 400002 as it was.
    @Test
    public void theTabsUpdateBringsTheServersChangesAndDeletions() {
        Contacts.delete(server.store, "members", "400003");
        // actTime is the current time, so the row counts as changed. Compare the full-redownload
        // test, where an edit without a new time is missed by this update.
        server.store.add("members", new JSONObject().fluentPut("id", "400004").fluentPut("orgNum", "300001")
                .fluentPut("telNum", "13800000004").fluentPut("memberName", "Sun Qi").fluentPut("corpId", "200001")
                .fluentPut("actTime", System.currentTimeMillis()).fluentPut("activateTime", 0));
        // Removing the key first is what makes the wait below meaningful: it would otherwise still
        // read "true" from the login sync.
        ACache.get().remove("update_checkAddress");
        addressBookTab().findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        // A member deleted on the server is gone locally, so the lookup returns null rather than a
        // stale row.
        assertNull(new WeixinService().getMemberInfoDetail("400003", app));
        assertEquals("Sun Qi", new WeixinService().getMemberInfoDetail("400004", app).getMemberName());
        assertEquals("Wang Fang", new WeixinService().getMemberInfoDetail("400002", app).getMemberName());
    }

    // The company tree loads into the tab's RecyclerView: the first item is the company and its
    // first sub item is the Sales department.
    @Test
    public void tabShowsTheCompanyTree() {
        AddressBookActivity tab = addressBookTab();
        FastItemAdapter list = (FastItemAdapter) ((RecyclerView) tab.findViewById(R.id.enterprise_list)).getAdapter();
        // The adapter is filled asynchronously, so the count is awaited before items are read.
        waitFor(() -> list.getAdapterItemCount() > 0);
        AddressDeptItem company = (AddressDeptItem) list.getAdapterItem(0);
        assertEquals("Example Trading Co.", company.data.getMemberName());
        assertEquals("Sales", company.getSubItems().get(0).data.getMemberName());
    }

    // A name query and then a phone number query are run in the same search screen. The second
    // wait also requires 400002 to be absent, which proves the results were replaced and not
    // merged.
    @Test
    public void searchFindsAMemberByNameAndByNumber() {
        // The search opens as a separate activity from the tab's top search row.
        addressBookTab().findViewById(R.id.ll_topsearch).performClick();
        AddressSearchActivity search = startNext(AddressSearchActivity.class);
        CommonSearchLayout input = search.findViewById(R.id.search_layout);
        RecyclerView results = search.findViewById(R.id.contact_list);

        input.setText("Wang");
        // shows returns false while the list holds some other adapter, so the wait tolerates what
        // the screen shows before results arrive.
        waitFor(() -> shows(results, "400002"));
        input.setText("13800000003");
        waitFor(() -> shows(results, "400003") && !shows(results, "400002"));
    }

    // The picker started by ContactsBuilder hands the confirmed selection to the callback; the
    // test records what the callback receives.
    @Test
    public void pickerReturnsTheChosenMembers() {
        List<WeixinInfo> picked = new ArrayList<>();
        // The flags and keyword are passed as the picker's own options; the assertions only depend
        // on member 400003 being listed.
        new ContactsBuilder().addFlag(2).addFlag(16).setKeyword("300002")
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean isEnabled() {
                        // Returning true keeps the callback in use; the picker consults isEnabled
                        // before it delivers.
                        return true;
                    }

                    @Override
                    public boolean processWithLatch(List<WeixinInfo> infos, CountDownLatch latch, Context context) {
                        // The list is copied here before the base implementation runs, because the
                        // test reads picked from the test thread afterwards.
                        picked.addAll(infos);
                        // The return value and the latch are left to the base implementation, so
                        // the picker's own completion handling still runs.
                        return super.processWithLatch(infos, latch, context);
                    }
                }).start(home);
        ContactsActivity picker = startNext(ContactsActivity.class);
        RecyclerView members = picker.findViewById(R.id.member_list);
        waitFor(() -> shows(members, "400003"));
        click(members, "400003");
        picker.findViewById(R.id.btn_confirm).performClick();
        // Delivery may come after the confirm click returns, so the wait polls for it.
        waitFor(() -> !picked.isEmpty());
        // Exactly one member comes back, the one that was tapped, and not the whole listed
        // department.
        assertEquals(1, picked.size());
        assertEquals("Zhao Lei", picked.get(0).getMemberName());
    }

    // With a phone-sized configuration (360x640dp, xhdpi), the company page is opened from the
    // first row of the tree and then recreated, and it must finish itself.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCompanyPageTurnedWithThePhoneClosesInsteadOfCrashing() {
        RecyclerView companies = addressBookTab().findViewById(R.id.enterprise_list);
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() > 0);
        row(companies, 0).performClick();
        // The page is built from nextStarted's Intent instead of startNext, because the
        // ActivityController is needed afterwards to call recreate.
        ActivityController<ContactsActivity> page = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class)).setup();
        // Lets the page's posted start-up work run before the configuration change.
        idle();
        page.recreate();                                    // the phone turned: the screen is made anew
        // isFinishing is true only if the recreated page called finish during its creation.
        assertTrue(page.get().isFinishing());
    }

    // The member detail launched for id 400002 shows that member's name in its name field.
    @Test
    public void memberDetailOpens() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        assertEquals("Wang Fang", ((TextView) detail.findViewById(R.id.detail_name_TV)).getText().toString());
    }

    // A general contact added from the detail menu is marked locally and stored on the server.
    // After the local list is cleared, the tab must fetch the list from the server again.
    @Test
    public void generalContactAddedShowsOnTheNextLoad() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        menuItem(detail, R.id.ll_function_add_general_contact).performClick();
        // The local mark is set once the server has answered, so the wait covers the round trip.
        waitFor(() -> VWeChatApplication.getInstance().getSpUtil().isCommonContact("400002"));
        // The server row pairs the owner's number (telNum) with the chosen member's id (memId).
        assertEquals("13800000001", server.store.find("generalContacts", "memId", "400002").getString("telNum"));
        // A device that keeps no list of its own (a new login) fetches it from the server.
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        AddressBookActivity tab = addressBookTab();
        FastItemAdapter contacts = (FastItemAdapter) ((RecyclerView) tab.findViewById(R.id.contact_list)).getAdapter();
        // The adapter can still be null right after the tab is selected, so the wait checks both.
        waitFor(() -> contacts != null && contacts.getAdapterItemCount() > 0);
        // The only general contact, 400002, is the first item.
        assertEquals("400002", ((CommonContactItem) contacts.getAdapterItem(0)).data.getId());
    }

    // 65 general contacts: 400002 plus the loop's 64. Row 64, the last one, must open its own
    // detail, and deleting it by swipe removes it on the server.
    @Test
    public void theSixtyFifthGeneralContactOpensItsOwnPageAndIsDeletedOnTheServer() {
        // The row for user 13800000001 makes 400002 the first of the 65.
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400002"));
        for (int i = 10; i < 74; i++) {                                     // 64 more colleagues, each a general contact
            // With i from 10 to 73, "4000" + i gives ids 400010 to 400073, and "138000000" + i
            // gives numbers 13800000010 to 13800000073. Two-digit i keeps every id six digits and
            // every number eleven digits.
            server.store.add("members", new JSONObject().fluentPut("id", "4000" + i).fluentPut("orgNum", "300001")
                    .fluentPut("telNum", "138000000" + i).fluentPut("memberName", "Member " + i).fluentPut("corpId", "200001")
                    .fluentPut("actTime", System.currentTimeMillis()).fluentPut("activateTime", 0));
            server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "4000" + i));
        }
        // Clearing the local list forces the tab to take all 65 from the server rather than from
        // what the device kept.
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        ACache.get().remove("update_checkAddress");
        addressBookTab().findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        // Tab 0 is selected first, so the next addressBookTab call reselects the address book tab
        // after the update.
        home.selectTab(0);
        RecyclerView list = addressBookTab().findViewById(R.id.contact_list);
        FastItemAdapter contacts = (FastItemAdapter) list.getAdapter();
        // 65 items means the whole list came back: the single seeded contact plus the 64 from the
        // loop.
        waitFor(() -> contacts.getAdapterItemCount() == 65);
        // The item's data is kept before any click, so the detail's name and the server check can
        // be compared with it later.
        WeixinInfo last = ((CommonContactItem) contacts.getAdapterItem(64)).data;
        // The row's surface part opens the detail; its bottom part, used below, deletes.
        row(list, 64).findViewById(R.id.surface_wrapper).performClick();
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        assertEquals(last.getMemberName(), ((TextView) detail.findViewById(R.id.detail_name_TV)).getText().toString());
        row(list, 64).findViewById(R.id.bottom_wrapper).performClick();   // swiped open: delete
        waitFor(() -> contacts.getAdapterItemCount() == 64);                // the row goes once the server answered
        // After the delete, the server store holds no general contact for that id.
        assertNull(server.store.find("generalContacts", "memId", last.getId()));
    }

    // First an error report is filed on member 400002. Then, on the user's own card, the request
    // asking the admin to remove the account is confirmed.
    @Test
    public void wrongDataIsReportedAndOwnRemovalIsAsked() {
        PersonalDetailActivity.launch(home, "400002");
        PersonalDetailActivity detail = startNext(PersonalDetailActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        // ll_function_3 in the popup menu opens the error correction form.
        menuItem(detail, R.id.ll_function_3).performClick();
        ErrorCorrectionActivity report = startNext(ErrorCorrectionActivity.class);
        ((EditText) report.findViewById(R.id.et_more_content)).setText("new number 13800000009");
        report.findViewById(R.id.btn_submit).performClick();
        // The form finishes itself once the submit is done, which is what the wait watches.
        waitFor(report::isFinishing);
        // The stored report's fields named with TelNum carry member ids here: the reporter 400001
        // and the reported 400002.
        JSONObject sent = server.store.rows("errorReports").get(0);
        assertEquals("400001", sent.getString("sendTelNum"));
        assertEquals("400002", sent.getString("updateTelNum"));

        // Only the user's own card offers asking the admin to remove the account.
        PersonalDetailActivity.launch(home, "400001");
        // 400001 is the logged-in user's own member id, whose card offers ll_function_4.
        PersonalDetailActivity own = startNext(PersonalDetailActivity.class);
        own.findViewById(R.id.ll_more).performClick();
        menuItem(own, R.id.ll_function_4).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm is complete once the server stores a removal request for 400001.
        waitFor(() -> server.store.find("removeRequests", "memberId", "400001") != null);
    }

    // The step ranking has a row for member 400002 with 300 steps today. Tapping that row opens
    // WeixinDetailsActivity, whose menu adds the member as a general contact.
    @Test
    public void aStepRankingRowOpensTheOlderMemberDetailWhoseMenuAddsAGeneralContact() {
        // The date uses the same yyyy-MM-dd form the store is given, set to today, so the row
        // counts for the current ranking.
        server.store.add("steps", new JSONObject().fluentPut("telNum", "13800000002").fluentPut("steps", 300)
                .fluentPut("stepDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // The old work platform's step item (WorkGridActivity, which nothing starts) opens the old step home.
        com.bramero.vwechat.migushanpao.view.impl.StepActivity.start(home);
        Activity steps = startNext(com.bramero.vwechat.migushanpao.view.impl.StepActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();   // the first-run help
        steps.findViewById(R.id.frame_manage).performClick();                       // the ranking
        // This is the support library's RecyclerView, not androidx, so row and shows do not apply.
        // layOut, being generic over ViewGroup, does.
        android.support.v7.widget.RecyclerView ranking = steps.findViewById(R.id.step_rankings);
        // layOut gives the list a full-screen size, so its children exist. More than one child
        // means the row at index 1 is there to tap.
        waitFor(() -> layOut(ranking).getChildCount() > 1);
        layOut(ranking).getChildAt(1).performClick();                               // Wang's row
        WeixinDetailsActivity detail = startNext(WeixinDetailsActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        menuItem(detail, R.id.ll_function_add_general_contact).performClick();
        waitFor(() -> VWeChatApplication.getInstance().getSpUtil().isCommonContact("400002"));    // the answer is shown
        // Besides the local mark, the server stored the general contact for 400002.
        assertNotNull(server.store.find("generalContacts", "memId", "400002"));
    }

    // Same path as the previous test but on the user's own step row, where the menu's removal
    // entry must be visible and the confirmed request must end with the review toast.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theUsersOwnStepRowOpensTheOlderDetailWhoseMenuAsksToRemoveTheAccount() {
        // Today's steps for the logged-in user's number put the user's own row in the ranking.
        server.store.add("steps", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("steps", 300)
                .fluentPut("stepDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        com.bramero.vwechat.migushanpao.view.impl.StepActivity.start(home);
        Activity steps = startNext(com.bramero.vwechat.migushanpao.view.impl.StepActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        steps.findViewById(R.id.frame_manage).performClick();
        android.support.v7.widget.RecyclerView ranking = steps.findViewById(R.id.step_rankings);
        waitFor(() -> layOut(ranking).getChildCount() > 1);
        layOut(ranking).getChildAt(1).performClick();                               // Li's own row
        WeixinDetailsActivity detail = startNext(WeixinDetailsActivity.class);
        detail.findViewById(R.id.ll_more).performClick();
        // menuItem finds the entry in the popup window, not in the activity's view tree.
        View remove = menuItem(detail, R.id.ll_function_4);
        assertEquals(View.VISIBLE, remove.getVisibility());                         // only on the user's own card
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.store.find("removeRequests", "memberId", "400001") != null);
        // Each round runs the main looper first, so a toast posted after the server's answer is
        // shown before it is compared.
        waitFor(() -> {                                                             // the answer is shown
            idle();
            android.widget.Toast shown = ShadowToast.getLatestToast();
            // The toast uses a custom view; its toastContentTextView text must equal the string
            // resource request_submitted_wait_for_admin_review.
            return shown != null && shown.getView() != null && detail.getString(R.string.request_submitted_wait_for_admin_review)
                    .equals(((TextView) shown.getView().findViewById(R.id.toastContentTextView)).getText().toString());
        });
    }

    // An edit the tab's update misses is brought in by the full redownload started from the
    // settings. Other members are kept.
    @Test
    public void theFullRedownloadFromTheSettingsBringsWhatTheUpdateMisses() {
        // A change the server stores without a new time: the tab's update doesn't see it.
        server.store.find("members", "id", "400002").put("memberName", "Wang Fang-Li");
        // Tab 3 holds the entry (me_set_relayout) that opens MoreActivity.
        home.selectTab(3);
        idle();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.me_set_relayout).performClick();
        MoreActivity more = startNext(MoreActivity.class);
        more.findViewById(R.id.all_sqlite_download_rl).performClick();
        UpdateSettingActivity settings = startNext(UpdateSettingActivity.class);
        settings.findViewById(R.id.total_update).performClick();
        // Removed after the click but before the confirm, which is early enough, since the
        // redownload starts only from the dialog's positive button.
        ACache.get().remove("update_checkAddress");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's two button texts are checked as the app sets them.
        assertEquals("是", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("否", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        // The renamed 400002 proves the full redownload took server rows regardless of their time.
        // 400003 shows unchanged members survive it.
        assertEquals("Wang Fang-Li", new WeixinService().getMemberInfoDetail("400002", app).getMemberName());
        assertEquals("Zhao Lei", new WeixinService().getMemberInfoDetail("400003", app).getMemberName());
    }

    // Two general contacts picked from the messages tab create a task group on the server with the
    // user and both picks, and the chat screen opens for that group.
    @Test
    public void twoGeneralContactsPickedFromTheMessagesTabGetAGroupChat() {
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400002"));
        server.store.add("generalContacts", new JSONObject().fluentPut("telNum", "13800000001").fluentPut("memId", "400003"));
        // The local list is cleared so the address book tab fetches both general contacts from the
        // server.
        VWeChatApplication.getInstance().getSpUtil().clearGeneralContacts();
        addressBookTab();                                           // the tab fetches the general contacts
        waitFor(() -> VWeChatApplication.getInstance().getSpUtil().isCommonContact("400003"));
        // The system runs the IM connection job that the login's sync queued (BuildConnectionService.launch).
        Robolectric.buildService(BuildConnectionService.class).create();
        // The group is created over the IM connection, so both the client's connection and the
        // server's view of 400001 as online must hold first.
        waitFor(() -> ChatConnection.getInstance().isConnected() && Im.of(server).isOnline("400001"));
        home.selectTab(0);
        idle();
        // ll_fasong on the messages tab starts CallMemPickAndStartActivity, which in turn starts
        // the general contacts picker.
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_fasong).performClick();
        startNext(CallMemPickAndStartActivity.class);
        ContactWithGeneralActivity picker = startNext(ContactWithGeneralActivity.class);
        RecyclerView general = picker.findViewById(R.id.general_members);
        // The first two rows of the picker are the two general contacts seeded above.
        row(general, 0).performClick();
        row(general, 1).performClick();
        picker.findViewById(R.id.commit_Btn).performClick();
        // The chat screen's Intent is only inspected, not started.
        Intent chat = nextStarted(MsgDetailActivity.class);
        JSONObject group = server.store.find(ImServer.GROUPS, "kind", "task");         // a chat group (not a department one)
        // The members are the user first, then the two picks, joined by commas.
        assertEquals("400001,400002,400003", group.getString("groupMembers"));
        assertEquals("2", chat.getStringExtra("type"));
        // The chat's taskId Extra is the id the server gave the group.
        assertEquals(group.getString("groupId"), chat.getStringExtra("taskId"));
    }

    // Phone-sized configuration: the general contacts picker, reached from the messages tab, is
    // recreated and must finish itself.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theGeneralContactsPickerTurnedWithThePhoneClosesInsteadOfCrashing() {
        home.selectTab(0);
        idle();
        home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.ll_fasong).performClick();
        startNext(CallMemPickAndStartActivity.class);
        // Built from nextStarted's Intent to keep the controller needed for recreate.
        ActivityController<ContactWithGeneralActivity> picker =
                Robolectric.buildActivity(ContactWithGeneralActivity.class, nextStarted(ContactWithGeneralActivity.class)).setup();
        idle();
        picker.recreate();                                  // the phone turned: the screen is made anew
        assertTrue(picker.get().isFinishing());
    }

    // The "Jiangsu number" mark is set for the user at start. When the server moves the user's
    // number to another province's segment, the next visit of the messages tab clears it.
    @Test
    public void theMessagesTabAsksWhetherTheNumberIsAJiangsuNumber() {
        // The mark is awaited first, so the later wait proves a change and not a late first
        // answer.
        waitFor(() -> CommonReq.getInstance(app).isJiangsuNum());
        // The user's number moves to a segment of another province: the next visit of the tab clears the mark.
        server.store.add("numberSegments", new JSONObject().fluentPut("prefix", "13800000001").fluentPut("province", "Zhejiang"));
        // Leaving for tab 3 and coming back to tab 0 is the next visit that asks the server again.
        home.selectTab(3);
        home.selectTab(0);
        waitFor(() -> !CommonReq.getInstance(app).isJiangsuNum());
    }

    // Ticking past the meeting's limit shows a toast, leaves the picker open and leaves the extra
    // row unticked.
    @Test
    public void theMeetingsMemberPickerPastItsLimitSaysSoAndStaysOpen() {
        // A department of 100 colleagues, brought in by the tab's update.
        server.store.add("departments", new JSONObject().fluentPut("id", "300009").fluentPut("orgNum", "200001")
                .fluentPut("partName", "Support").fluentPut("corpId", "200001").fluentPut("sort", 3)
                .fluentPut("actTime", System.currentTimeMillis()));
        // i from 1 to 100 gives ids 401001 to 401100, numbers 13900000001 to 13900000100 and names
        // Agent 1001 to Agent 1100, all in department 300009.
        for (int i = 1; i <= 100; i++) {
            server.store.add("members", new JSONObject().fluentPut("id", String.valueOf(401000 + i)).fluentPut("orgNum", "300009")
                    .fluentPut("telNum", String.valueOf(13900000000L + i)).fluentPut("memberName", "Agent " + (1000 + i))
                    .fluentPut("corpId", "200001").fluentPut("actTime", System.currentTimeMillis()).fluentPut("activateTime", 0));
        }
        ACache.get().remove("update_checkAddress");
        addressBookTab().findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));

        // A new meeting's attendees (the meeting holds 100, its maker one of them): Li ticks the department's members.
        Robolectric.buildActivity(MeetingMainActivity.class).setup().get().findViewById(R.id.a_topbar_right_btn).performClick();
        startNext(CreateMeettingActivity.class).findViewById(R.id.meetting_man_add_imagebtn).performClick();
        AddressMainSelectorActivity picker = startNext(AddressMainSelectorActivity.class);
        // The picker hosts child activities; the member list lives in the one registered under
        // "WeixinSelectorAddressActivity".
        ListView rows = picker.getLocalActivityManager().getActivity("WeixinSelectorAddressActivity").findViewById(R.id.lv_list);
        tick(rows, "Support");
        // Agents 1001 to 1099 are 99 members; with the meeting's maker they reach the 100 the
        // meeting holds.
        for (int i = 0; i < 99; i++) {
            tick(rows, "Agent " + (1001 + i));
        }
        // Agent 1100 would be the 101st attendee, one past the limit.
        tick(rows, "Agent 1100");
        assertEquals("最多只能选择100人", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // The row is rebuilt from the adapter, so the checkbox reflects the adapter's state for
        // that item, not a recycled child view.
        View last = rows.getAdapter().getView(position(rows, "Agent 1100"), null, rows);
        assertFalse(((CheckBox) last.findViewById(R.id.checkBox1)).isChecked());
    }

    // Phone-sized configuration: 20 added departments make the department picker's list long.
    // After the breadcrumb's first entry leads back to the top, the picker is opened two levels
    // down to pick Mobile as the new sub-department's parent.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSubDepartmentsParentIsPickedTwoLevelsDownAfterTheCrumbLedBackToTheTop() {
        // 20 more departments in the company, brought in by the tab's update: 22 rows fill the picker's window.
        for (int i = 1; i <= 20; i++) {
            // i from 1 to 20 gives ids 300101 to 300120 under the company 200001, with sort values
            // 11 to 30.
            server.store.add("departments", new JSONObject().fluentPut("id", String.valueOf(300100 + i)).fluentPut("orgNum", "200001")
                    .fluentPut("partName", "Team " + i).fluentPut("corpId", "200001").fluentPut("sort", 10 + i)
                    .fluentPut("actTime", System.currentTimeMillis()));
        }
        ACache.get().remove("update_checkAddress");
        AddressBookActivity tab = addressBookTab();
        tab.findViewById(R.id.ll_tvUpdate).performClick();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));

        // The admin's company page, its manage, a new sub-department, its parent's row.
        RecyclerView companies = tab.findViewById(R.id.enterprise_list);
        waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() > 0);
        // The first row of the company tree opens the company's page, which offers ll_manager.
        row(companies, 0).performClick();
        startNext(ContactsActivity.class).findViewById(R.id.ll_manager).performClick();
        startNext(ManageEntranceActivity.class).findViewById(R.id.add_sub_dept).performClick();
        AddSubDeptActivity form = startNext(AddSubDeptActivity.class);
        // Tapping the parent field opens DeptSelectorActivity for the result.
        form.findViewById(R.id.dept_super_name).performClick();
        DeptSelectorActivity picker = startNext(DeptSelectorActivity.class);
        ListView depts = picker.findViewById(R.id.dept_list);
        // 22 departments are listed before any navigation.
        assertEquals(22, depts.getAdapter().getCount());                    // the company's departments
        assertTrue(Screen.shows(picker.findViewById(R.id.a_topbar_left_btn)));
        // The navigate bar's first child holds the breadcrumb entries; its first entry is the top.
        View top = ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.navigate)).getChildAt(0)).getChildAt(0);
        assertTrue(Screen.shows(top));
        top.performClick();                                                 // the crumb's first entry: the top
        // After the top entry, only the company is listed.
        assertEquals("[Example Trading Co.]", names(depts).toString());
        // Each row's open control descends one level: company, then Research, whose only child is
        // Mobile.
        deptRow(depts, "Example Trading Co.").findViewById(R.id.open).performClick();
        deptRow(depts, "Research").findViewById(R.id.open).performClick();
        assertEquals("[Mobile]", names(depts).toString());
        // The radio picks the row's department and the picker finishes with a result.
        deptRow(depts, "Mobile").findViewById(R.id.radio).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and Intent to the form as its activity result, since the
        // two activities were built separately.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The form's parent field now shows the picked department.
        assertEquals("Mobile", ((TextView) form.findViewById(R.id.dept_super_name)).getText().toString());
    }

    // Selects tab index 1 and runs the main looper so the tab's activity is created and current.
    // Every call reselects the tab.
    private AddressBookActivity addressBookTab() {
        home.selectTab(1);
        idle();
        return (AddressBookActivity) home.getLocalActivityManager().getCurrentActivity();
    }

    /** An entry of the menu the screen shows in a popup window. */
    private static View menuItem(Activity activity, int id) {
        // Popup menus are windows added to the window manager, outside the activity's view tree,
        // so the shadow's window roots are searched. The first root that contains the id wins.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        throw new AssertionError("the menu shows no such entry");
    }

    /** The list laid out on a phone's screen, so its rows exist. */
    private static <T extends android.view.ViewGroup> T layOut(T list) {
        // Exact measure specs of 1080x1920 pixels force a real measure and layout, so the list
        // creates child views without a real screen. The same list is returned for chaining.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row at that position, scrolled into view as a user would. */
    private static View row(RecyclerView list, int position) {
        // Scrolls first so the position falls within the laid-out rows.
        // findViewHolderForAdapterPosition returns null for positions it has no holder for, and
        // itemView would then throw.
        list.scrollToPosition(position);
        return layOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the list shows the member (the list may show another adapter, e.g. search history, meanwhile). */
    private static boolean shows(RecyclerView list, String memberId) {
        // Also false when the list has no adapter yet, since instanceof is false on null.
        if (!(list.getAdapter() instanceof FastItemAdapter)) {
            return false;
        }
        FastItemAdapter adapter = (FastItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            Object item = adapter.getAdapterItem(i);
            // Only GenericContactItem entries with data are matched; any other item is skipped
            // rather than failing the check.
            if (item instanceof GenericContactItem && ((GenericContactItem) item).data != null
                    && memberId.equals(((GenericContactItem) item).data.getId())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of the member, as a user would. */
    private static void click(RecyclerView list, String memberId) {
        // Unlike shows, every item is cast to GenericContactItem, so a list holding another item
        // type throws ClassCastException.
        FastItemAdapter adapter = (FastItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
            GenericContactItem item = (GenericContactItem) adapter.getAdapterItem(i);
            if (item.data != null && memberId.equals(item.data.getId())) {
                row(list, i).performClick();
                // Runs the work the click posted before returning, so the caller sees its effect.
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + memberId);
    }

    /** Taps the picker's row that shows the name (a department or a member). */
    private static void tick(ListView rows, String name) {
        int at = position(rows, name);
        // A fresh row view from the adapter is passed, with the position used as both position and
        // id, as a tap on that row would report.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        idle();
    }

    private static int position(ListView rows, String name) {
        // Every adapter item must be a WeixinInfo; the first one whose name matches wins, and a
        // missing name fails the test.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (name.equals(((WeixinInfo) rows.getAdapter().getItem(i)).getMemberName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The department picker's row of that name, as its window at 720x1280 shows it. */
    private static View deptRow(ListView depts, String name) {
        // Only the ListView's current children are searched, so a row outside the visible window
        // is not found. The radio view carries the row's name.
        Screen.shows(depts);
        for (int i = 0; i < depts.getChildCount(); i++) {
            View row = depts.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.radio)).getText().toString())) {
                assertTrue(Screen.shows(row));
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static List<String> names(ListView depts) {
        List<String> names = new ArrayList<>();
        // Reads all adapter items, not just the rows on screen, so the list compares whole levels.
        for (int i = 0; i < depts.getAdapter().getCount(); i++) {
            names.add(((BaseContactBean) depts.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Starts the activity the app asked for last, as the system would. */
    private <T extends Activity> T startNext(Class<T> type) {
        // Idles first so starts posted by the last action are recorded. Then drains the recorded
        // Intents until one names the requested class, and discards earlier ones for other classes
        // or without a component.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        // setup drives the activity through create, start and resume until it is visible. The
        // second idle runs what it posted while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task now queued on the main looper; the helpers call this after each action
        // so posted UI work takes effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
