/*
 * Keeps a single process-wide MediaPlayer. Each play call releases the previous player, then
 * builds, prepares and starts a new one on the given surface. If preparing or starting fails, the
 * new player is released and the button is left as it was.
 */
package com.bramero.vwechat.ui.im.videoRecorder;

import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Plays a recorded video on the recorder's preview surface; the play button is hidden while it plays.
 */
public class MoviePlayer {
	private static final MoviePlayer INSTANCE = new MoviePlayer();
	private MediaPlayer player;

	public static MoviePlayer getInstance() {
		return INSTANCE;
	}

	public void play(String path, SurfaceView surfaceView, final ImageView playButton) {
		release();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setDisplay(surfaceView.getHolder());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playButton.setVisibility(View.VISIBLE);
				}
			});
			player.prepare();
			player.start();
			// The button is hidden only after start succeeds, and the completion listener shows it
			// again.
			playButton.setVisibility(View.GONE);
		} catch (IOException | IllegalStateException e) {
			e.printStackTrace();
			release();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
