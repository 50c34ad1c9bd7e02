/*
 * Offers a three-way do-not-disturb choice (all day, night only, off), stored as three
 * "true"/"false" strings in ACache under keys prefixed with the login name. initStates paints each
 * icon from the stored flags and attaches the row listeners. Each row click selects its own icon,
 * clears the other two and writes "true" for its key and "false" for the others, so after any
 * click exactly one flag is "true". onCreate sets cache and calls initViews before initStates,
 * because initStates reads both.
 */
package com.bramero.vwechat.ui.theother;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;

/**
 * 
 * @ClassName: NoTroubleActivity
 * @Description: 消息提醒勿扰模式
 */
public class NoTroubleActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout allDayRow, onlyNightRow, closeRow;
	private ImageView allDayIcon, onlyNightIcon, closeIcon;// 全天、夜间、关勿扰
	public ACache cache;

	private void initStates() {
		String allDay = cache.getAsString(LoginUtil.getLN() + "_ALLDAY_RELATIVE");
		String onlyNight = cache.getAsString(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE");
		String macRelative = cache.getAsString(LoginUtil.getLN() + "_CLOSE_RELATIVE");
		// When none of the three keys has a value, night-only is shown selected by default.
		// Nothing is written to the cache until a row is clicked.
		if (TextUtils.isEmpty(allDay) && TextUtils.isEmpty(onlyNight)
				&& TextUtils.isEmpty(macRelative)) {
			onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
		} else {
			// Otherwise each key is handled on its own, and an empty key leaves its icon with the
			// layout's background. For example, allDay "false", onlyNight empty and close "true"
			// marks only the off icon.
			if (!TextUtils.isEmpty(allDay)) {
				if (allDay.equals("true")) {
					allDayIcon.setBackgroundResource(R.drawable.group_selected);
				} else {
					// "Unselected" is drawn by replacing the background with a color resource
					// rather than clearing it.
					allDayIcon.setBackgroundColor(getResources().getColor(
							R.color.transparent01));
				}
			} 
			
			if (!TextUtils.isEmpty(onlyNight)) {
				if (onlyNight.equals("true")) {
					onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
				} else {
					onlyNightIcon.setBackgroundColor(getResources().getColor(
							R.color.transparent01));
				}
			} 
			
			if (!TextUtils.isEmpty(macRelative)) {
				if (macRelative.equals("true")) {
					closeIcon.setBackgroundResource(R.drawable.group_selected);
				} else {
					closeIcon.setBackgroundColor(getResources().getColor(
							R.color.transparent01));
				}
			}
		}
		onlyNightRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDayIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				onlyNightIcon.setBackgroundResource(R.drawable.group_selected);
				closeIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				// All three keys are rewritten so that a "true" left on another mode is cleared.
				// The same holds in the other two row listeners.
				cache.put(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE",
						"true");
				cache.put(LoginUtil.getLN() + "_CLOSE_RELATIVE",
						"false");
				cache.put(LoginUtil.getLN() + "_ALLDAY_RELATIVE",
						"false");
			}
		});
		closeRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDayIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				onlyNightIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				closeIcon.setBackgroundResource(R.drawable.group_selected);
				cache.put(LoginUtil.getLN() + "_CLOSE_RELATIVE",
						"true");
				cache.put(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE",
						"false");
				cache.put(LoginUtil.getLN() + "_ALLDAY_RELATIVE",
						"false");
			}
		});
		allDayRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allDayIcon.setBackgroundResource(R.drawable.group_selected);
				onlyNightIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				closeIcon.setBackgroundColor(getResources().getColor(
						R.color.transparent01));
				cache.put(LoginUtil.getLN() + "_ALLDAY_RELATIVE",
						"true");
				cache.put(LoginUtil.getLN() + "_ONLYNIGHT_RELATIVE",
						"false");
				cache.put(LoginUtil.getLN() + "_CLOSE_RELATIVE",
						"false");
			}
		});
	}

	private void initViews() {
		this.allDayIcon = (ImageView) findViewById(R.id.checkBox1);
		this.onlyNightIcon = (ImageView) findViewById(R.id.checkBox2);
		this.closeIcon = (ImageView) findViewById(R.id.checkBox3);

		this.onlyNightRow = (RelativeLayout) findViewById(R.id.isopen_onlynight_relative);
		this.closeRow = (RelativeLayout) findViewById(R.id.isopen_close_relative);
		this.allDayRow = (RelativeLayout) findViewById(R.id.isopen_allday_relative);
		findViewById(R.id.more_back_btn).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_trouble);
		this.cache = ACache.get(this);
		initViews();
		initStates();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes only on the first back press and always returns false, leaving the event
		// unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
}
