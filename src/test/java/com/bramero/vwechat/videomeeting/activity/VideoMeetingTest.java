package com.bramero.vwechat.videomeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.settle;
import static host.Await.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.contact.ContactsActivity;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingOnGoingFragment;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.Screen;
import host.TabHostShadows;
import stubserver.StubServer;
import stubserver.contacts.Contacts;
import stubserver.meeting.VideoMeetings;

/**
 * Video meetings against the server stand-in, from the video meeting screen (nothing in the app starts it): a
 * meeting scheduled with a colleague picked, listed, its start refused to the host's trial account, and deleted; a
 * colleague's meeting under way joined, to its meeting screen; a trial account refused at an instant meeting's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
        TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class VideoMeetingTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // a new process's: else the earlier tests' screens still receive each broadcast
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // What the login keeps (AutoLoginPresenter.saveLoginData) for 13800000001.
        ACache cache = ACache.get(app);
        cache.put("sysUrl", server.url());
        cache.put("ysxUrl", server.url() + "c20/meeting/");   // the meeting cloud's address, as the launcher sets it
        cache.put("userName", "13800000001");
        cache.put("CURRENT_USER", "13800000001");
        cache.put("aesKey", server.gateway.issueAesKey("13800000001", "400001"));
        LoginUtil.parseEnterpriseInfo(Contacts.companyList(server.store, "13800000001"));
        ReflectionHelpers.setField(YSXSdk.getInstance(), "user", null);   // the meeting SDK's login lasts as long as the process
    }

    @After
    public void tearDown() {
        settle();
        server.stop();
    }

    /** The list's first row, once the list shows it. */
    private static View firstRow(VideoMainActivity main, Class<?> fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getFragmentManager().findFragmentByTag(fragment.getName()).getView().findViewById(R.id.recycleView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meeting_time) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Taps the button (instant or scheduled meeting), which shows at 720x1280 as do the three lists' tabs and the
     * back, and picks Wang in the colleague picker.
     */
    private static VideoMainActivity pickWang(int button) {
        // The main screen's first address book sync brings the colleagues the picker searches.
        Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();
        waitFor(() -> "true".equals(ACache.get().getAsString("update_checkAddress")));

        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        for (int control : new int[]{R.id.meeting_ongoing, R.id.meeting_ready, R.id.meeting_end, R.id.title_back,
                R.id.start_meeting, R.id.date_meeting}) {
            assertTrue(Screen.shows(main.findViewById(control)));
        }
        main.findViewById(button).performClick();
        ContactWithGeneralActivity general = Robolectric.buildActivity(ContactWithGeneralActivity.class,
                nextStarted(ContactWithGeneralActivity.class)).setup().get();
        general.findViewById(R.id.search_layout).findViewById(R.id.common_search_input).performClick();
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, nextStarted(ContactsActivity.class))
                .setup().get();
        ((CommonSearchLayout) picker.findViewById(R.id.search_layout)).setText("Wang");
        androidx.recyclerview.widget.RecyclerView found = picker.findViewById(R.id.contact_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        found.layout(0, 0, 1080, 4000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        return main;
    }

    @Test
    public void aMeetingScheduledWithAColleagueIsListedItsStartRefusedToATrialAndTheHostDeletesIt() {
        VideoMainActivity main = pickWang(R.id.date_meeting);
        VideoReserveActivity reserve = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        reserve.findViewById(R.id.meeting_time_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = (DatePicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        date.updateDate(2030, 4, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the picked time on from the main looper
        reserve.findViewById(R.id.create_meeting).performClick();
        waitFor(() -> server.store.rows("video_meetings").size() == 1);
        JSONObject m = server.store.rows("video_meetings").get(0);
        assertEquals("[400001, 400002]", m.getJSONObject("data").keySet().toString());

        main.findViewById(R.id.meeting_ready).performClick();
        View row = firstRow(main, MeetingReadyFragment.class);
        assertEquals(m.getString("startTime"), ((TextView) row.findViewById(R.id.meeting_time)).getText().toString());
        row.findViewById(R.id.item_slr).performClick();
        VideoReserveActivity edit = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        assertFalse(Screen.shows(edit.findViewById(R.id.begin_meeting2)));   // the detail's (type 3) start only
        assertTrue(Screen.shows(edit.findViewById(R.id.begin_meeting)));
        edit.findViewById(R.id.begin_meeting).performClick();
        // The SDK is signed in as the host to start it; his trial account, given no time left, gets no meeting.
        waitFor(() -> AppUtil.getInstance().getYSXUser() != null);
        settle();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(server.store.rows("video_presence").isEmpty());
        edit.findViewById(R.id.cancle_meeting).performClick();
        waitFor(() -> server.store.rows("video_meetings").isEmpty());
    }

    @Test
    public void aNewTimeTheServerFailsToSaveKeepsTheMeetingsMembers() {
        VideoMainActivity main = pickWang(R.id.date_meeting);
        VideoReserveActivity reserve = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        reserve.findViewById(R.id.meeting_time_select).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).updateDate(2030, 4, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reserve.findViewById(R.id.create_meeting).performClick();
        waitFor(() -> server.store.rows("video_meetings").size() == 1);

        main.findViewById(R.id.meeting_ready).performClick();
        firstRow(main, MeetingReadyFragment.class).findViewById(R.id.item_slr).performClick();
        VideoReserveActivity edit = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        TextView members = edit.findViewById(R.id.title_message);
        assertEquals("已选择2人请发起会议电话", members.getText().toString());
        ACache.get(app).put("sysUrl", "http://127.0.0.1:1/");   // the server out of reach
        edit.findViewById(R.id.meeting_time_select).performClick();   // the host picks another day
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).updateDate(2030, 4, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "修改预约会议失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("已选择2人请发起会议电话", members.getText().toString());
    }

    @Test
    public void aColleaguesMeetingUnderWayIsJoinedFromTheOngoingList() {
        // Wang's meeting with 13800000001 in it, started five minutes ago.
        JSONObject members = new JSONObject(true);
        members.put("400002", VideoMeetings.account(server.store, "400002").getString("virtualId"));
        members.put("400001", VideoMeetings.account(server.store, "400001").fluentPut("trial", false).getString("virtualId"));
        server.store.add("video_meetings", new JSONObject().fluentPut("id", server.store.nextId())
                .fluentPut("meetingNo", 100000099).fluentPut("topic", "周例会").fluentPut("duration", 30)
                .fluentPut("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 300000)))
                .fluentPut("realUserId", "400002").fluentPut("reserved", true).fluentPut("data", members));

        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        firstRow(main, MeetingOnGoingFragment.class).findViewById(R.id.item_slr).performClick();
        // The meeting SDK is signed in as the user (with his meeting token, GetToken) before it joins.
        waitFor(() -> AppUtil.getInstance().getYSXUser() != null);
        assertEquals("400001", AppUtil.getInstance().getYSXUser().getUserId());
        assertTrue(YSXSdk.getInstance().isInitialized());
        // The meeting screen opens on the meeting picked, and the meeting cloud has him in it.
        MyMeeting1Activity screen = Robolectric.buildActivity(MyMeeting1Activity.class, nextStarted(MyMeeting1Activity.class)).setup().get();
        ViewGroup shown = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("会议号：100000099", ((TextView) shown.getChildAt(0)).getText().toString());
        waitFor(() -> server.store.find("video_presence", "memberId", "400001") != null);
    }

    @Test
    public void aTrialAccountCantStartAnInstantMeeting() {
        pickWang(R.id.start_meeting);
        // The meeting cloud gives a trial account no time left: 601.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("601:"));
        assertEquals("601:会议剩余时长不足", ShadowToast.getTextOfLatestToast());
    }
}
