/*
 * Shows a translucent listening dialog while a speech recognizer runs, passes recognition results
 * and errors on to the listener given through setListener, and animates a level image from volume
 * callbacks. beginListening shows the dialog, creates the recognizer on the first call only, and
 * starts it with this fragment as the callback. Speech ending or a tap on the view closes the
 * dialog. Both dismiss paths stop the recognizer if it is still listening.
 */
package com.bramero.vwechat.contact.speech;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.bramero.vwechat.R;

import java.util.Arrays;
import java.util.List;

public class SpeechInputDialog extends DialogFragment implements RecognizerListener, View.OnClickListener {

	private SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;
	private ImageView levelView;

	private static final List<Integer> speakFrames = Arrays.asList(R.drawable.speak_1, R.drawable.speak_2, R.drawable.speak_3,
			R.drawable.speak_4, R.drawable.speak_5, R.drawable.speak_6);

	public void beginListening(Activity activity) {
		beginListening(activity, true);
	}

	public void beginListening(Activity activity, boolean clearText) {
		// Flushing the show transaction attaches the fragment now, so getActivity() in
		// createRecognizer returns the activity instead of null.
		show(activity.getFragmentManager(), "");
		activity.getFragmentManager().executePendingTransactions();
		// The recognizer is built once and reused, so clearText only takes effect on the first
		// call.
		if (recognizer == null) {
			createRecognizer(clearText);
		}
		recognizer.startListening(this);
	}

	private void createRecognizer(boolean clearText) {
		recognizer = SpeechRecognizerUtil.createRecognizer(getActivity(), null, clearText);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The isListening guard makes a repeat stop harmless when dismiss and onDismiss both run.
		if (recognizer != null && recognizer.isListening()) {
			recognizer.stopListening();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Covers closes that bypass dismiss(), such as a back-press cancel, since the dialog is
		// cancelable.
		if (recognizer != null && recognizer.isListening()) {
			recognizer.stopListening();
		}
	}

	@Override
	public void onBeginOfSpeech() {
		// levelView is null until onCreateView has run.
		if (levelView != null) {
			levelView.setImageResource(R.drawable.speak_1);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
		this.setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview_audio_dialog, container, false);

		view.findViewById(R.id.audio_bg).setVisibility(View.VISIBLE);
		levelView = (ImageView) view.findViewById(R.id.audio_level);
		levelView.setImageResource(R.drawable.speak);

		view.findViewById(R.id.audio_record).setVisibility(View.GONE);
		// A tap anywhere on the dialog content closes it and stops listening.
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onEndOfSpeech() {
		dismiss();
	}

	@Override
	public void onError(SpeechError error) {
		if (listener != null) {
			listener.onError(error);
		}
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

	}

	@Override
	public void onResult(RecognizerResult results, boolean isLast) {
		if (listener != null) {
			listener.onResult(results, isLast);
		}
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
		try {
			// map the volume range (0-21) onto the animation frames
			volume = volume * speakFrames.size() / 21;
			// With six frames, volume 21 gives 21*6/21 = 6 and is clamped to 5, and volume 10
			// gives 60/21 = 2, which is speak_3. An index outside the list, or a null levelView,
			// throws and is caught, so the frame stays unchanged.
			if (volume == speakFrames.size()) {
				volume--;
			}
			levelView.setImageResource(speakFrames.get(volume));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

}
