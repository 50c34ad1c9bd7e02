/*
 * A FrameLayout that caps its measured height at a maxHeight read from the first
 * MaxHeightFrameLayout styleable attribute. A value of 0 or an absent attribute means no cap.
 */
package com.bramero.vwechat.screenpopup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bramero.vwechat.R;

public class MaxHeightFrameLayout extends FrameLayout {
    private final int maxHeight;

    public MaxHeightFrameLayout(Context context) {
        this(context, null);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray sa = getContext().obtainStyledAttributes(attrs, R.styleable.MaxHeightFrameLayout);
        // Reads index 0 of R.styleable.MaxHeightFrameLayout in pixels, defaulting to 0, which
        // onMeasure treats as unlimited.
        this.maxHeight = sa.getDimensionPixelSize(0, 0);
        sa.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's mode is kept and only the size is clamped. For example, AT_MOST 800px with
        // maxHeight 500 becomes AT_MOST 500, and EXACTLY 300 stays EXACTLY 300.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (maxHeight > 0) {
            height = Math.min(height, maxHeight);
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }
}
