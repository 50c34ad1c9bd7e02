/*
 * Draws the 27 symbols from "#" to "Z" evenly down its height and maps a touch to one of them.
 * setListView and setAlphaIndexer must both have been called, with the index keyed by those exact
 * symbols, before touches move the list. setHight can set a height that overrides the view's own
 * for both drawing and touch.
 */
package com.bramero.vwechat.util.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Map;

/**
 * The letter bar beside a list sorted by pinyin: touching a letter moves the list to the first item
 * under it (the adapter's letter index).
 */
public class QuickAlphabeticBar extends ImageButton {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint();
    private ListView listView;
    private Map<String, Integer> alphaIndexer;
    private int height;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up the paint: until this runs, the letters draw with the paint's defaults and the
     * button keeps its background.
     */
    public void init(Activity activity) {
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @SuppressWarnings("unchecked")
    public void setAlphaIndexer(Map alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setHight(int height) {
        this.height = height;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = height > 0 ? height : getHeight();
        // Until the height, list and index are all known, the touch is handled as an ordinary
        // button touch.
        if (h <= 0 || listView == null || alphaIndexer == null) {
            return super.onTouchEvent(event);
        }
        // Scales y to a cell and clamps it to the ends. For example, h=540 and y=100 give
        // 100*27/540 = 5, which is "E"; a y below 0 or past h picks "#" or "Z".
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() * LETTERS.length / h)));
        Integer position = alphaIndexer.get(LETTERS[index]);
        // A symbol with no entry leaves the list where it is, but the touch is still consumed.
        if (position != null) {
            listView.setSelection(position);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = height > 0 ? height : getHeight();
        // For example, h=540 gives cells of 20 px. The text is at most 80% of a cell or of the
        // bar's width, and symbol i sits on a baseline at 20*(i+1)-4.
        float cell = (float) h / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }
}
