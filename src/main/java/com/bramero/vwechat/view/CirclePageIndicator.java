/*
 * Draws one dot per page of the attached pager's adapter, centred in the view, and fills the dot
 * for currentPage. setViewPager registers the view as a page listener so that selections move the
 * fill. Every page event is also passed on to the listener set with setOnPageChangeListener.
 * Nothing here watches the adapter, so after its count changes the caller must call
 * notifyDataSetChanged to redraw.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager: one per page, the current one filled. A pager that loops pages
 * (banners) sets the current dot itself with setCurrentItem.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Equals 3 dp in pixels. At density 2 the radius is 6 px, and dots sit three radii (18 px)
        // apart.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        // Transparent by default, so unselected dots show only their outline until setPageColor.
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffdddddd);
        fillPaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        currentPage = item;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    private int count() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float gap = radius * 3;
        // Centres the row of dots. With a width of 200 px, 4 dots and a gap of 18, x = (200 - 54)
        // / 2 = 73, giving centres at 73, 91, 109 and 127.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, pagePaint);
            // The page colour is drawn first and the outline over it at the same spot, so the
            // stroke stays visible.
            canvas.drawCircle(x + i * gap, y, radius, strokePaint);
        }
        if (count > 0) {
            // The modulo keeps a looping pager's large positions on a dot: position 7 with 4 pages
            // fills dot 3.
            canvas.drawCircle(x + (currentPage % count) * gap, y, radius, fillPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
