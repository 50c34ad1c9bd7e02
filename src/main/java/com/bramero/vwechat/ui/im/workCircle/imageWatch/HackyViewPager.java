/*
 * A ViewPager that swallows the IllegalArgumentException and ArrayIndexOutOfBoundsException its
 * base touch interception can throw, logging each instead of crashing.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Stays false when the base call throws, so that event is left to the child views.
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			Log.e("HackyViewPager", "hacky viewpager error1");

		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("HackyViewPager", "hacky viewpager error2");
		}
		return flag;
	}
}
