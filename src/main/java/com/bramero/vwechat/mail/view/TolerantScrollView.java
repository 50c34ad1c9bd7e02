/*
 * A ScrollView that watches every touch for two extra gestures. A swipe from near the left edge
 * across more than half the screen goes to the touch listener, and three quick taps within 550 ms
 * go to the click listener. onInterceptTouchEvent feeds each event to onTouchEvent first, then
 * runs its own copy of the tap logic with separate counters, and either side firing resets both
 * sets. Interception happens only on release, after a mostly vertical drag.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;

public class TolerantScrollView extends ScrollView {

	private int lastX, lastY;
	private int downX;
	private int touchSlop;
	private int halfScreenWidth;
	private long downTime;
	private long tapWindowStart;
	private int touchClickCount;
	private OnTouchListener touchListener;
	private long touchWindowStart;
	private OnClickListener clickListener;
	private int clickCount;
	private int totalMoveY;
	private int totalMoveX;

	public TolerantScrollView(Context context) {
		super(context);
		initMetrics();
	}

	public TolerantScrollView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initMetrics();
	}

	public TolerantScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		initMetrics();
	}

	private void initMetrics() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		//noinspection deprecation
		halfScreenWidth = windowManager.getDefaultDisplay().getWidth() / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs onTouchEvent's checks on every event this view sees while deciding whether to
		// intercept.
		onTouchEvent(ev);
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				totalMoveX = totalMoveY = 0;
				lastX = (int)ev.getX();
				lastY = (int)ev.getY();
				downX = lastX;
				// A new down more than 550 ms after the window opened resets all counters before
				// opening a fresh window.
				if (tapWindowStart != 0 && System.currentTimeMillis() - tapWindowStart > 550) {
					touchWindowStart = 0;
					touchClickCount = 0;
					clickCount = 0;
					tapWindowStart = 0;
				}
				downTime = System.currentTimeMillis();
				if (tapWindowStart == 0) {
					tapWindowStart = System.currentTimeMillis();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int dX = Math.abs((int)(lastX - ev.getX()));
				lastX = (int)ev.getX();
				totalMoveX += dX;
				int dY = Math.abs((int)(lastY - ev.getY()));
				lastY = (int)ev.getY();
				totalMoveY += dY;
				// Moves are only summed, never intercepted, so children keep receiving them.
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Edge swipe: the touch goes down within 100 px of the left edge and is released
				// more than half the screen width further right; on a 1080 px display that means
				// starting below 100 and moving over 540.
				if (downX < 100 && ev.getX() - downX > halfScreenWidth) {
					if (touchListener != null) {
						touchListener.onTouch(this,ev);
						// Returns before the tap counting below, so a swipe never counts as a tap.
						downX = (int)ev.getX();
						return false;
					}
				}
				long dTime = System.currentTimeMillis() - downTime;
				// A tap is a release under 70 ms after down and less than 130 px to the right of
				// it; the offset is signed, so any leftward release passes. Down at 200 and up at
				// 250 after 40 ms counts as a tap.
				if (ev.getX() - downX < 130 && dTime < 70) {
					clickCount++;
				}
				if (System.currentTimeMillis() - tapWindowStart > 550) {
					touchWindowStart = 0;
					touchClickCount = 0;
					clickCount = 0;
					tapWindowStart = 0;
				}
				if (clickCount >= 3 && clickListener != null) {
					touchClickCount = 0;
					touchWindowStart = 0;
					tapWindowStart = 0;
					clickCount = 0;
					clickListener.onClick(this);
				}

				// Intercepts only a mostly vertical drag: with a slop of 24, moving 60 px down and
				// 10 across returns true, while 60 down and 30 across does not.
				if (totalMoveY > touchSlop && totalMoveX < touchSlop) {
					return true;
				}
				totalMoveX = totalMoveY = 0;
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int)event.getX();
				if (touchWindowStart != 0 && System.currentTimeMillis() - touchWindowStart > 550) {
					touchWindowStart = 0;
					touchClickCount = 0;
					clickCount = 0;
					tapWindowStart = 0;
				}
				downTime = System.currentTimeMillis();
				if (touchWindowStart == 0) {
					touchWindowStart = System.currentTimeMillis();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (downX < 100 && event.getX() - downX > halfScreenWidth) {
					if (touchListener != null) {
						touchListener.onTouch(this,event);
						// Moving downX to the release point makes the same check in
						// onInterceptTouchEvent fail, since that check runs right after this call,
						// so one swipe fires the listener once.
						downX = (int)event.getX();
						return false;
					}
				}
				long dTime = System.currentTimeMillis() - downTime;
				// Uses the same tap rule as onInterceptTouchEvent, but counts in touchClickCount.
				if (event.getX() - downX < 130 && dTime < 70) {
					touchClickCount++;
				}
				if (System.currentTimeMillis() - touchWindowStart > 550) {
					touchWindowStart = 0;
					touchClickCount = 0;
					clickCount = 0;
					tapWindowStart = 0;
				}
				if (touchClickCount >= 3 && clickListener != null) {
					touchClickCount = 0;
					touchWindowStart = 0;
					tapWindowStart = 0;
					clickCount = 0;
					clickListener.onClick(this);
				}
				break;
		}
		// The superclass still handles every event, so normal scrolling is unchanged.
		return super.onTouchEvent(event);
	}

	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	public void setTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
	}
}
