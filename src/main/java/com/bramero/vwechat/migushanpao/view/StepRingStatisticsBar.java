/*
 * Custom view that draws a ring progress indicator: a full background circle, then an arc in the
 * bar color covering progress out of max. Colors and stroke width come from styled attributes,
 * with resource defaults. onMeasure fits the ring inside the padding, and setMax or setProgress
 * each trigger a redraw.
 */
package com.bramero.vwechat.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.vwechat.R;

public class StepRingStatisticsBar extends View {
    private Paint paint;
    private int backBarColor, barColor;
    private float barWidth;
    private RectF rectF = new RectF();
    /**
     * max starts at 100, so progress reads as a percentage until setMax is called.
     */
    private int max = 100, progress;

    public StepRingStatisticsBar(Context context) {
        this(context, null);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepRingStatisticsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs){
        // Values are read by index 0 to 2 of the styleable: background color, bar color and stroke
        // width.
        TypedArray typedArray=getContext().obtainStyledAttributes(attrs,R.styleable.StepRingStatisticsBar);
        backBarColor=typedArray.getColor(0,getResources().getColor(R.color.color_e2e7f3));
        barColor=typedArray.getColor(1,getResources().getColor(R.color.color_ff9b30));
        barWidth=typedArray.getDimension(2,getResources().getDimension(R.dimen.padding_5));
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
        // Each edge is inset by half the stroke width, because a stroke is centered on its path;
        // without this the ring would be cut off at the padding.
        rectF.top = getPaddingTop() + barWidth / 2;
        rectF.left = getPaddingLeft() + barWidth / 2;
        rectF.right = getMeasuredWidth() - getPaddingRight() - barWidth / 2;
        rectF.bottom = getMeasuredHeight() - getPaddingBottom() - barWidth / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backBarColor);
        // Starting at -90 degrees puts the arc's start at the top of the ring; the background
        // always sweeps the full 360.
        canvas.drawArc(rectF, -90, 360, false, paint);

        paint.setColor(barColor);
        // Integer math truncates the sweep: progress 33 of max 100 gives 11880 / 100 = 118
        // degrees, and progress 1 of max 1000 gives 0.
        canvas.drawArc(rectF, -90, progress * 360 / max, false, paint);
    }
}
