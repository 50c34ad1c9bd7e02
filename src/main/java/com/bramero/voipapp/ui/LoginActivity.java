/*
 * Test screen for an IMS calling library. On creation it configures ImsUtils and logs the test
 * account in, then each button calls one ImsUtils or MeetingOL entry point. The voice-call and
 * meeting buttons first check ImsUtils.isLoginIms() and only show a warning toast when not logged
 * in, while the register, unregister, free-time and log buttons call straight through. A broadcast
 * receiver registered in onCreate shows the remaining free minutes it receives, and onDestroy logs
 * out of IMS and unregisters that receiver.
 */
package com.bramero.voipapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bramero.voipapp.R;
import com.bramero.voipapp.ui.call.ImsUtils;
import com.bramero.voipapp.ui.call.MeetingAddPeopleActivity;
import com.bramero.voipapp.ui.call.MeetingOL;

public class LoginActivity extends Activity{

	Button ol_call,ol_meeting,ol_regist,ol_unregist,ol_freetime,ol_log;
    private IntentFilter disFilter;
    private Broad broad;
    /**
     * Account used for login, meeting creation and the free-time query; the call button dials a
     * different fixed number instead.
     */
    String test_phone="13800000001";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		initView();
		initListener();
		initData();
        //本月免费剩余分钟的监听
        initBroadReceiver();
	}

	private void initView() {
		ol_call =(Button) findViewById(R.id.ol_call);
		ol_meeting =(Button) findViewById(R.id.ol_meeting);
		ol_regist =(Button) findViewById(R.id.ol_regist);
		ol_unregist =(Button) findViewById(R.id.ol_unregist);
		ol_freetime=(Button) findViewById(R.id.ol_freetime);
		ol_log =(Button)findViewById(R.id.ol_log);
	}
	private void initListener() {
		ol_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LoginActivity.this, "语音呼叫1", 2000).show();
				// The toast appears on every click, before the login check decides whether the
				// call is placed.
				if(ImsUtils.isLoginIms()){
					ImsUtils.creatVwtIPCall(LoginActivity.this, "13800000002");
				}
				else{
					Toast.makeText(LoginActivity.this, "尚未连接IMS网络", 2000).show();
				}
			}
		});
		ol_meeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LoginActivity.this, "会议呼叫", 2000).show();
                if(ImsUtils.isLoginIms()){
                    MeetingOL.createMeetingOmp(LoginActivity.this, MeetingAddPeopleActivity.class, test_phone);
                }
                else{
                    Toast.makeText(LoginActivity.this, "尚未连接IMS网络", 2000).show();
                }
			}
		});
		ol_regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LoginActivity.this, "注册用户", 2000).show();
				ImsUtils.registImsUser(LoginActivity.this);
			}
		});
		ol_unregist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LoginActivity.this, "用户注销", 2000).show();
				ImsUtils.unregistImsUser(LoginActivity.this);
			}
		});
		ol_freetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImsUtils.getDuration(LoginActivity.this, test_phone);
			}
		});
		ol_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(LoginActivity.this, "获取IMS日志", 2000).show();
				ImsUtils.gethrslog();
			}
		});
	}
	private void initData() {

		ImsUtils.setPostfix("_w");

        ImsUtils.setFreetimePerMonth(6000);

		ImsUtils.setServerUrl("http://203.0.113.10:12020");
		// Login runs last, after the postfix, the monthly free time and the server URL have been
		// set on ImsUtils.
		ImsUtils.loginIms(LoginActivity.this,test_phone);	
	}
    private void initBroadReceiver(){
        broad=new Broad();
        // Only broadcasts with exactly this action string reach Broad, and the receiver stays
        // registered until onDestroy.
        disFilter = new IntentFilter("com.bramero.voipappDurationUp");
        registerReceiver(broad, disFilter);
    }
    public class Broad extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The remaining minutes arrive as a String extra named rest; if it is absent,
            // getStringExtra gives null and the toast text contains "null".
            String rest=intent.getStringExtra("rest");
            Toast.makeText(LoginActivity.this, "本月免费剩余"+rest+"分钟", 2000).show();
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs out first and then unregisters the receiver, undoing the two setup steps taken in
		// onCreate.
		ImsUtils.logoutIms(LoginActivity.this);
		unregisterReceiver(broad);
	}
}
