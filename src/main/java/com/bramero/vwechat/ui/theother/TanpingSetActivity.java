/*
 * Settings screen for the incoming-call card popup. A checkbox turns the popup on or off through
 * PhoneStateInitializer and mirrors the choice in ACache under "userNamelaidian". Each time the
 * screen resumes, it checks the phone-state and overlay permissions and builds a hint whose
 * permission names are tappable links to grant them. A row opens ChoiceThemeActivity to pick the
 * popup style.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.phonestate.PhonePopupSettingDialog;
import com.bramero.vwechat.phonestate.PhoneStateInitializer;
import com.bramero.vwechat.phonestate.PhoneStateManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.rennodor.component.alertwindow.FloatUtil;
import com.rennodor.component.alertwindow.view.FloatWindowManager;

public class TanpingSetActivity extends BaseActivity implements View.OnClickListener{
	private WeixinService weixinService;
	private CheckBox checkbox1;
	private TextView tvtishi;
	public ACache cache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_tanping);
		initService();
		initViews();
		// cache must be assigned before initCheckBox, because the checkbox listener writes to it
		// on every toggle.
		cache=ACache.get(this);
		initCheckBox();
	}



	private void initCheckBox() {
		checkbox1 = findViewById(R.id.checkBox1);
		boolean popupEnabled = PhoneStateInitializer.isPopupEnabled(this);
		// The saved state is applied before the listener is attached, so restoring it does not
		// trigger the listener or rewrite the cache.
		checkbox1.setChecked(popupEnabled);
		checkbox1.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PhoneStateInitializer.setPopupEnabled(TanpingSetActivity.this, isChecked);
				// When popup is switched on but PhoneStateManager reports it not yet active, a
				// dialog guides the user to the needed settings.
				if (isChecked&&!PhoneStateManager.getInstance(TanpingSetActivity.this).isPopupActive()){
					PhonePopupSettingDialog.showSettingsDialog(TanpingSetActivity.this);
				}
				if(isChecked){
					cache.put("userNamelaidian", "true");
				}else{
					cache.put("userNamelaidian", "false");
				}

			}
		});
	}

	private void initService() {
		weixinService = new WeixinService();
	}

	private void initViews() {
		findViewById(R.id.more_change_tanping_rl).setOnClickListener(this);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
		tvtishi = findViewById(R.id.tv_tishi);
	}

	/**
	 * Rechecked on every resume, so the hint updates after the user returns from granting a
	 * permission in system settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String appName = getString(R.string.app_name);
		String message = "";
		String permissionName1 = "";
		String permissionName2 = "";
		if (!PhoneRightsUtils.checkPhoneRights(TanpingSetActivity.this)) {
			permissionName1 = "获取电话信息";
		}
		boolean isFloatPermission = FloatUtil.setContext(TanpingSetActivity.this).commonROMPermissionCheck();
		if (isFloatPermission) {

		} else {
			permissionName2 = "悬浮窗权限";
		}
		// The three conditions are mutually exclusive. Both permissions missing gives the combined
		// message, one missing gives its own message, and none missing leaves message empty so the
		// hint is cleared.
		if (!permissionName1.isEmpty() && !permissionName2.isEmpty()) {
			message = "检测到您未授权" + appName + "获取电话信息以及开启悬浮窗权限，当前来电弹名片功能不可用！";
		}
		if (!permissionName1.isEmpty() && permissionName2.isEmpty()) {
			message = "检测到您未授权" + appName + "获取电话信息，当前来电弹名片功能不可用！";

		}
		if (permissionName1.isEmpty() && !permissionName2.isEmpty()) {
			message = "检测到您未授权" + appName + "开启悬浮窗权限，当前来电弹名片功能不可用！";
		}
		if (!message.isEmpty()) {
			SpannableStringBuilder spannableString = new SpannableStringBuilder(message);

			// The indexes come from message but are used on the builder; they stay valid because
			// the builder only ever appends at its end.
			int index = message.indexOf("获取电话信息");
			if (index != -1) {
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						// Opens this app's details page in system settings, where the phone
						// permission can be granted.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint textPaint) {
						textPaint.setUnderlineText(false);
					}
				};
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(TanpingSetActivity.this, R.color.color5da8de));
				// 6 is the length of "获取电话信息", so the color and click spans cover exactly those
				// characters.
				spannableString.setSpan(foregroundColorSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(clickableSpan, index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.append("\u200B");
			}
			int index2 = message.indexOf("开启悬浮窗权限");
			if (index2 != -1) {
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NonNull View view) {
						FloatWindowManager.getInstance().applyPermissionNoDialog(TanpingSetActivity.this);
					}

					@Override
					public void updateDrawState(TextPaint textPaint) {
						textPaint.setUnderlineText(false);
					}
				};
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(TanpingSetActivity.this, R.color.color5da8de));

				// 7 is the length of "开启悬浮窗权限", so the spans cover exactly that phrase.
				spannableString.setSpan(foregroundColorSpan, index2, index2 + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(clickableSpan, index2, index2 + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.append("\u200B");
			}

			// A ClickableSpan only receives taps when the TextView has a link-handling movement
			// method; the one from TextViewFixTouchConsume is installed here.
			tvtishi.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			tvtishi.setTextSize(14);
			tvtishi.setText(spannableString);
		} else {
			tvtishi.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_change_tanping_rl:
			intent.setClass(TanpingSetActivity.this, ChoiceThemeActivity.class);
			startActivity(intent);

			break;

		case R.id.more_back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
}
