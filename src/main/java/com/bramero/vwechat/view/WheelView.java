/*
 * A scrolling picker that puts offset blank rows above and below its list, so every item can reach
 * the middle row. setItems builds one fixed-height TextView per item plus the padding rows and
 * selects the first. Scrolling keeps selectedIndex on the row nearest the scroll position. A tap
 * or a release makes the view glide to that row.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：offset 行空白在上下两端，中间一行的条目为选中项；点一个条目或松手后停在最近的条目上。
 */
public class WheelView extends ScrollView {

    private final LinearLayout itemsView;
    private final List<String> items = new ArrayList<>();
    private final int itemHeight;
    private int offset = 1;
    private int selectedIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Each row is 40dp, turned into pixels with the screen density.
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        addView(itemsView);
    }

    /**
     * Only read by setItems and onMeasure, so it has to be set before setItems builds the padding
     * rows.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        itemsView.removeAllViews();
        // Runs from -offset to size+offset-1. With offset 1 and 3 items that gives 5 rows, and the
        // first and last are blank and get no click listener.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
            if (i >= 0 && i < items.size()) {
                final int index = i;
                itemView.setText(items.get(i));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSeletion(index);
                    }
                });
            }
            itemsView.addView(itemView);
        }
        setSeletion(0);
    }

    public void setSeletion(int index) {
        selectedIndex = index;
        // Item index sits offset rows below the top, so a scroll of index * itemHeight brings it
        // to the middle row.
        smoothScrollTo(0, index * itemHeight);
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to 2*offset+1 rows, e.g. 3 rows of 40dp for offset 1, whatever the
        // parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds the scroll position to the nearest row and clamps it to the items. With 40px
        // rows, t=70 gives 1.75, which rounds to 2. With no items it stays 0.
        selectedIndex = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / itemHeight)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Posted so the snap runs after the scroll view has finished handling the release.
            post(new Runnable() {
                @Override
                public void run() {
                    setSeletion(selectedIndex);
                }
            });
        }
        return handled;
    }
}
