/*
 * Shows the service protocol page opened from the registration screen's link. Its only control is
 * a back button that closes it. The saved language is applied first in onCreate, before the layout
 * is inflated.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

public class VoipProtocolActivity extends Activity {
	LinearLayout backButton;

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.llback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView, so it takes effect before this page's
		// layout is inflated.
		VWeChatApplication.applySavedLanguage(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.voipprotocol);
		// initViews must run before initListeners, which attaches to the back button found here.
		initViews();
		initListeners();
	}
}
