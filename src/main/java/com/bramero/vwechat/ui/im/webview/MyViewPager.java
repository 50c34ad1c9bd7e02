package com.bramero.vwechat.ui.im.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages of pictures: while the picture shown is zoomed in, the pager leaves the touches to it (so it
 * can be moved) instead of turning the page.
 */
public class MyViewPager extends ViewPager {
    private GestureImageView[] images;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureImages(GestureImageView[] images) {
        this.images = images;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (images != null && getCurrentItem() < images.length && images[getCurrentItem()] != null
                && images[getCurrentItem()].getScale() > 1f) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
