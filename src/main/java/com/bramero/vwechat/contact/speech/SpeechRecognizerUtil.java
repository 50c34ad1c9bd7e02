/*
 * Creates a dictation recognizer with the iFlytek SDK and sets its language, accent and
 * punctuation parameters before returning it. The one-argument form passes no InitListener and
 * true for clearText.
 */
package com.bramero.vwechat.contact.speech;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 创建听写识别器：中文普通话，clearText 时结果不带标点
 */
public class SpeechRecognizerUtil {

	public static SpeechRecognizer createRecognizer(Context context) {
		return createRecognizer(context, null, true);
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener, boolean clearText) {
		SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(context, listener);
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");
		// The SDK takes this parameter as a string, so the boolean is mapped to "0" when true and
		// "1" when false.
		recognizer.setParameter("asr_ptt", clearText ? "0" : "1");
		return recognizer;
	}
}
