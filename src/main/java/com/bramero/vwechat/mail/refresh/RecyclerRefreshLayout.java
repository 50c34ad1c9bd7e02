package com.bramero.vwechat.mail.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the mail lists. A pull hands onRefresh to the listener and lets the
 * spinner go; the host screen shows the refresh state it is told of (OnRefreshEvent).
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public enum RefreshStyle {
        NORMAL, PINNED, FLOAT
    }

    public interface IDragDistanceConverter {
        float convert(float scrollDistance, float refreshDistance);
    }

    public RecyclerRefreshLayout(Context context) {
        super(context);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(false);
                listener.onRefresh();
            }
        });
    }

    /** The spinner is drawn the one way SwipeRefreshLayout draws it, whatever the style. */
    public void setRefreshStyle(RefreshStyle refreshStyle) {
    }

    /** SwipeRefreshLayout applies its own resistance to the pull. */
    public void setDragDistanceConverter(IDragDistanceConverter converter) {
    }
}
