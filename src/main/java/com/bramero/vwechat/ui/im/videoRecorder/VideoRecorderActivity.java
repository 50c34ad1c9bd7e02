/*
 * Screen that records a short clip, lets the user replay it, and returns it to the calling message
 * screen. The start button toggles. The first tap calls startRecording. A tap while recording, or
 * the timer at 30 seconds, posts message 1 to messageHandler, which stops MovieRecorder and shows
 * the clip's size and length. Message 2, posted from onPause, throws away a take in progress and
 * resets the views. The camera lives on the MovieRecorder singleton, so each path that ends a take
 * locks and releases it there before playing, retaking or leaving.
 */
package com.bramero.vwechat.ui.im.videoRecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TimerTask;

public class VideoRecorderActivity extends BaseActivity implements
		View.OnClickListener {

	private SurfaceView previewView;
	private SurfaceHolder surfaceHolder;

	private ImageView startImage;
	private RelativeLayout sendLayout;
	private ImageView playImage;

	private TextView timeText;
	private TextView warnText;
	private TextView sizeText;
	private ImageView recImage;
	private AnimationDrawable recAnimation;
	private AlertDialog.Builder dialogBuilder;

	private File videoFile;

	/**
	 * Whole seconds elapsed in the current take. The timer thread writes it, and the main thread
	 * reads it in messageHandler and formatTime.
	 */
	private int recordSeconds = 0;

	private Timer timer;
	private Handler mainHandler;

	/**
	 * Starts the recording indicator animation. startRecording posts it with a short delay instead
	 * of calling it inline.
	 */
	private final Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			playAnimation(recAnimation);
		}
	};

	private void setListener() {
		startImage.setOnClickListener(this);
		playImage.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
	}

	private void initViews() {
		mainHandler = new Handler(getMainLooper());
		sendLayout = (RelativeLayout) findViewById(R.id.video_recorder_send_Layout);
		startImage = (ImageView) findViewById(R.id.video_recorder_start_ImageView);
		timeText = (TextView) findViewById(R.id.timeTextView);
		warnText = (TextView) findViewById(R.id.warnTextView);
		sizeText = (TextView) findViewById(R.id.sizeTextView);

		playImage = (ImageView) findViewById(R.id.playImageView);
		recImage = (ImageView) findViewById(R.id.recImageView);
		recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
		recAnimation = (AnimationDrawable) recImage.getBackground();

		previewView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = previewView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Works as a toggle. When MovieRecorder isn't recording, it starts a take, switches the views
	 * to recording mode and starts a one-second timer. Otherwise it asks messageHandler to stop.
	 */
	private void startRecording() {
		if (!MovieRecorder.getInstance(VideoRecorderActivity.this).recording) {
			MovieRecorder.getInstance(VideoRecorderActivity.this)
					.startRecording(previewView);

			MovieRecorder.getInstance(VideoRecorderActivity.this).recording = true;
			startImage
					.setImageResource(R.drawable.video_recorder_recording_btn);
			warnText.setVisibility(View.INVISIBLE);
			playImage.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			recImage.setVisibility(View.VISIBLE);
			recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
			recAnimation = (AnimationDrawable) recImage.getBackground();
			timeText.setVisibility(View.VISIBLE);
			sizeText.setVisibility(View.INVISIBLE);
			mainHandler.postDelayed(animationRunnable, 50);

			recordSeconds = 0;

			timer = new Timer();

			timer.schedule(new TimerTask() {
				public void run() {
					// The task runs at once and then every second, and it checks the count before
					// adding to it. The 31st run, about 30 s in, sees 30 and asks messageHandler
					// to stop, then still raises the count to 31.
					if (recordSeconds == 30) {
						messageHandler.sendEmptyMessage(1);
					}
					recordSeconds = recordSeconds + 1;
					// The Timer runs on its own thread, so the label is changed through the
					// main-thread handler.
					mainHandler.post(new Runnable() {
						public void run() {
							timeText.setText(formatTime(recordSeconds * 1000));
						}
					});
				}
			}, 0, 1000);
		} else {
			// A tap while recording means stop. messageHandler still refuses takes shorter than 2
			// seconds.
			messageHandler.sendEmptyMessage(1);
			return;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (MovieRecorder.getInstance(VideoRecorderActivity.this).recording) {
					return true;
				}
				if (videoFile != null) {
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getString(R.string.prompt));
					dialogBuilder
							.setMessage(getString(R.string.cancel_video_warning));

					dialogBuilder.setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (startImage.getVisibility() == View.GONE) {
										MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;
										if (videoFile != null) {
											videoFile.delete();
											videoFile = null;
										}
										if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
											MovieRecorder.getInstance(VideoRecorderActivity.this).camera
													.lock();
											MovieRecorder.getInstance(VideoRecorderActivity.this).camera
													.release();
											MovieRecorder.getInstance(
													VideoRecorderActivity.this).camera = null;
										}
										MoviePlayer.getInstance().release();
										MovieRecorder.getInstance(VideoRecorderActivity.this)
												.releaseRecorder();
										startImage
												.setImageResource(R.drawable.video_recorder_start_btn_xml);
										startImage.setVisibility(View.VISIBLE);
										warnText.setVisibility(View.VISIBLE);
										playImage.setVisibility(View.GONE);
										sendLayout.setVisibility(View.GONE);
										recImage.setVisibility(View.VISIBLE);
										recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
										timeText.setVisibility(View.VISIBLE);
										timeText.setText("00:00");
										recordSeconds = 0;
										sizeText.setVisibility(View.INVISIBLE);
									} else {
										if (videoFile != null) {
											videoFile.delete();
											videoFile = null;
										}
										finish();
									}
								}
							});
					dialogBuilder.setNegativeButton(
							getString(R.string.cancel), null);
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
					return false;
				}
			}
		default:
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_recorder_send_Layout:
			Intent intent = new Intent(this, MsgDetailActivity.class);
			// File is Serializable, so the File object itself travels in the result intent.
			intent.putExtra("videoRecorderFile", videoFile);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.video_recorder_start_ImageView:
			previewView.setBackgroundColor(getResources().getColor(R.color.transparent));
			// With no take yet, recording starts at once. With a take, a confirm dialog first
			// deletes it and frees the camera, then starts a new one.
			if (videoFile == null) {
				startRecording();
			} else {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getString(R.string.prompt));
				dialogBuilder
						.setMessage(getString(R.string.retake_video_warning));

				dialogBuilder.setPositiveButton(
						getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;
								if (videoFile != null) {
									videoFile.delete();
									videoFile = null;
								}
								if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
									MovieRecorder.getInstance(VideoRecorderActivity.this).camera
											.lock();
									MovieRecorder.getInstance(VideoRecorderActivity.this).camera
											.release();
									MovieRecorder.getInstance(
											VideoRecorderActivity.this).camera = null;
								}
								startRecording();
							}
						});
				dialogBuilder.setNegativeButton(
						getString(R.string.cancel), null);
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}
			break;
		case R.id.playImageView:
			if (videoFile != null) {
				// lock() takes back the camera that MovieRecorder unlocked for its recorder. The
				// camera is then released and cleared so later checks see no camera.
				if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
					MovieRecorder.getInstance(VideoRecorderActivity.this).camera
							.lock();
					MovieRecorder.getInstance(VideoRecorderActivity.this).camera
							.release();
					MovieRecorder.getInstance(
							VideoRecorderActivity.this).camera = null;
				}
				// Hiding the start button marks playback mode, and the back-key dialog checks for
				// it.
				startImage.setVisibility(View.GONE);
				MoviePlayer.getInstance().play(videoFile.getAbsolutePath(), previewView, playImage);
			} else {
				Toast.makeText(VideoRecorderActivity.this, "此视频文件不存在",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only keeps the latest holder. Recording takes its surface straight from previewView.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceHolder = holder;

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

	};

	/**
	 * Built on the main thread with no looper argument, so messages sent from the timer thread are
	 * handled on the main thread. Message 1 ends a take and keeps the file. Message 2 ends it and
	 * deletes it.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A take under 2 seconds isn't stopped. The toast shows, and recording and the
				// timer keep running.
				if (recordSeconds < 2) {
					Toast.makeText(VideoRecorderActivity.this, "视频录制时间过短",
							Toast.LENGTH_SHORT).show();
					return;
				}
				timer.cancel();
				videoFile = MovieRecorder.getInstance(VideoRecorderActivity.this).stopRecording();

				MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;
				startImage.setImageResource(R.drawable.video_recorder_start_btn_xml);
				playImage.setVisibility(View.VISIBLE);
				sendLayout.setVisibility(View.VISIBLE);
				recImage.setBackgroundResource(android.R.color.transparent);
				timeText.setVisibility(View.GONE);
				if (videoFile != null) {
					// Shows the size and then the last timer text, e.g. "1.2MB 00:07".
					sizeText.setText(formatSize(videoFile.length()) + " " + timeText.getText());
					sizeText.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// Acts only while a take is in progress, so a finished take survives pausing.
				if (MovieRecorder.getInstance(VideoRecorderActivity.this).recording) {
					if (timer != null) {
						timer.cancel();
					}
					videoFile = MovieRecorder.getInstance(VideoRecorderActivity.this).stopRecording();
					MovieRecorder.getInstance(VideoRecorderActivity.this).recording = false;
					
					if (videoFile != null) {
						videoFile.delete();
						videoFile = null;
					}
					if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
						MovieRecorder.getInstance(VideoRecorderActivity.this).camera
								.lock();
						MovieRecorder.getInstance(VideoRecorderActivity.this).camera
								.release();
						MovieRecorder.getInstance(
								VideoRecorderActivity.this).camera = null;
					}
					
					MoviePlayer.getInstance().release();
					MovieRecorder.getInstance(VideoRecorderActivity.this).releaseRecorder();
					startImage.setImageResource(R.drawable.video_recorder_start_btn_xml);
					startImage.setVisibility(View.VISIBLE);
					warnText.setVisibility(View.VISIBLE);
					playImage.setVisibility(View.GONE);
					sendLayout.setVisibility(View.GONE);
					recImage.setVisibility(View.VISIBLE);
					recImage.setBackgroundResource(R.drawable.video_recorder_rec_anim);
					timeText.setVisibility(View.VISIBLE);
					timeText.setText("00:00");
					recordSeconds = 0;
					sizeText.setVisibility(View.INVISIBLE);
					// Black covers the surface again until the next start tap makes it
					// transparent.
					previewView.setBackgroundColor(getResources().getColor(R.color.black));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInsanceState) {
		super.onCreate(savedInsanceState);
		setContentView(R.layout.video_recorder);
		initViews();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Frees the camera, the player and the recorder before the base class tears down, in the
		// same order the reset paths use.
		if (MovieRecorder.getInstance(VideoRecorderActivity.this).camera != null) {
			MovieRecorder.getInstance(VideoRecorderActivity.this).camera
					.lock();
			MovieRecorder.getInstance(VideoRecorderActivity.this).camera
					.release();
			MovieRecorder.getInstance(VideoRecorderActivity.this).camera = null;
		}
		MoviePlayer.getInstance().release();
		MovieRecorder.getInstance(VideoRecorderActivity.this).releaseRecorder();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, even briefly, throws away a take in progress.
		messageHandler.sendEmptyMessage(2);
	}

	/**
	 * Rounds up to two decimals. For 3,500,000 bytes: 3.3378 MB becomes 3.34, shown as "3.34MB".
	 * For 500,000 bytes: 0.4768 becomes 0.48, which isn't above 1, so it shows 488.28125 KB
	 * rounded up, "488.29KB". Exactly 1,048,576 bytes gives 1.00, which is not above 1, so it
	 * shows "1024.0KB".
	 */
	public String formatSize(long filesize) {
		BigDecimal f = new BigDecimal(filesize);
		BigDecimal size = new BigDecimal(1024 * 1024);
		size = f.divide(size, 2, RoundingMode.UP);
		if (size.floatValue() > 1) {
			return size.floatValue() + "MB";
		} else {
			size = f.divide(new BigDecimal(1024), 2, RoundingMode.UP);
			return size.floatValue() + "KB";
		}
	}

	/**
	 * Treats the milliseconds as an instant after the epoch in UTC, so the minutes and seconds
	 * fields equal the elapsed time. For example, 65000 gives "01:05". Past an hour the minutes
	 * wrap back to 00.
	 */
	public String formatTime(long time) {
		String min = "";
		SimpleDateFormat formatter;
		try {
			formatter = new SimpleDateFormat("mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			min = formatter.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return min;
	}

	protected void playAnimation(AnimationDrawable animation) {
		if (animation != null && !animation.isRunning())
			animation.run();
	}
}
