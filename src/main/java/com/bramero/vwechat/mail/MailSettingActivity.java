/*
 * Shows the mailbox settings screen, with the stored user name as its title and buttons that open
 * server setup and notification setup. The delete button, once confirmed in a dialog, clears the
 * stored mail settings, opens the login screen, stops the mail helper and broadcasts
 * CONNECT_FINISH. The activity also listens for that same action: it registers the receiver in
 * onCreate and unregisters it in onDestroy. As a result, it closes whenever this screen or another
 * one, such as the setup screen after a successful connection, sends the broadcast.
 */
package com.bramero.vwechat.mail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.mail.service.MailHelper;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

public class MailSettingActivity extends com.bramero.vwechat.ui.BaseActivity{
	private Button deleteButton;
	private Context context;
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private BroadcastReceiver connectFinishReceiver;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_setting_activity);
		context = this;
		
		LogFileUtil.getInstance().writeLog("MailSettingActivity onCreate");
		
		initViews();
		// Registered once per creation and paired with the unregister call in onDestroy, so the
		// activity receives CONNECT_FINISH only while it exists.
		registerConnectFinishReceiver();
	}

	private void initViews(){
		deleteButton = (Button)findViewById(R.id.mail_delete);
		
		// The top bar's right button has no use on this screen, so it is hidden but still takes up
		// its space.
		findViewById(R.id.a_topbar_right_btn).setVisibility(View.INVISIBLE);

		TextView title = (TextView)findViewById(R.id.a_topbar_title_text);
		title.setText(MailConfigModel.getUserName());

		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		findViewById(R.id.mail_tosetup).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, MailSetupActivity.class);
				startActivity(it);
			}
			
		});
		
		findViewById(R.id.mail_noticesetup).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, MailSetNoticeActivity.class);
				startActivity(it);
			}
			
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the positive button acts; the negative button's empty handler closes the
				// dialog and leaves every setting unchanged.
				AlertDialog.Builder builder = new MyAlertDialog.Builder(MailSettingActivity.this);
				builder.setMessage("是否删除邮箱账号？");
    			builder.setPositiveButton("确定",
    					new android.content.DialogInterface.OnClickListener() {
    						public void onClick(
    								DialogInterface dialog,
    								int which) {
						        //清空邮箱设置
						        MailConfigModel.clearPreferences();
						        
								// The login screen is started before the helper is stopped, so the
								// user lands on login once this screen and any other
								// CONNECT_FINISH listener close.
								Intent it = new Intent(context, MailLoginActivity.class);
								startActivity(it);
						        //停掉服务和链接
						        MailHelper.getInstance().stop();
						        //关闭页面
						        MailSettingActivity.this.sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.CONNECT_FINISH"));
						        finish();
    						}
    					});
			    
			    builder.setNegativeButton("取消",
			    		new android.content.DialogInterface.OnClickListener() {
			    						public void onClick(
			    								DialogInterface dialog,
			    								int which) {

			    						}
			    		});
				builder.create().show();
			}
		});
	
	}
	
	private void registerConnectFinishReceiver() {
		connectFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter below registers only the CONNECT_FINISH action, so that case is the
				// only one this switch reaches.
				switch (action) {
					case "com.bramero.vwechat.mail.constant.CONNECT_FINISH": 
						MailSettingActivity.this.finish();
				}
			}
		};
		IntentFilter connectFinishFilter = new IntentFilter();
		connectFinishFilter.addAction("com.bramero.vwechat.mail.constant.CONNECT_FINISH");
		registerReceiver(connectFinishReceiver, connectFinishFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//MailSettingActivity销毁时注销接收器
		unregisterReceiver(connectFinishReceiver);
	}
	

}
