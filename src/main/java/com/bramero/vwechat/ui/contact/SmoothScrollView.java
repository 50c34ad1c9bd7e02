/*
 * ScrollView that takes over a touch gesture once the finger has moved vertically past the system
 * touch slop from where it went down, so that a child does not keep the drag.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public  class SmoothScrollView extends ScrollView {
    private final int touchSlop;
    private int touchDownY;

    public SmoothScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmoothScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen Y is stored so the measured distance is not affected by the content
                // scrolling.
                touchDownY = (int) ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int moveY = (int) ev.getRawY();
                // Example: with a slop of 16, a down at 500 and a move to 520, the gap is 20 > 16,
                // so the drag is intercepted; otherwise the ScrollView's own rule decides.
                if (Math.abs(moveY - touchDownY) > touchSlop) {
                    return true; 
                }
            }
        }

       return super.onInterceptTouchEvent(ev);
    }

}
