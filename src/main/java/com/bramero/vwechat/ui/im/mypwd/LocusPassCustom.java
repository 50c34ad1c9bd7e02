/*
 * Draws a 3x3 grid of dots sized to the view's shorter side and follows a finger through them.
 * When the finger lifts it reports the touched dots as a digit string. Touch events add each dot
 * once to path; onDraw paints the path and a loose line to the finger; showError turns the path
 * red and clears it after a delay. savePassword and verifyPassword use a private preferences file
 * whose name passes through checkToOle.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bramero.vwechat.VWeChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock: a 3x3 grid of points joined by a finger path. The path is the password, the
 * point numbers 0-8 in the order touched ("0125" ...). Saved passwords live in the preferences named
 * after this class, keyed by the login number (LoginUtil.isPasswordEmpty / resetPassWord read them).
 */
public class LocusPassCustom extends View {

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private OnCompleteListener listener;
    /**
     * When false, only an error shows which dots were touched, so the pattern stays hidden while
     * it is drawn.
     */
    private boolean pathVisible = true;
    private boolean error;
    /**
     * -1 means no finger is down; onDraw tests this before drawing the loose line end.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LocusPassCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(8);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setPathVisible(boolean visible) {
        pathVisible = visible;
        invalidate();
    }

    public void clearPassword() {
        path.clear();
        error = false;
        touchX = touchY = -1;
        invalidate();
    }

    /** Shows the current path in red, then clears it after the given milliseconds. */
    public void showError(long millis) {
        error = true;
        invalidate();
        // The clear is posted to the view's message queue. If a new touch starts before it fires,
        // that new path is wiped too when it runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPassword();
            }
        }, millis);
    }

    public void savePassword(String loginNumber, String password) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        prefs().edit().putString(loginNumber, password).commit();
    }

    public boolean verifyPassword(String loginNumber, String password) {
        String saved = prefs().getString(loginNumber, "");
        // A missing entry reads as "", which is rejected, so no input matches before a password is
        // saved.
        return saved.length() > 0 && saved.equals(password);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(LocusPassCustom.class.getName()), Context.MODE_PRIVATE);
    }

    private float cell() {
        // Integer width divided by 3f gives a float cell. A 300x450 view gives 100, and the grid
        // fills the top-left 300x300 square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int point) {
        // Point 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so with cell 100 its centre is (250,
        // 150).
        return cell() * (point % 3) + cell() / 2;
    }

    private float centerY(int point) {
        return cell() * (point / 3) + cell() / 2;
    }

    /** The point under (x, y), or -1. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            // The hit radius is a third of a cell, compared squared as cell²/9. With cell 100 a
            // touch within 33.3 px of a centre counts, and the gaps between dots pick nothing.
            if (dx * dx + dy * dy < cell() * cell() / 9) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN clears the last attempt, then falls into MOVE so that the first dot under
                // the finger joins at once.
                clearPassword();
                // fall through
            case MotionEvent.ACTION_MOVE: {
                int point = pointAt(event.getX(), event.getY());
                // Each dot joins once, and only the dot under the current sample is tested. A fast
                // swipe from 0 to 2 can skip 1 if no sample lands on it.
                if (point >= 0 && !path.contains(point)) {
                    path.add(point);
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchX = touchY = -1;
                invalidate();
                // A lift over empty space reports nothing; a single dot reports one digit, for
                // example "4".
                if (!path.isEmpty() && listener != null) {
                    StringBuilder password = new StringBuilder();
                    for (int point : path) {
                        password.append(point);
                    }
                    listener.onComplete(password.toString());
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Touched dots and lines share one colour, which is red during an error.
        int mark = error ? Color.RED : Color.rgb(0x5d, 0xa8, 0xde);
        for (int i = 0; i < 9; i++) {
            // && binds tighter than ||, so a dot is marked when it is on the path and either the
            // path is visible or an error is shown.
            pointPaint.setColor(pathVisible && path.contains(i) || error && path.contains(i) ? mark : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), cell() / 6, pointPaint);
        }
        if (!pathVisible && !error) {
            return;
        }
        linePaint.setColor(mark);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), linePaint);
        }
        // The loose end follows the finger only while it is down, because UP and CANCEL reset
        // touchX to -1.
        if (!path.isEmpty() && touchX >= 0) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
