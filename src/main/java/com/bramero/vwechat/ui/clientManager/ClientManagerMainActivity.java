/*
 * Shows the customer manager home screen with the top bar's side buttons hidden and two entries.
 * One entry opens CustomerServiceMsgActivity to publish a business message, and the other opens
 * CustomerIMMsgActivity with the instant message list.
 */
package com.bramero.vwechat.ui.clientManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

/**  
 * 客户经理模块主页面
 *  
 */
public class ClientManagerMainActivity extends BaseActivity {

	LinearLayout service_msg_lay,im_msg_lay;
	TextView a_topbar_title_text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_manager_main);
		// initView must run first, because initEevet sets listeners on the layouts it looks up and
		// would hit null fields otherwise.
		initView();
		initEevet();
	}

	private void initEevet() {
		// Each tap starts a new activity on top of this one without finishing it, so back returns
		// here.
		service_msg_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent taskIntent=new Intent(ClientManagerMainActivity.this, CustomerServiceMsgActivity.class);
				startActivity(taskIntent);
			}
		});
		
		im_msg_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent taskIntent=new Intent(ClientManagerMainActivity.this, CustomerIMMsgActivity.class);
				startActivity(taskIntent);
			}
		});
	}

	private void initView() {
		service_msg_lay=(LinearLayout)findViewById(R.id.publish_service_msg_lay);
		im_msg_lay=(LinearLayout)findViewById(R.id.im_msg_lay);
		findViewById(R.id.a_topbar_left_btn).setVisibility(View.GONE);
		findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);
		a_topbar_title_text = (TextView) findViewById(R.id.a_topbar_title_text);
		a_topbar_title_text.setText("客户经理");
	}
}
