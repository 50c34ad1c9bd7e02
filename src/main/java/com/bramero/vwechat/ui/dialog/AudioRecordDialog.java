/*
 * Push-to-talk dialog: pressing the button starts a new AudioRecorder, and lifting or cancelling
 * the touch stops it. While recording, a Timer ticking ten times per second counts elapsed ticks
 * and posts the recorder's max amplitude to the UI thread, where it selects one of fourteen level
 * images. Once the count passes the limit, the timer posts finishRecording itself. finishRecording
 * dismisses the dialog and hands the file to the listener only if at least minDurationScale
 * seconds were recorded; otherwise it shows a custom toast and deletes the file. show() reads the
 * limit from its name argument.
 */
package com.bramero.vwechat.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.AudioRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音Fragment
 *
 */
public class AudioRecordDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Static, so it is shared by every dialog. It is multiplied by ticksPerSecond, which makes the
	 * default 60 a limit of 600 ticks, about 60 seconds.
	 */
	static int maxMinutes = 60;
	static int minDurationScale = 1;

	private Button recordButton;
	private ImageView levelView;
	private View backgroundView;
	private final int ticksPerSecond = 10;
	private int elapsedTicks = 0;
	private AudioRecorder recorder;
	private Timer timer;
	private IRecordLisener listener;
	private String filePath = "";
	private String filePrefix = "";

	public AudioRecordDialog() {}

	private void bindTouchListener() {
		recordButton.setOnTouchListener(this);
	}

	private void finishRecording() {
		recordButton.setText(getString(R.string.hold_to_talk));
		// Cancelling the timer stops further ticks, so no more amplitude updates are posted after
		// the dialog closes.
		if(timer != null) {
			timer.cancel();
		}
		dismiss();
		recorder.stopRecording();
		// With the defaults the threshold is 1 * 10 = 10 ticks, about one second of recording.
		if (elapsedTicks < (minDurationScale * ticksPerSecond)) {
			showTooShortToast();//录音时间太短
			deleteFile(filePath);
		} else {
			if (!recorder.hasError && listener != null)
				listener.onSuccess(filePath);
		}
	}

	private void showTooShortToast() {
		// Builds the toast's own view: an icon above white 14sp text, centered on a rounded
		// background.
		Toast toast = new Toast(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20,20,20,20);
		ImageView icon = new ImageView(getActivity());
		icon.setImageResource(R.drawable.voice_to_short);
		TextView tv = new TextView(getActivity());
		tv.setText(getString(R.string.recording_time_too_short));//录音时间太短
		tv.setTextSize(14);
		tv.setTextColor(0xffffffff);
		layout.addView(icon);
		layout.addView(tv);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(R.drawable.record_bg);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void startRecording() {
		recordButton.setBackgroundResource(R.drawable.fu_press_saypre);
		recordButton.setText(getString(R.string.release_to_end));//松开结束
		backgroundView.setVisibility(View.VISIBLE);
		levelView.setImageResource(R.drawable.record_animate_01);

		if (filePath != null) {
			deleteFile(filePath);
		}
		filePath = filePrefix + "_" + System.currentTimeMillis() + ".amr";
		recorder = new AudioRecorder(getActivity(), filePath);
		// The path the recorder reports replaces the one built above, so later deletes and the
		// listener both use the recorder's path.
		filePath = recorder.filePath;
		if (!recorder.hasError)
			recorder.startRecording();

		elapsedTicks = 0;
		timer = new Timer();
		final TimerTask task = new TimerTask() {
			public void run() {
				// The check runs before the increment, so the limit is hit on the tick after the
				// count reaches it. finishRecording is then posted to the UI thread.
				if (elapsedTicks++ >= maxMinutes * ticksPerSecond) {
					// This cancels only the task; finishRecording then cancels the whole timer.
					cancel();
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							finishRecording();
						}

					});
				} else if (recorder != null) {
					// Amplitude is read on the UI thread and passed to updateLevelImage, which
					// must run there because it changes a view.
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							updateLevelImage(recorder.getMaxAmplitude());
						}

					});
				}
			}
		};
		// The first tick runs at once, and later ones follow every 1000 / 10 = 100 ms.
		timer.schedule(task, 0, 1000 / ticksPerSecond);
	}

	/**
	 * Delete file
	 * @param pathname 路径
	 */
	protected void deleteFile(String pathname) {
		File file = new File(pathname);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Update level image
	 * @param maxAmplitude
	 */
	void updateLevelImage(double maxAmplitude) {
	    // Thresholds roughly double from 200 up to 28000. A reading of 1000, for example, falls
	    // between 800 and 1600 and shows image 04.
	    if (maxAmplitude < 200) {
	    	levelView.setImageResource(R.drawable.record_animate_01);
	    } else if (maxAmplitude > 200 && maxAmplitude < 400) {
	    	levelView.setImageResource(R.drawable.record_animate_02);
	    } else if (maxAmplitude > 400 && maxAmplitude < 800) {
	    	levelView.setImageResource(R.drawable.record_animate_03);
	    } else if (maxAmplitude > 800 && maxAmplitude < 1600) {
	    	levelView.setImageResource(R.drawable.record_animate_04);
	    } else if (maxAmplitude > 1600 && maxAmplitude < 3200) {
	    	levelView.setImageResource(R.drawable.record_animate_05);
	    } else if (maxAmplitude > 3200 && maxAmplitude < 5000) {
	    	levelView.setImageResource(R.drawable.record_animate_06);
	    } else if (maxAmplitude > 5000 && maxAmplitude < 7000) {
	    	levelView.setImageResource(R.drawable.record_animate_07);
	    } else if (maxAmplitude > 7000 && maxAmplitude < 10000) {
	    	levelView.setImageResource(R.drawable.record_animate_08);
	    } else if (maxAmplitude > 10000 && maxAmplitude < 14000) {
	    	levelView.setImageResource(R.drawable.record_animate_09);
	    } else if(maxAmplitude > 14000 && maxAmplitude < 17000) {
	    	levelView.setImageResource(R.drawable.record_animate_10);
	    } else if(maxAmplitude > 17000 && maxAmplitude < 20000) {
	    	levelView.setImageResource(R.drawable.record_animate_11);
	    } else if(maxAmplitude > 20000 && maxAmplitude < 24000) {
	    	levelView.setImageResource(R.drawable.record_animate_12);
	    } else if(maxAmplitude > 24000 && maxAmplitude < 28000) {
	    	levelView.setImageResource(R.drawable.record_animate_13);
	    } else if(maxAmplitude > 28000)	{
	    	levelView.setImageResource(R.drawable.record_animate_14);
	    }
	}

	@Override
	public void onClick(View v) {
		// A tap anywhere on the dialog's root view closes it.
		dismiss();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_audio_dialog, container, false);
		backgroundView = view.findViewById(R.id.audio_bg);
		levelView = (ImageView)view.findViewById(R.id.audio_level);
		recordButton =(Button) view.findViewById(R.id.audio_record);
		bindTouchListener();

		view.setOnClickListener(this);
		return view;
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
        case MotionEvent.ACTION_UP:
            finishRecording();
            break;
        case MotionEvent.ACTION_CANCEL:
        	finishRecording();
        	break;
		}
		// Returning true consumes ACTION_DOWN, which is what lets the button receive the matching
		// ACTION_UP or ACTION_CANCEL.
		return true;
	}

	public void show(FragmentManager manager, String name) {
		super.show(manager, name);
		// super.show commits the fragment transaction asynchronously, so on the first show the
		// views may not exist yet; this is why the null checks are needed.
		if (recordButton != null) recordButton.setText(R.string.hold_to_talk);//按住说话
		if (backgroundView != null) backgroundView.setVisibility(View.GONE);
		try {
			// The name is read as the recording limit, so "30" gives 300 ticks, about 30 seconds.
			// Any value that is not a number falls back to 60.
			maxMinutes = Integer.parseInt(name);
		} catch (Exception e) {
			maxMinutes = 60;
		}

	}
}
