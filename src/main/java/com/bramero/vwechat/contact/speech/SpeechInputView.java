/*
 * Turns a caller-supplied ImageView into a tap-to-talk toggle. Each tap starts or stops
 * recognition, and the view's tag records which state it is in. The recognizer is created on the
 * first start and reused after that. Results and errors go to the listener given through
 * setListener, and volume callbacks animate the image. Stopping, or the end of speech, sets the
 * tag back to false and restores the idle image.
 */
package com.bramero.vwechat.contact.speech;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.bramero.vwechat.R;

import java.util.Arrays;
import java.util.List;

public class SpeechInputView implements RecognizerListener, View.OnClickListener{

	Context context;
	
	public SpeechInputView(Context context,ImageView viewById) {
		super();
		this.context = context;
		this.levelView=viewById;
		// The view is its own toggle: every click is handled by onClick below.
		levelView.setOnClickListener(this);
	}

	private void createRecognizer() {
		recognizer = SpeechRecognizerUtil.createRecognizer(context);
	}
	
	public void startListening(){
		if (recognizer == null) {
			createRecognizer();
		}
		// The tag is set before starting so the next tap stops instead of starting again.
		levelView.setTag(true);
		recognizer.startListening(this);
	}
	
	public void stopListening(){
		if (recognizer != null && recognizer.isListening()) {
			recognizer.stopListening();
		}
		// Called directly so the tag and image reset even when the recognizer was not listening.
		onEndOfSpeech();
	}

	@Override
	public void onBeginOfSpeech() {
		if (levelView != null) {
			levelView.setImageResource(R.drawable.speak_1);
		}

	}

	@Override
	public void onClick(View v) {
		  // the view's tag holds whether recognition is running
		  boolean work = Boolean.TRUE.equals(levelView.getTag());
		  if(work){
			  stopListening();
		  }else{
			  startListening();
		  }
	}
	@Override
	public void onEndOfSpeech() {
		// With the tag false, the next tap starts a new recognition.
		levelView.setTag(false);
		levelView.setImageResource(R.drawable.speak);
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
		// Only the final result restores the idle image; the tag is reset in onEndOfSpeech.
		if(isLast){
			levelView.setImageResource(R.drawable.speak);
		}
	}

	@Override
	public void onVolumeChanged(int volume, byte[] data) {
		try {
			// map the volume range (0-21) onto the animation frames
			volume = volume * speakFrames.size() / 21;
			// Same mapping as the dialog: volume 21 gives index 6, clamped to 5. Any out-of-range
			// index throws inside the try and leaves the image unchanged.
			if (volume == speakFrames.size()) {
				volume--;
			}
			levelView.setImageResource(speakFrames.get(volume));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;
	private ImageView levelView;

	private static final List<Integer> speakFrames = Arrays.asList(R.drawable.speak_1, R.drawable.speak_2, R.drawable.speak_3,
			R.drawable.speak_4, R.drawable.speak_5, R.drawable.speak_6);
	
	

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}
	
	
}
