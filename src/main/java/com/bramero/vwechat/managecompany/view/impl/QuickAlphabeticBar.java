/*
 * Draws a vertical letter index on an ImageButton and reports which letter the finger is on.
 * onLayout splits the view height into 30 equal cells. onDraw puts letter i in cell i+2, and
 * onTouchEvent maps a touch back through the same cells. Each touch event that lands on a letter
 * sends onConfirm to the listener. Lifting the finger clears the highlight and sends onCancel.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.bramero.vwechat.managecompany.model.IQuickListener;

public class QuickAlphabeticBar extends ImageButton {
	private float height;
	private float cellHeight;
	private static final String[] LETTERS = {
		"#", 
		"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" 
	};
	/**
	 * Stays as the 27 default entries until setAlphabet supplies a replacement.
	 */
	private String[] letters = LETTERS;
	private Paint paint;
	private int selectedIndex;
	private IQuickListener listener;
	public QuickAlphabeticBar(Context context) {
		super(context);
		paint = new Paint();
		selectedIndex = -1;
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		selectedIndex = -1;
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		selectedIndex = -1;
	}

	/**
	 * 设置字母导航的字符
	 * @param l 
	 * @param letters 导航字符
	 */
	public void setAlphabet(IQuickListener l, String ...letters){
		listener = l;
		// A null array, or one longer than the 27 defaults, is ignored, and the current letters
		// stay in use.
		if (letters != null && letters.length<=LETTERS.length) {
			this.letters = letters;
		}
		initPaint();
		invalidate();
	}
	private void initPaint() {
		// The next onLayout overrides this size with one scaled to the view.
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		height = getHeight();
		// A height of 900 gives 30-pixel cells and a text size of min(25, width/2).
		cellHeight = height / 30;
		paint.setTextSize(Math.min((int) height/36, getWidth()/2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();  
        float y = event.getY();  
        final int oldSelected = selectedIndex;  
        // The first two cells are blank, so with 30-pixel cells, y=95 gives 3-2=1, which is "A".
        final int then = (int) (y / cellHeight) - 2;  
		if (then > -1 && then< letters.length) {
			final String letter = letters[then];
			if (listener!=null) {
				listener.onConfirm(letter);
			}
		}
        switch (action) {  
            case MotionEvent.ACTION_DOWN:  
                if (oldSelected != then) {
                	// Index 0 still reaches onConfirm above, but only indexes 1 and up become the
                	// highlighted selection.
                	if (then > 0 && then < letters.length) {  
                        selectedIndex = then;  
                        invalidate();  
                    }
                }  
                break;  
            case MotionEvent.ACTION_MOVE:
                if (oldSelected != then) {  
                    if (then > 0 && then < letters.length) {  
                        selectedIndex = then;  
                        invalidate();  
                    }  
                }
                break;  
            case MotionEvent.ACTION_UP:  
                selectedIndex = -1;  
                invalidate();
                if (listener != null) {
                	listener.onCancel();
				}
                break;  
        }  
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();  
        for (int i = 0; i < letters.length; i++) {  
        	paint.setColor(Color.rgb(128, 128, 128));  
            if (i == selectedIndex) {  
                paint.setColor(Color.parseColor("#00BFFF"));  
                paint.setFakeBoldText(true);  
            }  
            
            // Subtracts half the measured text width so the letter is centred horizontally.
            final float x = width/2 - paint.measureText(letters[i]) / 2;  
            // The baseline sits at the bottom edge of cell i+2, which is the same cell
            // onTouchEvent maps to index i.
            final float y = cellHeight * (i+2+1);  
            canvas.drawText(letters[i], x, y, paint);
        }
	}
}
