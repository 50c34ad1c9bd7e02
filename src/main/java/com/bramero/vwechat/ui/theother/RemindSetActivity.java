/*
 * Screen for message reminders. It has a master switch plus voice, vibrate and pop-up switches,
 * each stored in ACache as "true"/"false" under a key prefixed with the login name. A row shows
 * the current ring taken from the application's NewsInRemindBean. onCreate runs initData before
 * initViews because initViews reads remindBean and imDao, and creates cache before initSwitches
 * reads it. Picking a ring goes through ChooseSoundActivity with request code 3, and
 * onActivityResult refreshes the label. The do-not-disturb row opens NoTroubleActivity.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWTUtils;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.setting.IMDao;

/**
 * ClassName: RemindSetActivity
 * Description: 消息提醒设置，铃声{@linkplain ChooseSoundActivity}，勿扰设置 {@linkplain NoTroubleActivity}
 */
public class RemindSetActivity extends BaseActivity implements View.OnClickListener{

	private TextView soundNameText;// 提示音
	private CheckBox remindAllCheck, voiceCheck, shakeCheck, popscreenCheck;// 消息提醒、声音、震动、弹出屏幕开关
	private LinearLayout voiceRow, shakeRow, popscreenRow;// 声音、震动和弹出屏幕布局
	private WeixinService weixinService; // 微信service对象
	public ACache cache;

	private LinearLayout soundRow; // 提示音行
	private IMDao imDao;
	/**
	 * Shared settings object from VWeChatApplication. A blank ring is replaced with
	 * Constant.SOUND_DEFAULT and saved through imDao.
	 */
	NewsInRemindBean remindBean;

