/*
 * After the list draws its rows, draws a copy of the current section's header over the top. The
 * section is the nearest pinned item at or above the first visible position, and the header view
 * is made fresh from the adapter on each draw. When the next header scrolls near, the copy shifts
 * up by the overlap, and a thin translucent strip under it serves as its shadow unless switched
 * off.
 */
package com.bramero.vwechat.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section headers (item view types the adapter marks as pinned) stay at the top while
 * their section scrolls under them.
 */
public class PinnedSectionListView extends ListView {

    /** Tells which item view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private boolean shadowVisible = true;
    private final Paint shadowPaint = new Paint();

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(Color.argb(40, 0, 0, 0));
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        // Only adapters implementing PinnedSectionListAdapter get a pinned header; any other
        // adapter draws as a plain list.
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible position until an item's view type is pinned. For
        // example, with the first visible item at 7 and headers at 0 and 5, it finds 5.
        while (section >= 0 && (section >= adapter.getCount()
                || !pinned.isItemViewTypePinned(adapter.getItemViewType(section)))) {
            section--;
        }
        // Nothing is drawn when no header lies at or above the first visible row, or while that
        // row is the header itself fully in view.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        // Passing null as the recycled view asks the adapter for a new header on each draw rather
        // than reusing a row on screen.
        View header = adapter.getView(section, null, this);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, getWidth(), header.getMeasuredHeight());
        // The next header pushes the pinned one up as it arrives.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && pinned.isItemViewTypePinned(adapter.getItemViewType(position))) {
                // For example, a header 40 px tall with the next header's top at 25 gives an
                // offset of -15, moving the copy up 15 px. When the next header is 40 px or more
                // down, the offset stays 0.
                offset = Math.min(0, getChildAt(i).getTop() - header.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        header.draw(canvas);
        if (shadowVisible) {
            // A 4 px strip below the header, in black at alpha 40.
            canvas.drawRect(0, header.getMeasuredHeight(), getWidth(), header.getMeasuredHeight() + 4, shadowPaint);
        }
        canvas.restore();
    }
}
