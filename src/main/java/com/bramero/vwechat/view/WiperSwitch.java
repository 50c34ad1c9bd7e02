/*
 * A two-state toggle view drawn from three bitmaps: an on background, an off background and a
 * stripes knob. Touches update position and dragging and then invalidate, so onDraw picks the
 * background by the half that position falls in. It places the knob under the finger while
 * dragging, or at an end by checked. On release, checked follows the lift point, and the listener
 * receives key and state only if it changed.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bramero.vwechat.R;

/**
 * 自定义开关
 */
public class WiperSwitch extends View implements View.OnTouchListener {
    private Bitmap onBitmap; // 开状态的背景图
    private Bitmap offBitmap; // 关状态的背景图
    private Bitmap stripesBitmap; // 坚纹条的图

    /**
     * Rest places of the knob at the left and right ends of the off image, built once in
     * loadResources.
     */
    private Rect leftRect;
    private Rect rightRect;


    private boolean enabled = true; // 是否可以可用
    // 是否被拖动
    private boolean dragging = false;

    public float downX = 0; // 点击位置的x坐标
    public float position = 0; // 当前位置的x坐标

    /**
     * Cleared by the next onDraw once it has pinned position to the on image width.
     */
    public boolean snapPending = false; // 是否需要调整当前位的位置
    public boolean checked = false; // 是否是开着的状态

    private boolean hasListener = false; // 是否有监听器
    private OnChangedListener listener; // 监听器
    private String key;
    public WiperSwitch(Context context) {
        super(context);
        loadResources();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadResources();
    }

    /**
     * 开关状态改变的监听器
     */
    public interface OnChangedListener {
        void onChanged(String key, boolean checkState);
    }

    /**
     * 设置开关状态改变的监听器，key 随状态一起回传
     */
    public void setOnChangedListener(String key, OnChangedListener listener) {
        this.key = key;
        this.listener = listener;
        // hasListener guards the callback in onTouch, so a null listener turns notification off.
        hasListener = listener != null;
    }

    /**
     * 设置是否为开启状态
     */
    public void setChecked(boolean checked) {
        if (checked) {
            snapPending = true;
            this.checked = true;
            // The on image width matches the value onDraw pins while snapPending is set, so the
            // first draw after setChecked(true) keeps the slider on the right.
            this.position = onBitmap.getWidth();
        } else {
            // setChecked never calls the listener; only a release in onTouch does.
            snapPending = false;
            this.checked = false;
            this.position = 0;
        }
    }

    /**
     * 设置该控件是否可用
     */
    @Override
    public void setEnabled(boolean enable) {
        if (enable) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    /**
     * 记载开关图所需资源
     */
    private void loadResources() {
        //开关图
        onBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.on);
        offBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.off);
        //滚动条
        stripesBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.stripes);
        leftRect = new Rect(0, 0, stripesBitmap.getWidth(), stripesBitmap.getHeight());
        // Example: off width 100 and stripes width 40 give a right rest span of 60 to 100.
        rightRect = new Rect(offBitmap.getWidth() - stripesBitmap.getWidth(), 0, offBitmap.getWidth(), stripesBitmap.getHeight());

        setOnTouchListener(this);
    }

    /**
     * 开关图的绘画制作
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Matrix matrix = new Matrix();
        Paint paint = new Paint();

        //根据Position的值决定滑块位置的正确显示
        if (snapPending == true) {
            // Pins the knob to the right end for the first draw after setChecked(true).
            position = onBitmap.getWidth();
            snapPending = false;
        }

        //绘制状态背景
        if (position < onBitmap.getWidth() / 2) {
            // Integer halving: with an on width of 100, position 49 shows off and 50 shows on.
            canvas.drawBitmap(offBitmap, matrix, paint);
        } else {
            canvas.drawBitmap(onBitmap, matrix, paint);
        }

        //绘制滑杆
        float Left = 0f; //滑杆的位置
        if (dragging) {
            if (position >= onBitmap.getWidth()) {
                // While dragging, the knob is centred on the finger: position 70 with stripes
                // width 40 gives Left 50.
                Left = onBitmap.getWidth() - stripesBitmap.getWidth() / 2;
            } else {
                Left = position - stripesBitmap.getWidth() / 2;
            }
        } else {
            if (checked) {
                Left = rightRect.left;
            } else {
                Left = leftRect.left;
            }
        }

        // Keeps the knob inside the image: with widths 100 and 40, Left 90 becomes 60 and -20
        // becomes 0.
        if (Left < 0) {
            Left = 0;
        } else if (Left > onBitmap.getWidth() - stripesBitmap.getWidth()) {
            Left = onBitmap.getWidth() - stripesBitmap.getWidth();
        }

        canvas.drawBitmap(stripesBitmap, Left, 0, paint);
    }

    /**
     * 开关切换时状态值的改变
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (enabled == false) {
            // Returning false leaves the event unhandled, and no state changes.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                position = event.getX();
                break;
            case MotionEvent.ACTION_DOWN:
                if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
                    // A press beyond the on image's width or height starts no drag and returns
                    // before invalidate.
                    return false;
                }
                dragging = true;
                downX = event.getX();
                position = downX;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                boolean lastChecked = checked;
                // Uses the lift x, not position, with the same half rule as drawing.
                if (event.getX() >= (onBitmap.getWidth() / 2)) {
                    checked = true;
                } else {
                    checked = false;
                }

                if (hasListener && lastChecked != checked) {
                    // Fires only on a real change, so releasing on the same side stays silent.
                    listener.onChanged(key, checked);
                }

                break;
            default:
                break;
        }

        // Redraws after every handled action, including each move.
        invalidate();

        return true;
    }

}
