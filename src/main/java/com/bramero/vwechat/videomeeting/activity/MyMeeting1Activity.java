/*
 * Builds a vertical layout in code that shows the meeting number, read once from the SDK's meeting
 * service, and a button that leaves the meeting and closes the screen.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXSdk;

/**
 * The meeting screen of the app's own meeting UI: the current meeting's number and a button that
 * leaves it.
 */
public class MyMeeting1Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final YSXMeetingService service = YSXSdk.getInstance().getMeetingService();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        // Read only at creation, so the text doesn't follow a change of meeting while the screen
        // is open.
        number.setText("会议号：" + service.getCurrentMeetingNumber());
        layout.addView(number);
        Button leave = new Button(this);
        leave.setText("离开会议");
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the same service object fetched in onCreate, passing false, then
                // finishes the screen.
                service.leaveCurrentMeeting(false);
                finish();
            }
        });
        layout.addView(leave);
        setContentView(layout);
    }
}
