/*
 * Draws an arc for the stored progress, starting from the top; both setters clamp the value to
 * 0-100 and ask for a redraw.
 */
package com.bramero.emotionpage.emview.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a download's progress (0-100).
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // 4 dp converted to pixels, e.g. 8 px at density 2.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xff3a8ee6);
    }

    public void setProgress(int progress) {
        // Clamped, e.g. 120 becomes 100 and -5 becomes 0; invalidate must be called on the UI
        // thread.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** The same, from any thread. */
    public void setProgressNotInUiThread(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        // Insetting by half the stroke width keeps the ring's outer edge inside the view.
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at -90 degrees (the top) and sweeps clockwise, e.g. progress 25 draws 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
