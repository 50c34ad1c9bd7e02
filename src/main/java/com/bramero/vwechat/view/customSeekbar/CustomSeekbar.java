/*
 * Draws a four-stop slider: a grey track with a tick and a text label at each stop, and a thumb
 * bitmap sitting on the stop at index progress. onMeasure fixes the height at 100dp and derives
 * itemSpacing, the pixel gap between stops. onDraw uses that gap to place ticks, labels and thumb,
 * and updateProgressFromTouch divides by it to snap a touch x to a stop. Each touch event updates
 * progress and redraws, but only lifting the finger reports the chosen index to the
 * ResponseOnTouch listener. Because itemSpacing is a divisor, touches have to come after the first
 * measure pass.
 */
package com.bramero.vwechat.view.customSeekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bramero.vwechat.R;

import java.util.ArrayList;

public class CustomSeekbar extends View {

    private Paint linePaint;
    private Paint textPaint;
    private Paint thumbPaint;
    private Bitmap thumbBitmap;
    /**
     * Unscaled pixels; onDraw subtracts this from the tick top at two thirds of the view height to
     * get the label baseline.
     */
    private final int labelOffset = 70;//圆点与列表内容文字的高度差
    //x记录 起始坐标；move过程中坐标，up时坐标
    private int downX = 0;
    private int downY = 0;
    private int upX = 0;
    private int upY = 0;
    private int moveX = 0;
    private int moveY = 0;
    private int viewHeight;
    private int viewWidth;

    /**
     * Set only in onMeasure as (viewWidth - 2 * thumbWidth) / (labels.size() - 1), and it stays 0
     * until the first measure.
     */
    private int itemSpacing = 0;// 每个刻度之间距离
    /**
     * Taken from the thumb bitmap and also used as the margin between each view edge and the first
     * and last stops, so at stop 0 and stop 3 the thumb still lies inside the view.
     */
    private int thumbWidth = 0;//原点的直径
    /**
     * Filled by initLabels with four entries; the count sets the number of stops, the gap count in
     * onMeasure and the last index picked for far-right touches. The list is raw, so onDraw casts
     * each entry to String.
     */
    private ArrayList labels = new ArrayList();// 显示的刻度文案
    private int textSize;
    /**
     * Index of the selected stop; it must be 0 to labels.size() - 1 for the thumb to land on a
     * tick.
     */
    private int progress = 0;
    private ResponseOnTouch touchListener;

    /**
     * The order matters: index i here is also the switch case in onDraw that picks that label's
     * size and color.
     */
    private void initLabels() {
        labels.add("A");
        labels.add("标准");
        labels.add("");
        labels.add("A");
    }

