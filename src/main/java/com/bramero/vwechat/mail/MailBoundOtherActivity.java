/*
 * Lets the user pick which kind of mail account to add. The 139 option clears the saved mail
 * preferences and opens MailLoginActivity with the mail_139 flag, while the other option opens
 * MailSetupActivity. Both close this screen, so pressing back does not return here. The shared top
 * bar is reused with its update text hidden and a fixed title.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.bramero.vwechat.util.SharePreferenceUtil;

public class MailBoundOtherActivity extends Activity implements View.OnClickListener {
	private TextView titleText, updateText;
	private LinearLayout option139, otherOption, rightButton;
	private ImageView titleImage;
	private Context context;
	private SharePreferenceUtil preferenceUtil;

	private void initPreferences() {
		preferenceUtil = new SharePreferenceUtil(this, "vwechat");
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		titleImage = (ImageView) findViewById(R.id.mail_title_img);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		updateText = (TextView) findViewById(R.id.ll_upadte_tv);
		option139 = (LinearLayout) findViewById(R.id.mail_139);
		otherOption = (LinearLayout) findViewById(R.id.mail_other);
		otherOption.setOnClickListener(this);
		option139.setOnClickListener(this);
		updateText.setVisibility(View.GONE);
		titleImage.setImageResource(R.drawable.mail_back);
		titleText.setText("添加邮箱账号");
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the left bar button and the title image close the screen; the right bar button has
		// a listener but no case, so tapping it does nothing.
		switch (v.getId()) {
			case R.id.a_topbar_left_btn:
			case R.id.mail_title_img:
				finish();
				break;
			case R.id.mail_139:
				MailConfigModel.clearPreferences();
				Intent intent139 = new Intent(context, MailLoginActivity.class);
				intent139.putExtra("mail_139", true);
				startActivity(intent139);
				finish();
				break;
			case R.id.mail_other:
				startActivity(new Intent(context, MailSetupActivity.class));
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_boundother_activity);
		// context is set before initViews because the click handlers build their intents from it.
		context = this;
		initViews();
		initPreferences();
	}
}
