/*
 * Drives phone-conference flows end to end under Robolectric against a StubServer started for each
 * test. The flows are registration, the selector reached after the agreement, a chat panel's entry
 * for one colleague or a group's picked members, and the bench's typed-in numbers. Each flow ends
 * at CallDailActivity, and conferenceOf checks that the server holds one conference whose
 * participant rows match the call screen's MeetingInfo. setUp resets process-wide singletons and
 * points the cached server address here; tearDown settles pending work, logs out, stops the server
 * and waits for its thread to end.
 */
package com.bramero.voipapp.ui.call;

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
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.voipapp.R;
import com.bramero.voipapp.model.meeting.MeetingInfo;
import com.bramero.voipapp.util.URLConstant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.view.MyGroupActivity;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.VoipUseUtil;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Await;
import host.Find;
import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.im.Im;

/** Phone conferences against the server stand-in: after registering for them, from a chat's "+" panel and the bench. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class,
        TabHostShadows.ChildActivities.class})
public class ConferenceTest {
    // Started in setUp with argument 0 and stopped in tearDown; the assertions read rows from its
    // store.
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The app is pointed at this server under sysUrl; the registration test later needs
        // URLConstant.HOST1 plus "/" to equal server.url(), so url() is expected to end in a
        // slash.
        ACache.get(app).put("sysUrl", server.url());
        // The signed-in number, which comes back in every conference as the chair participant
        // +8613800000001_w.
        ACache.get(app).put("userName", "13800000001");
        ReflectionHelpers.setStaticField(CommonReq.class, "instance", null);   // it keeps the last test's cache
        // Gives Robolectric's ConnectivityManager a connected Wi-Fi network, so code that reads
        // getActiveNetworkInfo sees the device online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Called before logout and stop, so work the test left pending still finds the login and
        // the server.
        settle();
        new LoginSharedPre(app).removeLogin();      // logged out: the IM connection isn't made again
        server.stop();
        // Waits until no live thread is named netty_server, so the next test does not begin while
        // such a thread from this one still runs.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "netty_server".equals(t.getName())));
    }

    // Imitates a member row being ticked in the selector by sending the broadcast such a row
    // sends; entry is '#'-joined, e.g. a name, 13800000002, 400002 and 0 as in the calls below.
    private static void pick(Activity selector, String entry) {
        // What a ticked member row of the selector's lists sends.
        selector.sendBroadcast(new Intent("com.bramero.voipapp10").putExtra("type", 2).putExtra("event", 1)
                .putExtra("todo", 0).putExtra("name", entry));
        // Robolectric delivers broadcasts through the main looper, so idling it lets the selector
        // receive the pick before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the whole path for a user who has not registered: register, fetch the IMS settings and
    // log in, pass the agreement, pick two members and submit. It then checks the single
    // conference the server created and the call screen's MeetingInfo.
    @Test
    public void pickedMembersStartAConferenceWithThem() {
        // An unregistered user's phone conference entry opens the registration (GroupFunctionPresenter).
        CommitRegActivity registration = Robolectric.buildActivity(CommitRegActivity.class,
                new Intent(app, CommitRegActivity.class).putExtra("voipfuns", "vwtIpMeeting")).setup().get();
        ((CheckBox) registration.findViewById(R.id.checkBox1)).setChecked(true);
        // Submitting with the box ticked sends the registration; the server must then hold a
        // voip_registrations row for the user's tel.
        registration.findViewById(R.id.pok).performClick();
        // CommonReq was reset in setUp, so this flag reflects only this test's registration.
        waitFor(() -> CommonReq.getInstance(app).isRegistDHHY());
        assertNotNull(server.store.find("voip_registrations", "tel", "13800000001"));
        // The IMS settings (1608) and the login, as the message list and the "me" screen ask for them.
        CommonReq.getInstance(app).requestRegVoip();
        // Two conditions in one wait: HOST1 must become server.url() without its trailing slash,
        // and the IMS login must have completed.
        waitFor(() -> server.url().equals(URLConstant.HOST1 + "/") && VoipUseUtil.isLoginIms());
        assertEquals(server.url(), URLConstant.HOST1 + "/");
        assertTrue(VoipUseUtil.isLoginIms());

        // A bare Activity serves only as the context that startSelector starts screens from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VoipUseUtil.startSelector(host, AddressMainSelectorActivity.class, "13800000001");

        // The agreement screen is expected before the selector, and only ticking its box and
        // tapping OK leads on to AddressMainSelectorActivity.
        ConfprotocolActivity agreement = Robolectric.buildActivity(ConfprotocolActivity.class,
                nextStarted(ConfprotocolActivity.class)).setup().get();
        ((CheckBox) agreement.findViewById(R.id.checkBox1)).setChecked(true);
        agreement.findViewById(R.id.pok).performClick();
        AddressMainSelectorActivity picker = Robolectric.buildActivity(AddressMainSelectorActivity.class,
                nextStarted(AddressMainSelectorActivity.class)).setup().get();
        // Two picks and then submit; with the signed-in user added as chair, the conference has
        // three participants.
        pick(picker, "李四#13800000002#400002#0");
        pick(picker, "王五#13800000003#400003#0");
        picker.findViewById(com.bramero.vwechat.R.id.btn_submit).performClick();

        Intent callScreen = nextStarted(CallDailActivity.class);
        // Exactly one omp_conferences row must exist; its confId links the participant rows to the
        // call screen's meeting id.
        List<JSONObject> conferences = server.store.rows("omp_conferences");
        assertEquals(1, conferences.size());
        String confId = conferences.get(0).getString("confId");
        List<String> members = new ArrayList<>();
        for (JSONObject p : server.store.all("omp_participants", "confId", confId)) {
            members.add(p.getString("role") + ":" + p.getString("phone"));
        }
        // The chair is the caller written as +86, the number and _w (e.g. +8613800000001_w), while
        // attendees keep the bare number they were picked with.
        assertEquals(3, members.size());
        assertTrue(members.toString(), members.contains("chair:+8613800000001_w"));
        assertTrue(members.toString(), members.contains("attendee:13800000002"));
        assertTrue(members.toString(), members.contains("attendee:13800000003"));
        // The call screen receives the conference through a serializable MeetingInfo extra, whose
        // id and token must match the server row.
        MeetingInfo room = (MeetingInfo) callScreen.getSerializableExtra("meetingInfo");
        assertEquals(confId, room.getMeetingIds());
        assertEquals(conferences.get(0).getString("conferenceToken"), room.getConfToken());
    }

    // Taps OK with real touch events instead of performClick, so hit-testing and the unticked box
    // both take part; nothing may be stored or started. The qualifier gives a 360x640 dp xhdpi
    // screen, which is 720x1280 px.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theAgreementIsNotTakenByATapOnOkWithoutItsTick() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VoipUseUtil.startSelector(host, AddressMainSelectorActivity.class, "13800000001");
        // visible() attaches and lays out the window, which getLocationInWindow and getWidth need
        // to report a real position.
        ConfprotocolActivity agreement = Robolectric.buildActivity(ConfprotocolActivity.class,
                nextStarted(ConfprotocolActivity.class)).setup().visible().get();
        View ok = agreement.findViewById(R.id.pok);
        assertTrue(Screen.shows(ok));
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        // ACTION_DOWN then ACTION_UP at the button's centre, its window position plus half its
        // size; e.g. a 200x80 px button at (260, 1100) is touched at (360, 1140).
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {   // a finger's tap, the box unticked
            // Dispatched from the root view, so the event passes through the whole hierarchy as a
            // finger's would.
            ok.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f, 0));
        }
        // Runs anything the tap posted before the checks read its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads omp_protocol_flag from the preferences file demo in mode 0 (MODE_PRIVATE); it must
        // stay false, and no next screen may have started.
        assertFalse(agreement.getSharedPreferences("demo", 0).getBoolean("omp_protocol_flag", false));
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }

    /** What the login keeps (AutoLoginPresenter.saveLoginData); the main screen runs the address book sync. */
    private HomeTabHostAcitivity signIn() {
        // Caches what a login would leave: the current user, and an AES key the server's gateway
        // issues for 13800000001 with 100001.
        ACache cache = ACache.get(app);
        cache.put("CURRENT_USER", "13800000001");
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "100001"));
        // Hands the app the user's company list from the server store, as a login would.
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        // Building the main screen starts the address-book sync; the wait ends when
        // update_checkAddress reads "true".
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));
        return home;
    }

    /** The call screen the conference opened, and its members ("role:phone") as the server keeps them. */
    private List<String> conferenceOf(Intent callScreen) {
        // Reads only the first omp_conferences row, so callers expect one conference per test; the
        // assertion ties that row to the call screen's meeting id.
        JSONObject conference = server.store.rows("omp_conferences").get(0);
        assertEquals(conference.getString("confId"), ((MeetingInfo) callScreen.getSerializableExtra("meetingInfo")).getMeetingIds());
        List<String> members = new ArrayList<>();
        // Callers compare the list's toString, so the order all() returns in matters, e.g.
        // "[chair:+8613800000001_w, attendee:13800000002]".
        for (JSONObject p : server.store.all("omp_participants", "confId", conference.getString("confId"))) {
            members.add(p.getString("role") + ":" + p.getString("phone"));
        }
        return members;
    }

    // Goes from a colleague's page to a one-to-one chat whose panel entry starts a conference with
    // just that colleague; the IMS login must be in place once the call screen starts.
    @Test
    public void aChatsPhoneMeetingCallsTheColleague() {
        signIn();
        // Wang's page in the address book, his chat, and the phone meeting of its "+" panel: it calls him.
        PersonalDetailActivity person = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent(app, PersonalDetailActivity.class).putExtra("memberId", "400002")).setup().get();
        // The send-message action opens MsgDetailActivity, and Find.function picks the panel entry
        // by its label text.
        person.findViewById(com.bramero.vwechat.R.id.action_sendmsg_FL).performClick();
        Find.function(Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get(), "电话会议").performClick();
        Intent callScreen = nextStarted(CallDailActivity.class);
        assertTrue(VoipUseUtil.isLoginIms());
        // Member 400002 is dialled as 13800000002, after the chair.
        assertEquals("[chair:+8613800000001_w, attendee:13800000002]", conferenceOf(callScreen).toString());
    }

    @Test
    public void aColleagueWhoseNameHoldsAnAmpersandIsCalledToo() {
        // The name is changed in the server store before signIn, so the synced address book
        // carries the '&'; the expected participants are the same as for a plain name.
        server.store.find("members", "id", "400002").put("memberName", "Wang & Fang");
        signIn();
        PersonalDetailActivity person = Robolectric.buildActivity(PersonalDetailActivity.class,
                new Intent(app, PersonalDetailActivity.class).putExtra("memberId", "400002")).setup().get();
        person.findViewById(com.bramero.vwechat.R.id.action_sendmsg_FL).performClick();
        Find.function(Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get(), "电话会议").performClick();
        assertEquals("[chair:+8613800000001_w, attendee:13800000002]", conferenceOf(nextStarted(CallDailActivity.class)).toString());
    }

    // Puts the signed-in user in a group created on the server, reaches its chat through the
    // groups list and the group page, and picks both other members in the picker that the panel
    // entry opens.
    @Test
    public void aGroupsPhoneMeetingCallsTheMembersPicked() throws Exception {
        // JobIntentService keeps, per job class, the JobScheduler of the first application it saw: this test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Created with 400002 and the list 400001, 400003 before signIn, so the group exists when
        // the app first loads.
        Im.of(server).createGroup("my", "Project", "400002", Arrays.asList("400001", "400003"));   // Wang's group
        signIn();
        // Each poll first runs the connection job queued so far, then asks the IM server whether
        // 400001 is online.
        waitFor(() -> {
            Await.runQueuedConnectionJob();
            return Im.of(server).isOnline("400001");
        });
        // The group from Li's groups screen, its page, its chat, and the phone meeting of its "+" panel.
        MyGroupActivity groups = Robolectric.buildActivity(MyGroupActivity.class).setup().get();
        RecyclerView list = groups.findViewById(com.bramero.vwechat.R.id.groups);
        // The list is clicked only once an adapter holding at least one row is set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Row 0 is clicked through a freshly bound holder; see click below.
        click(list, 0);
        GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class,
                nextStarted(GroupDetailActivity.class)).setup().get();
        page.findViewById(com.bramero.vwechat.R.id.group_chat).performClick();
        Find.function(Robolectric.buildActivity(MsgDetailActivity.class, nextStarted(MsgDetailActivity.class)).setup().get(), "电话会议").performClick();
        // The member picker lists the group's other members; Li ticks Wang and Zhao and confirms.
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class))
                .setup().get();
        RecyclerView rows = picker.findViewById(com.bramero.vwechat.R.id.contact_list);
        // Two rows are expected: the group's members other than the signed-in 400001.
        waitFor(() -> rows.getAdapter() instanceof FastItemAdapter && ((FastItemAdapter) rows.getAdapter()).getAdapterItemCount() == 2);
        // The picker was not made visible, so each row is laid out by hand: scroll to it, measure
        // exactly 1080x4000 px and lay out. After that, findViewHolderForAdapterPosition returns
        // its holder instead of null.
        for (int i = 0; i < 2; i++) {
            rows.scrollToPosition(i);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        picker.findViewById(com.bramero.vwechat.R.id.btn_confirm).performClick();
        // Three participants: the chair and both picked members, in the store's order.
        assertEquals("[chair:+8613800000001_w, attendee:13800000002, attendee:13800000003]",
                conferenceOf(nextStarted(CallDailActivity.class)).toString());
    }

    // The bench-cell path, with the user already registered and numbers typed in rather than
    // picked; at 720x1280 px it also checks that the call screen's grid and hang-up are displayed.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theBenchsPhoneMeetingCallsTheMembersPicked() {
        server.store.add("voip_registrations", new JSONObject().fluentPut("tel", "13800000001"));   // registered (2301)
        HomeTabHostAcitivity home = signIn();
        home.selectTab(2);
        View bench = home.getLocalActivityManager().getCurrentActivity().findViewById(com.bramero.vwechat.R.id.top_app_pager);
        // A one-element array carries the found cell out of the lambda, because a lambda's
        // captured locals must be effectively final.
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = Find.benchCell(bench, "Phone meeting")) != null);
        cell[0].performClick();
        // Only set up: its part here is to start VoipSelectActivity.
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        VoipSelectActivity select = Robolectric.buildActivity(VoipSelectActivity.class, nextStarted(VoipSelectActivity.class))
                .setup().visible().get();
        // The typed-in numbers' tab: Li adds Wang's and Zhao's numbers (each is ticked as it is added) and confirms.
        for (String number : new String[]{"13800000002", "13800000003"}) {
            ((EditText) select.findViewById(com.bramero.vwechat.R.id.PhoneNumEdittext)).setText(number);
            // Each number is typed and then added, and the looper is idled so the added row exists
            // before the next number replaces the text.
            select.findViewById(com.bramero.vwechat.R.id.CustomAddButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        select.findViewById(com.bramero.vwechat.R.id.commit_Btn).performClick();
        Intent callScreen = nextStarted(CallDailActivity.class);
        assertEquals("[chair:+8613800000001_w, attendee:13800000002, attendee:13800000003]",
                conferenceOf(callScreen).toString());
        // The call screen on a phone's window (720x1280) shows its member grid and hang-up.
        CallDailActivity call = Robolectric.buildActivity(CallDailActivity.class, callScreen).setup().get();
        // The first child of the grid layout and the stop control must both be displayed in the
        // phone-sized window.
        assertTrue(Screen.shows(((ViewGroup) call.findViewById(R.id.id_gv_main_lay)).getChildAt(0)));
        assertTrue(Screen.shows(call.findViewById(R.id.stop)));
    }

    // Without a voip_registrations row, and with member 400001 deleted after the bench cell
    // appears, the cell leads to CommitRegActivity showing the non-enterprise message.
    @Test
    public void theBenchsPhoneMeetingTellsAMemberTheCompanyRemovedThatHeIsNoEnterpriseUser() {
        HomeTabHostAcitivity home = signIn();
        home.selectTab(2);
        View bench = home.getLocalActivityManager().getCurrentActivity().findViewById(com.bramero.vwechat.R.id.top_app_pager);
        View[] cell = new View[1];
        waitFor(() -> (cell[0] = Find.benchCell(bench, "Phone meeting")) != null);
        Contacts.delete(server.store, "members", "400001");   // meanwhile his company removes Li (2606): 2301 says -1017
        // The delete falls between finding the cell and tapping it, so sign-in and the bench load
        // while the member still exists.
        cell[0].performClick();
        Robolectric.buildActivity(CallMemPickAndStartActivity.class, nextStarted(CallMemPickAndStartActivity.class)).setup();
        CommitRegActivity page = Robolectric.buildActivity(CommitRegActivity.class, nextStarted(CommitRegActivity.class))
                .setup().get();
        assertEquals("您还不是VWeChat的企业用户", ((TextView) page.findViewById(com.bramero.vwechat.R.id.txtmsg1)).getText().toString());
    }

    // Creates and binds a holder for the position without laying out the list, then clicks its
    // item view; this works only if the row's click listener is set in the adapter's create or
    // bind step.
    private static void click(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.performClick();
    }
}
