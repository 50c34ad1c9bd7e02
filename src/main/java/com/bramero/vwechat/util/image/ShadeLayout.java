/*
 * A LinearLayout that paints a colored shade in onDraw and shows a progress indicator built from
 * an inflated child layout. The three-argument constructor reads XML attributes for shading,
 * rounded corners, a display mode, the corner radius and the shade color. onFinishInflate inflates
 * the child views and applies the mode. setProgress stores a percentage and asks for a redraw, so
 * onDraw can shrink the rounded shade and refresh the text.
 */
package com.bramero.vwechat.util.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bramero.vwechat.R;

public class ShadeLayout extends LinearLayout {
    private LinearLayout shadeView;
    private ImageView progressImage;
    private TextView progressText;
    /** 代表是否画阴影 */
    private boolean drawShade = false;
    /** 代表是否圆角 */
    private boolean roundCorners = false;
    /** 代表阴影显示模式 */
    private int shadeMode = 0;
    /** 圆角大小 */
    private float cornerRadius = 0;
    /** 阴影颜色 */
    private int shadeColor = 0x70000000;
    private Paint shadePaint;
    /** 动画 */
    AnimationDrawable progressAnimation;
    /** 初始化进度 */
    int progress = 0;
    public ShadeLayout(@NonNull Context context) {
        super(context);
    }

    public ShadeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        //onDraw无效的时候,需要添加下面的代码
        setWillNotDraw(false);
    }

    private void readAttributes(AttributeSet attrs) {
        // Numeric indices are positions in the ShadeLayout styleable array, so they must match the
        // order of that declaration.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadeLayout);
        //是否画阴影
        drawShade = a.getBoolean(3, false);
        //是否圆角
        roundCorners = a.getBoolean(1, false);
        //显示进度模式
        shadeMode = a.getInt(0, 0);
        //圆角尺寸
        cornerRadius = a.getDimensionPixelSize(4, 0);
        // Keeps the initial 0x70000000, a translucent black, when the attribute is absent.
        shadeColor = a.getColor(2, shadeColor);
        a.recycle();
        shadePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // call the super method to keep any drawing from the parent side.
        super.onDraw(canvas);
        if (drawShade) {
            // 消除锯齿
            shadePaint.setAntiAlias(true);
            // 设置样式为实线
            shadePaint.setStyle(Paint.Style.FILL);
            // 设置画笔颜色
            shadePaint.setColor(shadeColor);
            if (roundCorners) {
                // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left,
                // so only the top two corners are rounded.
                float[] outerR = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
                Path path = new Path();
                // The bottom edge rises with progress, using integer math: height 200 at progress
                // 25 gives 200 - 50 = 150, and at 100 nothing is shaded.
                path.addRoundRect(new RectF(0, 0, getWidth(),getHeight() - (getHeight() * progress / 100)
                        ), outerR, Path.Direction.CW);
                canvas.drawPath(path, shadePaint);
            } else {
                // Without rounded corners, progress is ignored and the whole view is shaded, still
                // rounded by cornerRadius on every corner.
                RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
                // 绘制圆角矩形
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, shadePaint);
            }
        }
        //有文字
        if (shadeMode == 1 || shadeMode == 3) {
            // The percent text changes only here, on the redraw that setProgress requests.
            progressText.setText(progress + "%");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.shade_image_view, this);
        progressImage = findViewById(R.id.iv_progress_shade);
        // The image's background must be an AnimationDrawable or this cast throws.
        progressAnimation = (AnimationDrawable) progressImage.getBackground();
        progressText = findViewById(R.id.tv_progress_shade);
        shadeView = findViewById(R.id.v_shade);
        //设置居中
        LayoutParams layoutParams = (LayoutParams) shadeView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        shadeView.setLayoutParams(layoutParams);
        // Mode 0 hides both, 1 shows both and animates, 2 shows only the animated image, and 3
        // shows only the text; other values keep the layout's own visibility.
        if (shadeMode == 0) {
            progressText.setVisibility(GONE);
            progressImage.setVisibility(GONE);
        } else if (shadeMode == 1) {
            progressText.setVisibility(VISIBLE);
            progressImage.setVisibility(VISIBLE);
            progressAnimation.start();
        } else if (shadeMode == 2) {
            progressText.setVisibility(GONE);
            progressImage.setVisibility(VISIBLE);
            progressAnimation.start();
        } else if (shadeMode == 3) {
            progressText.setVisibility(VISIBLE);
            progressImage.setVisibility(GONE);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

}
