/*
 * ViewPager whose parent-level touch stealing can be turned off. After each layout it reads its
 * own layout params and background, turns a wrap_content dimension into the background's intrinsic
 * size, and writes the params back. The background is then made transparent, and the wrap_content
 * dimension has become a number, so later layouts keep the size found the first time.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose touch interception can be switched off. On every layout it also sizes its
 * wrap_content dimensions from the background drawable's size.
 */
public class MyViewPager extends ViewPager {

    /**
     * Defaults to normal ViewPager behaviour until setTouchIntercept(false) is called.
     */
    private boolean touchInterceptEnabled = true;

    public MyViewPager(Context context) {
        super(context);
        pager = this;
    }
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = this;
    }

    /**
     * These equal ViewGroup.LayoutParams.WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    protected final int wrapContent = 0-2;
    protected final int matchParent = 0-1;

    /**
     * With no background, a wrap_content dimension keeps this -1 and so becomes match_parent.
     */
    protected int computedWidth = matchParent;
    protected int computedHeight = matchParent;

    protected int paramHeight = matchParent;
    protected int paramWidth = matchParent;

    /**
     * Both constructors set this to the view itself.
     */
    protected ViewPager pager;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets children keep every gesture, so swipes reach them instead of
        // paging.
        if (touchInterceptEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Read before the background is replaced, so a first layout with a 40-pixel-high drawable
        // and wrap_content height gives a height of 40.
        paramHeight = pager.getLayoutParams().height;
        paramWidth = pager.getLayoutParams().width;
        Drawable bkgDrawable = pager.getBackground();
        if (null != bkgDrawable) {
            int height = bkgDrawable.getIntrinsicHeight();
            int width = bkgDrawable.getIntrinsicWidth();
            if (paramHeight == wrapContent) {
                computedHeight = height;
            } else if (paramHeight == matchParent) {
                computedHeight = paramHeight;
            }
            if (paramWidth == wrapContent) {
                computedWidth = width;
            } else if (paramWidth == matchParent) {
                computedWidth = paramWidth;
            }
        }
        // Clearing the background after measuring it means the drawable is shown only as a size
        // source.
        pager.setBackgroundColor(this.getResources().
                getColor(android.R.color.transparent));
        // Only a wrap_content dimension takes the computed size; the existing params keep their
        // other values for any parent type.
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.width = paramWidth == wrapContent ? computedWidth : paramWidth;
        params.height = paramHeight == wrapContent ? computedHeight : paramHeight;
        // Setting the params requests another layout with the numeric size.
        pager.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        touchInterceptEnabled = touchIntercept;
    }
}
