/*
 * Hosts the notification-sound list, with ChooseSoundAdapter playing the sound the user picks. The
 * volume keys step the music stream by one with the system volume UI. onDestroy releases the
 * adapter's player so playback does not outlive the screen.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;

public class ChooseSoundActivity extends BaseActivity implements View.OnClickListener {
	private ChooseSoundAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_choose_sound);
		initList();
	}

	private void initList() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView lvList = (ListView) findViewById(R.id.lv_sound);
		adapter = new ChooseSoundAdapter(this);
		lvList.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Sets the music stream to one step above its current volume, shown with the
				// system volume UI.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume + 1,
						AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume - 1,
						AudioManager.FLAG_SHOW_UI);
				break;
		}

		// Every key event still goes on to the default handling, whatever the key.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees any preview player before the activity goes away.
		adapter.releasePlayer();
		super.onDestroy();
	}
}
