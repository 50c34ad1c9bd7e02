package com.bramero.vwechat.videomeeting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.Await.nextStarted;
import static host.Await.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.videomeeting.activity.fragment.MeetingReadyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import stubserver.StubServer;

/** Video meetings scheduled, listed and deleted against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoMeetingTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ACache.get(app).put("sysUrl", server.url());
        ACache.get(app).put("userName", "13800000001");
        ACache.get(app).put("MEMBERID", "400001");
        ACache.get(app).put("aesKey", server.gateway.issueAesKey("13800000001", "400001"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aScheduledMeetingShowsInTheUpcomingListAndTheHostDeletesIt() {
        String members = "[{\"memberid\":\"400001\",\"virtualid\":\"" + stubserver.meeting.VideoMeetings.account(server.store, "400001").getString("virtualId")
                + "\"},{\"memberid\":\"400002\",\"virtualid\":\"" + stubserver.meeting.VideoMeetings.account(server.store, "400002").getString("virtualId") + "\"}]";
        VideoReserveActivity reserve = Robolectric.buildActivity(VideoReserveActivity.class,
                new Intent(app, VideoReserveActivity.class).putExtra("type", 1).putExtra("data", members)).setup().get();
        reserve.findViewById(R.id.meeting_time_select).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker date = (DatePicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        date.updateDate(2030, 4, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        reserve.findViewById(R.id.create_meeting).performClick();
        waitFor(() -> server.store.rows("video_meetings").size() == 1);
        JSONObject m = server.store.rows("video_meetings").get(0);
        assertTrue(m.getJSONObject("data").containsKey("400002"));

        VideoMainActivity main = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
        main.findViewById(R.id.meeting_ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getFragmentManager().findFragmentByTag(MeetingReadyFragment.class.getName())
                .getView().findViewById(R.id.recycleView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meeting_time) != null);
        assertEquals(m.getString("startTime"), ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.meeting_time)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_slr).performClick();

        VideoReserveActivity edit = Robolectric.buildActivity(VideoReserveActivity.class,
                nextStarted(VideoReserveActivity.class)).setup().get();
        edit.findViewById(R.id.cancle_meeting).performClick();
        waitFor(() -> server.store.rows("video_meetings").isEmpty());
        assertEquals(0, server.store.rows("video_meetings").size());
    }
}
