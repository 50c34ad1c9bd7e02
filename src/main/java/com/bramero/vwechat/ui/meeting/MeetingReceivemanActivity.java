/*
 * Shows the meeting receiver names passed in the "meetingReceiveName" intent extra in a single
 * text view; tapping the top-bar back button closes the screen.
 */
package com.bramero.vwechat.ui.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * 接收人
 */
public class MeetingReceivemanActivity extends BaseActivity implements View.OnClickListener{
private LinearLayout backBtn;
private TextView receivemanTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_receiveman);
		initView();
		initData();
	}

	private void initView() {
		backBtn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		receivemanTV = (TextView) findViewById(R.id.meeting_receivename_detail_tv);
	}

	private void initData() {
		backBtn.setOnClickListener(this);
		receivemanTV.setText(getIntent().getStringExtra("meetingReceiveName"));
	}

	/**
	 * Only the back button registers this listener, so any click here finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
		
	}

}
