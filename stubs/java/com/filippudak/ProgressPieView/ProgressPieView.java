// Stands in for ProgressPieView (com.filippudak.ProgressPieView), an AAR no registry serves: a round view that
// fills like a pie with the progress and shows the percentage as text (or, when done, its image).
package com.filippudak.ProgressPieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressPieView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int max = 100;
    private boolean showText = true;
    private boolean showImage;
    private OnProgressListener listener;

    public ProgressPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        if (listener != null) {
            if (this.progress == max) {
                listener.onProgressCompleted();
            } else {
                listener.onProgressChanged(this.progress, max);
            }
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public boolean isTextShowing() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public boolean isImageShowing() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.GRAY);
        canvas.drawArc(bounds, -90, 360f * progress / max, true, paint);
        // The showImage flag set by setShowImage is never read here, so this stub never draws an
        // image, unlike the library view, which shows its image when image showing is on.
        if (showText) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    public interface OnProgressListener {
        void onProgressChanged(int progress, int max);

        void onProgressCompleted();
    }
}
