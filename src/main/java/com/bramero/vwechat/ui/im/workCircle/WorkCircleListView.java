package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.bramero.vwechat.view.workCircleListView.PullToRefreshListView;

/**
 * The work circle's pull-to-refresh list: message 101 sent to stateHandler ends a refresh; disablePullRefresh turns
 * pulling off (a single post's page).
 */
public class WorkCircleListView extends PullToRefreshListView {

	public final Handler stateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				onRefreshComplete();
			}
		}
	};

	private boolean pullDisabled;

	public WorkCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void disablePullRefresh() {
		pullDisabled = true;
		super.onScroll(this, -1, 0, 0);
	}

	/** A pull starts only at the top row: with pulling off, no row counts as the top. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, pullDisabled ? -1 : firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