    public CustomSeekbar(Context context) {
        this(context, null, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progress = 0;//初始状态为 0

        // The thumb's pixel width is read once here and fixes both the edge margins and the thumb
        // offset used in onDraw.
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_set_font_round);
        thumbWidth = thumbBitmap.getWidth();
        // 字体大小按 sp 换算
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        textPaint = new Paint(Paint.DITHER_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(1.68429E07F);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        thumbPaint = new Paint(Paint.DITHER_FLAG);
        thumbPaint.setAntiAlias(true);
        // Must run before the first measure, since onMeasure divides by labels.size() - 1.
        initLabels();
    }

    /**
     * Everything is placed from viewHeight and itemSpacing set in onMeasure. The thumb bitmap's
     * left edge goes at thumbWidth / 2 + progress * itemSpacing, which centres it on stop x =
     * thumbWidth + progress * itemSpacing, and its top sits thumbWidth / 2 above the track line.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);// 画线
        // At alpha 0 the background rectangle paints nothing visible; alpha goes back to 255 right
        // after, so the track and ticks that share this paint are opaque.
        linePaint.setAlpha(0);//设置透明度
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), linePaint);//填充背景
        linePaint.setAlpha(255);

        // 划线
        linePaint.setColor(0xff999999);
        linePaint.setStrokeWidth(2.0f);
        // The track runs between the first and last stop centres, 10px below the tick tops. For
        // example, width 1080 and thumbWidth 60 give a line from x=60 to x=1020.
        canvas.drawLine(thumbWidth, viewHeight * 2 / 3 + 10,
                viewWidth - thumbWidth, viewHeight * 2 / 3 + 10, linePaint);

        int i = 0;
        for (; i < labels.size(); i++) {
            // For each stop before progress, a segment to the next stop is drawn in the same grey,
            // so it lies on top of the base track.
            if (i < progress) {
                int startX = thumbWidth + i * itemSpacing;
                int range = itemSpacing;
                int y = viewHeight * 2 / 3 + 10;
                canvas.drawLine(startX, y, startX + range, y, linePaint);
            } else {
                linePaint.setAlpha(255);
            }

            // Each index gets its own text size (15, 16, 18 and 21 dp for indexes 0 to 3) and
            // color. Any index beyond 3 gets 16dp and keeps the previous color, and the textSize
            // field is overwritten each time.
            switch (i) {
                case 0:
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                            getResources().getDisplayMetrics());
                    textPaint.setColor(0xFF000000);
                    break;
                case 1:
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                            getResources().getDisplayMetrics());
                    textPaint.setColor(0xff999999);
                    break;
                case 2:
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                            getResources().getDisplayMetrics());
                    textPaint.setColor(0xFF000000);
                    break;
                case 3:
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                            getResources().getDisplayMetrics());
                    textPaint.setColor(0xFF000000);
                    break;
                default:
                    textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                            getResources().getDisplayMetrics());
                    break;
            }

            textPaint.setTextSize(textSize);// 设置字体大小
            // With center alignment the label is centred on the stop at x = thumbWidth +
            // itemSpacing * i.
            canvas.drawText((String) labels.get(i),
                    thumbWidth + itemSpacing * i,
                    viewHeight * 2 / 3 - labelOffset, textPaint);// 显示文本

            // 画竖线
            linePaint.setColor(0xff999999);
            // Each tick runs 20px down from the two-thirds line, crossing the track that lies 10px
            // below its top.
            canvas.drawLine(thumbWidth + itemSpacing * i, viewHeight * 2 / 3,
                    thumbWidth + itemSpacing * i, viewHeight * 2 / 3 + 20, linePaint);
        }

        // 画滑块
        canvas.drawBitmap(thumbBitmap, thumbWidth / 2 + progress * itemSpacing,
                viewHeight * 2 / 3 - thumbWidth / 2 + 10, thumbPaint);

    }

    /**
     * Width is taken from the spec size whatever its mode, and height is fixed at 100dp. With 4
     * labels there are 3 gaps, so width 1080 and thumbWidth 60 give (1080 - 120) / 3 = 320, with
     * stops at x = 60, 380, 700 and 1020.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = widthSize;
        viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        setMeasuredDimension(viewWidth, viewHeight);
        // 刻度数计算
        int gaps = labels.size() - 1;
        int availableWidth = viewWidth - thumbWidth * 2;
        itemSpacing = availableWidth / gaps;//每个刻度之间距离
    }

    /**
     * Returns true for every event so the view keeps getting MOVE and UP after DOWN. Progress
     * changes live during the drag, but the listener hears only the final index, on UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();//按下坐标
                downY = (int) event.getY();
                updateProgressFromTouch(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                updateProgressFromTouch(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                updateProgressFromTouch(upX, upY);
                if (touchListener != null) {
                    touchListener.onSelected(progress);
                }
                break;
        }

        return true;
    }

    /**
     * Snaps x to a stop by integer division after adding a third of a gap. With spacing 320, x =
     * 200 gives (200 + 106) / 320 = 0 and x = 250 gives 356 / 320 = 1. Any x past viewWidth -
     * thumbWidth / 2 is set to the last index.
     */
    private void updateProgressFromTouch(int x, int y) {
        // 当 滑块点击位置在第一个刻度左端 或者 最后一个刻度右端
        if (x <= viewWidth - thumbWidth / 2) {
            progress = (x + itemSpacing / 3) / itemSpacing;
        } else {
            progress = labels.size() - 1;
        }
        invalidate();//刷新视图,会重新绘制视图，即刷新ondraw
    }

    /**
     * Callers should pass 0 to labels.size() - 1, since onDraw uses the value directly as the stop
     * index; the listener is not called from here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * The listener gets onSelected(progress) on each ACTION_UP; null turns reporting off.
     */
    public void setResponseOnTouch(ResponseOnTouch r) {
        this.touchListener = r;
    }

}
