package com.bramero.vwechat.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.waitFor;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import host.TabHostShadows;
import stubserver.StubServer;

/** Enterprise meetings as the app runs them against the server stand-in (meeting.do). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.RealActivityGroup.class, TabHostShadows.ChildActivities.class})
public class EnterpriseMeetingTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("sysUrl", server.url());
        ACache.get(app).put("newFileUrl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void attendeesSeeANewMeetingSignInAndPostInItsChat() {
        ACache.get(app).put("userName", "13800000001");
        CreateMeettingActivity create = Robolectric.buildActivity(CreateMeettingActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.meetting_title_et)).setText("周会");
        ((EditText) create.findViewById(R.id.meetting_content_et)).setText("本周进度");
        // In five minutes: members can sign in from ten minutes before the start.
        ((TextView) create.findViewById(R.id.meetting_time_tv)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 5 * 60000)));
        create.findViewById(R.id.meetting_man_add_imagebtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        ArrayList<String> picked = new ArrayList<>();
        picked.add("李四#13800000002#400002#");
        picked.add("王五#13800000003#400003#");
        shadowOf(create).receiveResult(picker.intent, 4, new Intent().putStringArrayListExtra("sendNames", picked));
        create.findViewById(R.id.send_btn).performClick();
        waitFor(create::isFinishing);
        assertEquals(1, server.store.rows("meetings").size());
        String meetingId = server.store.rows("meetings").get(0).getString("pk_meeting");

        ListView rows = null;
        for (String attendee : new String[]{"13800000003", "13800000002"}) {
            ACache.get(app).put("userName", attendee);
            MeetingMainActivity meetings = Robolectric.buildActivity(MeetingMainActivity.class).setup().get();
            ListView list = meetings.getLocalActivityManager().getActivity("MeetingAttendListActivity").findViewById(R.id.lv_list);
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
        waitFor(() -> "签     到".equals(sign.getText().toString()));
        sign.performClick();
        waitFor(() -> "进入会议讨论".equals(sign.getText().toString()));
        JSONObject me = server.store.all("meeting_members", "meetingId", meetingId).stream()
                .filter(p -> p.getString("userId").equals("13800000002")).findFirst().get();
        assertEquals("1", me.getString("isSignin"));

        sign.performClick();
        MeetingIMActivity chat = Robolectric.buildActivity(MeetingIMActivity.class,
                nextStarted(MeetingIMActivity.class)).setup().get();
        ((EditText) chat.findViewById(R.id.msg_content)).setText("我到了");
        chat.findViewById(R.id.msg_submit).performClick();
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
}
