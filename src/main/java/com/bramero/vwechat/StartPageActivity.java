/*
 * Shows a splash screen with a countdown label and closes itself when the count runs out or the
 * user taps to skip. onCreate reads the image URL, jump title and jump URL from the Intent, then
 * setupSplashView loads the background with Glide and starts a tick chain on the main-thread
 * Handler. Each tick calls tickCountdown and reposts itself, and once the count reaches 1 a finish
 * message is queued. The timeout, skip and image-click paths all end in finishAndBroadcast, and
 * onPause, onDestroy and the skip click remove pending ticks.
 */
package com.bramero.vwechat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.StringUtils;

public class StartPageActivity extends FragmentActivity {
	ImageView backgroundImage;
	LinearLayout countdownLayout;
	TextView countdownText;
	/**
	 * Set in onCreate so the first onResume does not post a second tick, because setupSplashView
	 * has already started the chain.
	 */
	private boolean skipNextResume;
	/**
	 * Starts at 4 and is decremented before the first display, so the first number shown is 3.
	 */
	int countdownSeconds = 4;
	// 110: countdown tick, 111: countdown finished
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 110) {
				// The label is followed by the new count on a second line.
				String text = "\u8df3\u8fc7\n"
						+ tickCountdown();
				countdownText.setText(text);
				handler.sendEmptyMessageDelayed(110, 1250);
			} else if (msg.what == 111) {
				if (handler != null) {
					handler.removeMessages(110);
				}
				finishAndBroadcast();
				overridePendingTransition(R.anim.push_in, R.anim.push_in);
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing
			// for a plain Handler.
			return false;
		}
	});
	String imageUrl;
	String jumpTitle;
	String jumpUrl;
	ACache cache;
	private final String labelText = "\u8df3\u8fc7";

	/**
	 * Trace with an image URL: setupSplashView shows 3, 2 appears at 350 ms, and 1 appears at 1600
	 * ms, which also queues the finish message for 1950 ms.
	 */
	private int tickCountdown() {
		countdownSeconds--;
		if (countdownSeconds <= 1) {
			handler.sendEmptyMessageDelayed(111, 350);
		}
		// This clamp keeps the label from showing 0 or a negative number if another tick arrives
		// after the finish message was queued.
		countdownSeconds = Math.max(countdownSeconds, 1);
		return countdownSeconds;
	}

	private void setupSplashView() {
		int currentSecond = tickCountdown();
		String url = imageUrl;
		// With a URL, the remote picture is shown, falling back to R.drawable.welcome on error.
		// The clickable skip layout is visible, and the first tick comes after 350 ms.
		if (StringUtils.isNotEmpty(url)) {
			Glide.with(this.getBaseContext()).load(url)
					.skipMemoryCache(false).error(R.drawable.welcome)
					.centerCrop().into(backgroundImage);
			countdownText.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.VISIBLE);
			String text = "\u8df3\u8fc7\n" + currentSecond;
			countdownText.setText(text);
			handler.sendEmptyMessageDelayed(110, 350);
		} else {
			// Without a URL, the bundled welcome drawable is shown. The skip layout is hidden
			// while the label stays visible, and the first tick is posted with no delay.
			Glide.with(this.getBaseContext()).load(R.drawable.welcome)
					.into(backgroundImage);
			countdownText.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.GONE);
			countdownText.setBackgroundResource(R.drawable.round_daojishi);
			String text = "\u8df3\u8fc7\n" + currentSecond;
			countdownText.setText(text);
			handler.sendEmptyMessageDelayed(110, 0);
		}
	}

	/**
	 * Stops the tick chain before finishing, so no further label updates are queued.
	 */
	private void onCountdownClick(View v) {
		if (handler != null) {
			handler.removeMessages(110);
		}
		finishAndBroadcast();
		overridePendingTransition(R.anim.push_in, R.anim.push_in);
	}

	/**
	 * Finishes, then sends an app-wide broadcast with action com.bramero.vwechat.V1 and extra type
	 * 1999. It is sent through the application object, not this activity.
	 */
	void finishAndBroadcast() {
		finish();
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 1999);
		VWeChatApplication.getApplication().sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmersionBar.with(this).statusBarDarkFont(true).init();
		setContentView(R.layout.activity_startpage);
		cache = ACache.create();
		backgroundImage = (ImageView) findViewById(R.id.backbg);
		skipNextResume = true;
		countdownLayout = (LinearLayout) findViewById(R.id.ll_backbg_02);
		countdownText = (TextView) findViewById(R.id.backbg_02);
		countdownLayout.setOnClickListener(v -> onCountdownClick(v));
		countdownText.setBackgroundResource(R.drawable.round_daojishi);
		// Defaults to true when the extra is absent. setupSplashView, called below, sets this
		// layout's visibility again from imageUrl, so that call decides the final state.
		boolean showTimer = getIntent().getBooleanExtra("showCountdown", true);
		if (!showTimer) {
			countdownLayout.setVisibility(View.GONE);
		} else {
			countdownLayout.setVisibility(View.VISIBLE);
		}
		imageUrl = getIntent().getStringExtra("image_url");
		jumpTitle = getIntent().getStringExtra("jump_title");
		jumpUrl = getIntent().getStringExtra("jump_url");
		setupSplashView();
		// Tapping the background opens UnifiedBrowserActivity with the jump URL and title, then
		// finishes the splash screen. jumpUrl is null if the extra was not supplied.
		backgroundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartPageActivity.this,
						UnifiedBrowserActivity.class);
				intent.putExtra("url", jumpUrl);
				intent.putExtra("app_name", jumpTitle);
				intent.putExtra("hideRight", true);
				startActivity(intent);
				finishAndBroadcast();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeMessages(110);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only tick messages are removed; onResume restarts them from the current count.
		if (handler != null) {
			handler.removeMessages(110);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which already posted a tick, so it is skipped. Later
		// resumes restart ticking after 350 ms.
		if (skipNextResume) {
			skipNextResume = false;
		} else {
			handler.sendEmptyMessageDelayed(110, 350);
		}
	}
}
