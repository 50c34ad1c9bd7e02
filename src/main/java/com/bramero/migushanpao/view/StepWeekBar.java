/*
 * Custom View that draws a weekly bar chart of step values. It draws one bar per StepDayInfo,
 * scaled against the largest value or the target, whichever is greater. It also draws a horizontal
 * target line labelled in thousands, and a baseline above a strip of day labels. setDayInfos and
 * setTarget both recompute the scale and redraw. onDraw measures targetString, which only
 * setTarget assigns, so setTarget needs to run before the first draw.
 */
package com.bramero.migushanpao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bramero.migushanpao.R;
import com.bramero.migushanpao.bean.StepDayInfo;

import java.util.List;

public class StepWeekBar extends View {

    private static final double BASE_SCALE=5000D;
    private Paint paint = new Paint();
    private int maxScale;
    /**
     * Bar count, or -1 when no list is set; onDraw draws bars only when this is positive, so an
     * empty list shows just the lines.
     */
    private int segment;
    private List<StepDayInfo> dayInfos;
    private int barColor;
    private float textHeight;
    private float textSize;
    private float tagetSize;
    private int textColor;
    private int target;
    private String targetString;
    private float lineHeight;

    public StepWeekBar(Context context) {
        this(context, null);
    }

    public StepWeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepWeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setTextAlign(Paint.Align.LEFT);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StepWeekBar);
        barColor = typedArray.getColor(R.styleable.StepWeekBar_barColor, getResources().getColor(R.color.color_5da8de));
        textHeight = typedArray.getDimension(R.styleable.StepWeekBar_textHeight, getResources().getDimension(R.dimen.padding_20));
        textSize = typedArray.getDimension(R.styleable.StepWeekBar_weekBarTextSize, getResources().getDimension(R.dimen.dp_16));
        tagetSize = typedArray.getDimension(R.styleable.StepWeekBar_tagetSize, getResources().getDimension(R.dimen.size_middle));
        textColor = typedArray.getColor(R.styleable.StepWeekBar_weekBarTextColor, getResources().getColor(R.color.gray_b3));
        lineHeight=typedArray.getDimension(R.styleable.StepWeekBar_lineHeight, getResources().getDimension(R.dimen.value_0_5_dp));

        typedArray.recycle();
    }


    public void setDayInfos(List<StepDayInfo> dayInfos) {
        this.dayInfos = dayInfos;
        initScale();
    }

    /**
     * maxScale becomes the larger of the highest getStepgauge value and target; for example,
     * gauges 3000, 8000 and 6000 with target 10000 give 10000, which places the target line at the
     * top of the chart.
     */
    private void initScale() {

        maxScale = 0;
        if (dayInfos != null) {
            for (StepDayInfo info : dayInfos) {
                maxScale = Math.max(maxScale, info.getStepgauge());
            }
            segment = dayInfos.size();
        }else {
            segment =-1;
        }
        if(maxScale<target)maxScale=target;
        invalidate();
    }

    public void setTarget(int target) {
        // Targets under 100 are raised to 100, which keeps maxScale positive for the scale
        // division in onDraw.
        if(target<100){
            target=100;
        }
        this.target = target;
        // Shown in thousands with one decimal in the default locale, so 8000 becomes 8.0K and
        // 12500 becomes 12.5K.
        targetString = String.format("%.1fK", target * 0.001);
        initScale();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int barWidth;
        // Pixels per step over the chart area above the label strip; for example, height 220 with
        // textHeight 20 and maxScale 10000 gives 0.02.
        float scale = 1f*(height -textHeight)/ maxScale;
        // Marks the baseline in view coordinates, which is also the top of the label strip.
        float baseY = height + getPaddingTop()-textHeight;

        paint.setTextSize(tagetSize);
        Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
        float w = paint.measureText(targetString);
        // With target equal to maxScale, this lands on the top padding; a target of 5000 against
        // 10000 at scale 0.02 lands 100 pixels lower.
        float targetY = getPaddingTop()+(maxScale-target)*scale;
        paint.setColor(textColor);
        // The label is right-aligned, and subtracting half of top plus bottom centers the text
        // vertically on the target line.
        canvas.drawText(targetString, getWidth()-getPaddingRight()-w, targetY -(metricsInt.top+metricsInt.bottom)/2, paint);

        // Both lines start at x 0 and stop w pixels short of the right edge to leave room for the
        // label; they use the textColor set just above.
        canvas.drawRect(0, baseY, getWidth()-w, baseY +lineHeight, paint);
        canvas.drawRect(0,targetY ,getWidth()-w,targetY+lineHeight,paint);

        if (segment > 0) {
            paint.setTextSize(textSize);
              metricsInt=paint.getFontMetricsInt();
            int centreY=(metricsInt.top+metricsInt.bottom)/2;
            // Bars share the width minus the label width, so seven days in 700 pixels with a 70
            // pixel label give 90 pixel slots.
            barWidth = (int) ((width - w) / segment);
            for (int i = 0; i < segment; i++) {
                StepDayInfo info = dayInfos.get(i);
                paint.setColor(barColor);
                // Each bar fills the middle half of its slot, from barWidth/4 to 3*barWidth/4, and
                // rises from baseY by gauge times scale.
                canvas.drawRect(getPaddingLeft() + i * barWidth + barWidth / 4, getPaddingTop() + (maxScale - dayInfos.get(i).getStepgauge()) * scale, getPaddingLeft() + i * barWidth + barWidth * 3 / 4, baseY, paint);
                paint.setColor(textColor);
                // The day label is centered in its slot and vertically in the strip below baseY; a
                // failing label is printed and skipped, so the loop still draws the remaining
                // bars.
                try {
                    canvas.drawText(info.getWeek(), getPaddingLeft() + i * barWidth + barWidth / 2 - paint.measureText(info.getWeek()) / 2, textHeight / 2+ baseY -centreY, paint);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
