/*
 * Custom view that draws a week of daily step counts as vertical bars against a horizontal target
 * line labeled in thousands at the right edge. setDayInfos and setTarget both go through
 * initScale, which sets the step value mapped to the top of the chart and the number of bars, then
 * redraws. onDraw turns steps into pixels with one vertical scale shared by the target line and
 * the bars, keeping a text band under the baseline for day labels.
 */
package com.bramero.vwechat.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.vwechat.R;
import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public class StepWeekBar extends View {
    private int barColor, target, textColor;
    private float textSize, tagetSize, textHeight, lineHeight;
    private Paint paint = new Paint();
    private String targetString;
    /**
     * The step value at the top of the chart: the larger of the biggest daily count and the
     * target.
     */
    private int maxScale;
    private List<StepDayInfo> dayInfos;
    /**
     * The number of bars; -1 when there is no data, so onDraw skips the bars.
     */
    private int segment;
    /**
     * setTarget raises any target below BASE_SCALE / 50 = 100 steps up to 100.
     */
    private static final double BASE_SCALE = 5000;

    public StepWeekBar(Context context) {
        this(context, null);
    }

    public StepWeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepWeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.LEFT);
        // Attributes are read by index 0 to 5: bar color, label band height, day label size,
        // target label size, text color and line thickness.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepWeekBar);
        barColor = typedArray.getColor(0, getResources().getColor(R.color.color_4271e2));
        textHeight = typedArray.getDimension(1, getResources().getDimension(R.dimen.padding_20));
        textSize = typedArray.getDimension(2, getResources().getDimension(R.dimen.size_large_plus));
        tagetSize = typedArray.getDimension(3, getResources().getDimension(R.dimen.size_middle));
        textColor = typedArray.getColor(4, getResources().getColor(R.color.gray_b3));
        lineHeight = typedArray.getDimension(5, getResources().getDimension(R.dimen.value_0_5_dp));
        typedArray.recycle();
    }

    public void setDayInfos(List<StepDayInfo> dayInfos) {
        this.dayInfos = dayInfos;
        initScale();

    }

    private void initScale() {
        maxScale = 0;
        if (dayInfos != null) {
            for (StepDayInfo dayInfo : dayInfos) {
                maxScale = Math.max(maxScale, dayInfo.getStepgauge());
            }

            segment = dayInfos.size();
        } else {
            segment = -1;
        }
        // Raising the scale to the target keeps the target line inside the chart even when every
        // day is below it.
        if (maxScale < target) {
            maxScale = target;
        }
        invalidate();

    }

    public void setTarget(int target) {
        if (target < BASE_SCALE / 50) {
            target = (int) (BASE_SCALE / 50);
        }
        this.target = target;
        // target shown in thousands of steps, e.g. "8.0K"
        targetString = String.format("%.1fK", 0.001 * target);
        initScale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Pixels per step over the height left above the label band; with height 300, band 60 and
        // maxScale 8000 this gives 240 / 8000 = 0.03.
        float vScale = 1.0f * (height - textHeight) / maxScale;
        float baseLine = getPaddingTop() + height - textHeight;
        paint.setTextSize(tagetSize);
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        float targetWdith = paint.measureText(targetString);
        // Target steps map to a y position measured down from the top padding, so a target equal
        // to maxScale lies on the top edge.
        float targetY = getPaddingTop() + (maxScale - target) * vScale;
        paint.setColor(textColor);
        // Font top is negative, so subtracting the average of bottom and top centers the label
        // vertically on the target line.
        canvas.drawText(targetString, getWidth() - getPaddingRight() - targetWdith, targetY - (metricsInt.bottom + metricsInt.top)/2, paint);
        // The baseline and the target line both end short of the label's width, so they don't run
        // into the text.
        canvas.drawRect(0, baseLine, getWidth()-targetWdith, baseLine + lineHeight, paint);
        canvas.drawRect(0, targetY, getWidth()-targetWdith, targetY + lineHeight, paint);
        if (segment > 0) {
            paint.setTextSize(textSize);
            metricsInt = paint.getFontMetricsInt();
            int offset = (metricsInt.top + metricsInt.bottom) / 2;
            // Bars share the width left beside the label; each bar takes the middle half of its
            // segment, so a 90 px segment draws from 22 to 67 px.
            int segWidth = (int) ((width - targetWdith) / segment);
            for (int i = 0; i < segment; i++) {
                StepDayInfo dayInfo = dayInfos.get(i);
                paint.setColor(barColor);
                canvas.drawRect(getPaddingLeft() + i * segWidth + segWidth/4, getPaddingTop()+(maxScale-dayInfos.get(i).getStepgauge())*vScale,
                        getPaddingLeft() + i * segWidth+segWidth*3/4, baseLine, paint);
                paint.setColor(textColor);
                try {
                    // Each day label is centered in its segment and in the band below the
                    // baseline; an exception while measuring or drawing it is printed, and the
                    // loop goes on to the next day.
                    canvas.drawText(dayInfo.getWeek(), getPaddingLeft() + i * segWidth+segWidth/2-paint.measureText(dayInfo.getWeek())/2, baseLine + textHeight / 2 - offset, paint);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
