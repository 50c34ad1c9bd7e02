/*
 * Shows a group avatar enlarged, drawn as a circle from the path passed in the launching intent.
 * Tapping the image or pressing back closes the screen. The key handler reports a cancelled result
 * and sets a push exit animation. onPause asks for no animation whenever the activity is
 * finishing.
 */
package com.bramero.vwechat.chatgroup.icon.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;

public class GroupBigheadImgActivity extends Activity {
	private ImageView headImageView;
	private String avatarUrl;
	SmoothImageView smoothImageView = null;
	private final GroupsModel groupsModel = new GroupsModel();

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_picker);

		headImageView = (ImageView) findViewById(R.id.head_big_iv);

		// The extra key is spelled "avater" and must match that exact spelling where the intent is
		// built, or this reads null.
		avatarUrl = getIntent().getStringExtra("avater");
		CommonGlide.getDefault().loadCircleFromFile(avatarUrl).into(headImageView);

			headImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here (repeat count 0); repeats of a held key return
		// false and fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			// A caller that started this screen for a result always gets RESULT_CANCELED with an
			// empty intent.
			setResult(RESULT_CANCELED, i);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}// back
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The click path ends through onBackPressed and plain finish(), so it reaches this check
		// too.
		if (isFinishing())
			overridePendingTransition(0, 0);
	}
}
