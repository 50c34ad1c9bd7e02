/*
 * A WebView that keeps mostly horizontal drags for itself and lets its parent take mostly vertical
 * ones. On touch down it forbids parent interception, and on each move it compares horizontal and
 * vertical distance from the down point. Every event still reaches the superclass.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class ScrollWebView extends WebView {

	private float downX;
	private float downY;
	private float deltaX;
	private float deltaY;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cur_x, cur_y;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("Down");
				downX = event.getX();
				downY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				cur_x = event.getX();
				cur_y = event.getY();
				deltaX = Math.abs(cur_x - downX);
				deltaY = Math.abs(cur_y - downY);
				System.out.println("Move," + deltaX + "," + deltaY);
				// Distances are measured from the down point, not from the last move: 40 px across
				// and 10 down keeps the touch, and a tie goes to the parent.
				if (deltaX > deltaY) {
					getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("Up");
				break;
			case MotionEvent.ACTION_CANCEL:
				System.out.println("Cancel");
				break;
			default:
				System.out.println("Action=" + event.getAction());
				break;
		}
		return super.onTouchEvent(event);
	}
}
