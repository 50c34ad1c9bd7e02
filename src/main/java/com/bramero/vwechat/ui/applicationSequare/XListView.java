/*
 * Extends ListView with two triggers. A downward drag that starts with the first row showing
 * triggers refresh. Reaching or tapping the footer triggers load more. onTouchEvent records where
 * a press began and tests the drag on release. The scroll listener and the footer's click both go
 * through loadMore. The refreshing and loading flags stop repeat calls, and they stay set until
 * the owner calls stopRefresh or stopLoadMore, so the owner must call those when its work
 * finishes.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks its listener to refresh when pulled down at the top, and to load more when
 * scrolled to its footer (or the footer is tapped) while loading more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The "load more" row at the end of the list. */
	public static class Footer extends LinearLayout {
		public final TextView contentView;

		Footer(Context context) {
			super(context);
			contentView = new TextView(context);
			contentView.setText("加载更多");
			contentView.setPadding(0, 24, 0, 24);
			contentView.setGravity(android.view.Gravity.CENTER);
			addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		public void show() {
			contentView.setVisibility(View.VISIBLE);
		}

		public void hide() {
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * The smallest downward drag, in raw pixels from getY, between press and release that counts
	 * as a pull to refresh.
	 */
	private static final int PULL_DISTANCE = 120;

	public final Footer footerView;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 marks that no press has been recorded yet.
	 */
	private float downY = -1;
	private String refreshTime;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = new Footer(context);
		// The footer is added in the constructor, before any adapter is set, which older Android
		// versions require for footer views.
		addFooterView(footerView);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Disabling hides only the text; the row stays, and loadMore checks pullLoadEnable, so a tap
	 * then does nothing.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerView.show();
		} else {
			footerView.hide();
		}
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loading = false;
	}

	/** When the list was last refreshed (shown to the user as they pull). */
	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Refresh fires only when the first row is visible, the finger moved down more
				// than PULL_DISTANCE and no refresh is still pending.
				if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE
						&& !refreshing && listener != null) {
					refreshing = true;
					listener.onRefresh();
				}
				downY = -1;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires once the footer row has come into view and
		// scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		// The loading flag blocks further calls until the listener calls stopLoadMore.
		if (pullLoadEnable && footerView.isEnabled() && !loading && listener != null) {
			loading = true;
			listener.onLoadMore();
		}
	}
}
