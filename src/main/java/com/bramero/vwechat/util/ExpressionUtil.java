/*
 * Turns chat text into spannable text with face images. Each bracketed token that the
 * application's face map knows and that spans fewer than 8 characters gets an EmojiSpan sized by
 * small_face_rect, and then the emojicon library adds its own emoji spans. addFaces and
 * addExpressions add spans to an existing Spannable in place, while createExpressionText and
 * getExpressionString build a new SpannableString from a String. getExpressionString and
 * addExpressions also record the result in a map supplied by the caller.
 */
package com.bramero.vwechat.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.widget.EmojiSpan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil
{
	public static SpannableString createExpressionText(String text) {
		if(text == null) {
			text = "";
		}
		// Only the first and last characters are tested, so "[a] hi [b]" gains a trailing space as
		// well as "[a]".
		if (text.startsWith("[") && text.endsWith("]")) {
			text += " ";
		}
		SpannableString spannableString = SpannableString.valueOf(text);
		addFaces(spannableString);
		return spannableString;
	}

	/** The text with its faces, kept in cache under the text. */
	public static SpannableString getExpressionString(Context context, String text, Map<String, SpannableString> cache) {
		// The cache key is the text as passed, so "[a]" maps to a spannable holding "[a] ", and a
		// null text is stored under null with an empty spannable.
		SpannableString spannableString = createExpressionText(text);
		cache.put(text, spannableString);
		return spannableString;
	}

	/**
	 * Spans are added to s in place; s is stored in m under its string when the pattern matched at
	 * least one token, even one absent from the face map. The emoji pass runs after the put, so
	 * the stored builder gets those spans too.
	 */
	public static SpannableStringBuilder addExpressions(SpannableStringBuilder s,Map m){

		// Matches the shortest non-whitespace run between brackets: "[ok][hi]" yields "[ok]" then
		// "[hi]", and "[a b]" yields nothing.
		Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
		Matcher matcher = pattern.matcher(s);
		boolean found = false;
		while (matcher.find()) {
			applyFaceSpan(matcher,s);
			found = true;
		}
		if (found) {
			m.put(s.toString(),s);
		}
		EmojiconHandler.addEmojis(VWeChatApplication.getApplication(), s,
				(int) VWeChatApplication.getApplication().getResources()
						.getDimension(R.dimen.small_face_rect), 0);
		return s;
	}

	/**
	 * Returns "" when the clipboard holds no text, otherwise its text trimmed.
	 */
	public static String getClipboardText(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence clip = cmb.getText();
		String clipboardText = clip == null ? "" : clip.toString().trim();
		return clipboardText;
	}

	private static void applyFaceSpan(Matcher matcher, Spannable spannable){

		String text = matcher.group(0);
		int start = matcher.start();
		int end = matcher.end();
		// The match includes its brackets, so "[smile]" (7 characters) can get a face and
		// "[smiling]" (9) cannot.
		if (end - start < 8 &&
				VWeChatApplication.getInstance().getmFaceMap().containsKey(text)) {
			int res = VWeChatApplication.getInstance().getmFaceMap().get(text);
			int wh = (int) VWeChatApplication.getApplication().getResources()
					.getDimension(R.dimen.small_face_rect);
			Drawable drawable = VWeChatApplication.getApplication().getResources().getDrawable(res);
			drawable.setBounds(0, 0, wh, wh);
			final EmojiSpan span = new EmojiSpan(drawable, 0);
			// With EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not join the span.
			spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Does the same work as addExpressions without recording anything in a map.
	 */
	public static void addFaces(Spannable spannable) {

		Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			applyFaceSpan(matcher,spannable);
		}
		EmojiconHandler.addEmojis(VWeChatApplication.getApplication(), spannable,
				(int) VWeChatApplication.getApplication().getResources()
						.getDimension(R.dimen.small_face_rect), 0);
	}

}
