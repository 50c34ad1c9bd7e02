package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout around a page holding a ViewPager (the work bench's banners): a mostly sideways drag is
 * left to the pager instead of starting a refresh.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float startX;
	private float startY;
	private boolean sideways;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			sideways = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (sideways) {
				return false;
			}
			float dx = Math.abs(ev.getX() - startX);
			float dy = Math.abs(ev.getY() - startY);
			if (dx > touchSlop && dx > dy) {
				sideways = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			sideways = false;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
