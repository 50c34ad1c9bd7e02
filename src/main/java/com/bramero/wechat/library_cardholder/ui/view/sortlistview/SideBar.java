/*
 * Draws a column of letters spread evenly down the view's height and maps each touch back to a
 * letter using the same division. A touch that lands on a letter calls the listener and shows that
 * letter in the dialog view. Lifting or cancelling the touch hides the dialog again. setLetters
 * must be called before anything is drawn or any touch is taken.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter strip beside the card list: touching a letter reports it and shows it large in the
 * dialog text view.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	/**
	 * Starts empty, so the strip draws nothing and, by returning false, passes on touches until
	 * setLetters fills it.
	 */
	private String[] letters = new String[0];
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setLetters(String[] letters) {
		this.letters = letters;
		invalidate();
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		// Each letter gets an equal slot: 27 letters on a 540 px view give 20 px slots.
		float h = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// Centred across, with the baseline a quarter slot above the slot's bottom: with 20 px
			// slots, letter 0 sits at y = 15.
			canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2, h * (i + 1) - h / 4, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Uses the same slot division as onDraw: y = 45 on a 540 px strip of 27 letters gives 45 /
		// 540 * 27 = 2.25, so letter 2. An index outside 0..length-1, from a touch dragged beyond
		// the view, is skipped.
		int i = (int) (event.getY() / getHeight() * letters.length);
		if (i >= 0 && i < letters.length) {
			if (listener != null) {
				listener.onTouchingLetterChanged(letters[i]);
			}
			if (textDialog != null) {
				textDialog.setText(letters[i]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		// Consumes every event, so the strip keeps getting the rest of the gesture while the
		// finger moves.
		return true;
	}
}
