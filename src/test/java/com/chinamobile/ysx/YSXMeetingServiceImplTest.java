package com.chinamobile.ysx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chinamobile.ysx.auther.bean.YSXUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YSXMeetingServiceImplTest {

    @Test
    public void instantMeetingNeedsATopicALoginAndATrialAccountsTimeLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<>();
        YSXMessageListener listener = new YSXMessageListener() {
            @Override
            public void onCallBack(int code, String message) {
                codes.add(code);
            }
        };
        YSXMeetingService service = YSXSdk.getInstance().getMeetingService();

        assertEquals(-1, service.startInstantMeeting(activity, "视频会议", "", "v1", new YSXInstantMeetingOptions(), listener));
        YSXSdk.getInstance().login(new YSXUser("400001", "token", "ticket", true));
        assertEquals(-1, service.startInstantMeeting(activity, "", "", "v1", new YSXInstantMeetingOptions(), listener));
        assertTrue(codes.isEmpty());

        // A trial account starts only when the cloud tells it time is left; without the cloud: 602.
        service.startInstantMeeting(activity, "视频会议", "", "v1", new YSXInstantMeetingOptions(), listener);
        assertEquals(Arrays.asList(602), codes);
    }
}
