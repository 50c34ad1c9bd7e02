package com.bramero.vwechat.ui.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the list screens (meetings, tasks): the work circle's list, where
 * onRefreshComplete ends a refresh (with the text of the last update).
 */
public class PullToRefreshListView extends com.bramero.vwechat.view.workCircleListView.PullToRefreshListView {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshComplete(String lastUpdated) {
        setLastUpdated(lastUpdated);
    }

    public void onRefreshComplete() {
        resetHeader();
    }
}