	/**
	 * 初始化消息提醒的开关
	 */
	private void initSwitches() {
		this.remindAllCheck = (CheckBox) findViewById(R.id.checkBox1);
		this.voiceCheck = (CheckBox) findViewById(R.id.checkBox2);
		this.shakeCheck = (CheckBox) findViewById(R.id.checkBox3);
		this.popscreenCheck = (CheckBox) findViewById(R.id.checkBox5);
		
		// Removes the entry under this literal key, which is separate from the login-name-prefixed
		// REMIND_ALL key read next.
		this.cache.remove("userName_REMIND_ALL");

		String remindAll = cache.getAsString(LoginUtil.getLN() + "_REMIND_ALL");
		// A missing flag means reminders on, with the voice, vibrate and pop-up rows visible. Only
		// a stored value other than "true" turns the switch off and hides them.
		if (remindAll != null) {
			if (remindAll.equals("true")) {
				this.remindAllCheck.setChecked(true);
				voiceRow.setVisibility(View.VISIBLE);
				shakeRow.setVisibility(View.VISIBLE);
				popscreenRow.setVisibility(View.VISIBLE);
			} else {
				this.remindAllCheck.setChecked(false);
				voiceRow.setVisibility(View.GONE);
				shakeRow.setVisibility(View.GONE);
				popscreenRow.setVisibility(View.GONE);
			}
		} else {
			this.remindAllCheck.setChecked(true);
			voiceRow.setVisibility(View.VISIBLE);
			shakeRow.setVisibility(View.VISIBLE);
			popscreenRow.setVisibility(View.VISIBLE);
		}
		// The listener is attached after the initial setChecked, so loading the stored state does
		// not write it back. Only user changes reach the cache.
		this.remindAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put(LoginUtil.getLN() + "_REMIND_ALL", "true");
					voiceRow.setVisibility(View.VISIBLE);
					shakeRow.setVisibility(View.VISIBLE);
					popscreenRow.setVisibility(View.VISIBLE);
				} else {
					cache.put(LoginUtil.getLN() + "_REMIND_ALL", "false");
					voiceRow.setVisibility(View.GONE);
					shakeRow.setVisibility(View.GONE);
					popscreenRow.setVisibility(View.GONE);
				}
			}
		});
		
		// 桌面弹出
		String popscreenRemind = cache.getAsString(LoginUtil.getLN() + "_POPSCREEN_REMIND");
		// Defaults differ by switch: pop-up is off when the value is missing or empty, while voice
		// and vibrate below default to on.
		if (!TextUtils.isEmpty(popscreenRemind)) {
			popscreenCheck.setChecked(popscreenRemind.equals("true"));
		} else {
			popscreenCheck.setChecked(false);
		}
		popscreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cache.put(LoginUtil.getLN() + "_POPSCREEN_REMIND", "true");
						} else {
							cache.put(LoginUtil.getLN() + "_POPSCREEN_REMIND","false");
						}
					}
				});

		// 语音提醒
		String voiceRemind = cache.getAsString(LoginUtil.getLN() + "_VOICE_REMIND");
		if (!TextUtils.isEmpty(voiceRemind)) {
			voiceCheck.setChecked(voiceRemind.equals("true"));
		} else {
			voiceCheck.setChecked(true);
		}
		voiceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cache.put(LoginUtil.getLN() + "_VOICE_REMIND", "true");
						} else {
							cache.put(LoginUtil.getLN() + "_VOICE_REMIND", "false");
						}
					}
				});

		// 震动提醒
		String shakeRemind = cache.getAsString(LoginUtil.getLN() + "_SHAKE_REMIND");
		if (!TextUtils.isEmpty(shakeRemind)) {
			shakeCheck.setChecked(shakeRemind.equals("true"));
		} else {
			shakeCheck.setChecked(true);
		}
		this.shakeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							cache.put(LoginUtil.getLN() + "_SHAKE_REMIND", "true");
						} else {
							cache.put(LoginUtil.getLN() + "_SHAKE_REMIND", "false");
						}
					}
				});
	}

	private void initData() {
		this.imDao = IMDao.getInstance();
		this.remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();
		this.weixinService = new WeixinService();
		
		if (remindBean != null) {
			// A blank ring is repaired and saved here only when the bean exists. initViews and
			// onActivityResult repeat the same check before showing the name.
			if (VWTUtils.isBlank(remindBean.getRing())) {
				remindBean.setRing(Constant.SOUND_DEFAULT);
				imDao.saveRemindSetting(remindBean);
			}
		}
	}


	/**
	 * 初始化视图
	 */
	private void initViews() {
		this.soundNameText = (TextView) findViewById(R.id.tv_sound_name);

		this.voiceRow = (LinearLayout) findViewById(R.id.more_set_voice_remind);
		this.shakeRow = (LinearLayout) findViewById(R.id.more_set_shake_remind);
		this.popscreenRow = (LinearLayout) findViewById(R.id.more_set_popscreen_remind);

		this.soundRow = (LinearLayout) findViewById(R.id.ll_sound);
		this.soundRow.setOnClickListener(this);

		findViewById(R.id.more_back_btn).setOnClickListener(this);
		findViewById(R.id.more_set_msg_disturb).setOnClickListener(this);

		if (VWTUtils.isBlank(remindBean.getRing())) {
			remindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveRemindSetting(remindBean);
		}
		// The label shows the key that findRingKeyByValue returns for the stored ring value, not
		// the value itself.
		soundNameText.setText(VWTUtils.findRingKeyByValue(remindBean.getRing()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bean is re-fetched for every result, before the request code is checked, so later
		// reads use the application's current instance.
		remindBean = VWeChatApplication.getInstance().getNewsInRemindBean();

		// Only request 3 (ChooseSoundActivity) refreshes the label. resultCode is not checked, so
		// the label is redrawn even when the chooser returns without a choice.
		if (requestCode != 3) {
			return;
		}
		if (VWTUtils.isBlank(remindBean.getRing())) {
			remindBean.setRing(Constant.SOUND_DEFAULT);
			imDao.saveRemindSetting(remindBean);
		}
		soundNameText.setText(VWTUtils.findRingKeyByValue(remindBean.getRing()));
	}

	
	public void onClick(View v) {
		// The default Intent is replaced in each case that starts an activity; the back case only
		// finishes.
		Intent intent = new Intent();
		switch (v.getId()) {
			// 提示音设置
			case R.id.ll_sound:
				intent = new Intent(this, ChooseSoundActivity.class);
				startActivityForResult(intent, 3);
				break;
			// 返回按钮
			case R.id.more_back_btn:
				finish();
				break;
			// 勿扰模式
			case R.id.more_set_msg_disturb:
				intent = new Intent(this, NoTroubleActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_remind);
		initData(); 
		initViews(); 
		cache = ACache.get(this);// 初始化缓存对象
		initSwitches();
	
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first back press and always returns false, so the key is reported
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

}
