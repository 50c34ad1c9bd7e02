/*
 * A progress bar that paints its percentage as white, anti-aliased text centred over the normal
 * bar. setProgress recomputes the text, and onDraw draws it after the bar itself.
 */
package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

	private String progressText;
	private Paint textPaint;

	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyProgressBar(Context context) {
		super(context);
		initPaint();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		setTextProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);
		// Subtracting the centre of the text bounds from the view's centre centres the glyphs both
		// ways, since the bounds are measured relative to the baseline.
		int x = (getWidth() / 2) - bounds.centerX();
		int y = (getHeight() / 2) - bounds.centerY();
		canvas.drawText(progressText, x, y, textPaint);
	}

	private void initPaint() {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
	}

	private void setTextProgress(int progress) {
		// The percentage is cut toward zero: progress 25 with max 40 gives 0.625 × 100 = 62.5,
		// shown as "62%".
		int result = (int) ((progress * 1.0f / getMax()) * 100);
		progressText = String.valueOf(result) + "%";
	}
}
