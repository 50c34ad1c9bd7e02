/*
 * Custom View that draws a circular progress ring: a full background circle in one color and, on
 * top of it, an arc in another color whose sweep is progress out of max. Colors and stroke width
 * come from StepRingStatisticsBar XML attributes, with resource values as defaults. They are read
 * once during construction, before the paint is set up. onMeasure fits the ring's bounds inside
 * the padding, and both setMax and setProgress trigger a redraw.
 */
package com.bramero.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.migushanpao.R;

public class StepRingStatisticsBar extends View {
    private int progress;
    private int backBarColor;
    private int barColor;

    private float barWidth;
    private RectF rectF = new RectF();
    /**
     * Defaults to 100, so progress acts as a percentage until setMax changes it.
     */
    private int max = 100;
    private Paint paint;

    public StepRingStatisticsBar(Context context) {
        this(context, null);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read before initPaint, because the stroke width comes from barWidth.
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepRingStatisticsBar);
        backBarColor = typedArray.getColor(R.styleable.StepRingStatisticsBar_back_bar_color, getResources().getColor(R.color.color_e2e7f3));
        barColor = typedArray.getColor(R.styleable.StepRingStatisticsBar_bar_color, getResources().getColor(R.color.color_ff9b30));
        barWidth = typedArray.getDimension(R.styleable.StepRingStatisticsBar_bar_width, getResources().getDimension(R.dimen.padding_5));
        typedArray.recycle();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(barWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insetting each side by half the stroke keeps the thick arc inside the padding; for
        // example, zero padding, width 100 and barWidth 10 give left 5 and right 95.
        rectF.top = getPaddingTop() + barWidth / 2;
        rectF.left = getPaddingLeft() + barWidth / 2;
        rectF.right = getMeasuredWidth() - getPaddingRight()-barWidth/2;
        rectF.bottom = getMeasuredHeight() - getPaddingBottom()-barWidth/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(backBarColor);
        // A start angle of -90 degrees puts zero at the top, and positive sweeps run clockwise.
        canvas.drawArc(rectF, -90, 360, false, paint);

        paint.setColor(barColor);
        // Integer math: progress 30 with max 120 gives 30*360/120 = 90 degrees. A progress above
        // max sweeps past a full circle, and max must not be 0, or the integer division throws.
        canvas.drawArc(rectF, -90, progress * 360 / max, false, paint);

    }
}
