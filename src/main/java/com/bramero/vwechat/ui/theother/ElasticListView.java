/*
 * ListView that lets the user drag the list past its first or last row and then animates it back.
 * dispatchTouchEvent compares each move with the last ACTION_DOWN position, and at the matching
 * edge passes the event to handleOverScroll. That method feeds the event to the gesture detector:
 * onScroll shifts the content by half the drag distance, and when it reports the gesture handled,
 * a 300 ms translate animation plays and the scroll is reset to 0. isGestureHandled carries the
 * state between onScroll and handleOverScroll across events.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * 重写listview 实现拉伸
 */
public class ElasticListView extends ListView {

    private final Context context;
    private final View selfView;
    private int startY;
    private int offsetY;
    private boolean isGestureHandled = false;
    /**
     * Only onScroll does any work; every other callback returns false or does nothing.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With no start or current event there is no drag distance to measure, so the event is
            // left unhandled.
            if (e1 == null || e2 == null) {
                return false;
            }
            boolean isScrollingDown = e2.getY() - e1.getY() < 0;

            // Any drag that reaches the detector hides the soft keyboard if an input method is
            // active.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        selfView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // 第一个摇动的view
            int firstVisibleItem = getFirstVisiblePosition();
            // 最后一个摇动的view
            int lastVisibleItem = getLastVisiblePosition();
            // list显示的总个数
            int itemCount = getCount();

            // Once the list is at neither edge during a handled gesture, the offset is reset to 0
            // and the event is released to normal scrolling.
            if (isGestureHandled && (firstVisibleItem != 0) && (lastVisibleItem != itemCount - 1)) {
                scrollTo(0, 0);
                return false;
            }
            // getChildAt takes a child index, not an adapter position; the two match only when the
            // first visible position is 0, which is the case the top-edge check needs.
            View firstView = getChildAt(firstVisibleItem);
            getChildAt(lastVisibleItem);

            // startY is taken from the gesture's first event only when no stretch is active, so
            // the offset is always measured from where the drag began.
            if (!isGestureHandled) {
                startY = (int) e1.getRawY();
            }
            // The top stretch starts only when the first row sits flush at the top and distanceY
            // is negative (the finger moved down since the last event), and continues while a
            // stretch is active. For example, startY 500 and a current raw Y of 620 give offsetY
            // -120 and scrollBy(0, -60).
            if (!isScrollingDown && firstView != null
                    && (isGestureHandled || (firstVisibleItem == 0 && firstView.getTop() == 0 && distanceY < 0))) {
                offsetY = (int) (startY - e2.getRawY());
                scrollBy(0, offsetY / 2);
                return true;
            } else if (isScrollingDown && (isGestureHandled || (lastVisibleItem == itemCount - 1 && distanceY > 0))) {
                offsetY = (int) (startY - e2.getRawY());
                scrollBy(0, -(offsetY / 2));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    });
    /**
     * isScrollingDown is true when the finger is above its ACTION_DOWN position. lastTouchY holds
     * that ACTION_DOWN Y and stays 0 until the first down event.
     */
    private boolean isScrollingDown = false;
    private float lastTouchY;

    public ElasticListView(Context context) {
        super(context);
        this.context = context;
        this.selfView = this;
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.selfView = this;
    }

    public ElasticListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.selfView = this;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastTouchY is updated only on ACTION_DOWN, so direction is judged against the
                // start of the touch, not the previous move.
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isScrollingDown = ev.getY() - lastTouchY < 0;
                break;
        }
        if (0 == lastTouchY) {//并未ACTION_DOWN就直接move的情况
            gestureDetector.onTouchEvent(ev);
            lastTouchY = ev.getY();
        } else {

            if (!isScrollingDown) {//滚动条处于正在向上滚动状态

                if (this.getFirstVisiblePosition() == 0) {//第一个item的時候才进行处理
                    handleOverScroll(ev, -1);
                }
            }

            if (isScrollingDown) {//滚动条处于正在向下滚动状态
                if (this.getLastVisiblePosition() == (this.getCount() - 1)) {//最后一个item的時候才进行处理
                    handleOverScroll(ev, +1);
                }
            }
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working
        // alongside the stretch.
        return super.dispatchTouchEvent(ev);
    }

    private void handleOverScroll(MotionEvent event, int direction) {
        int action = event.getAction();

        // An up or cancel event clears the flag; the detector's result for this same event then
        // sets it again.
        if ((action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)
                && isGestureHandled) {
            isGestureHandled = false;
        }
        isGestureHandled = gestureDetector.onTouchEvent(event);
        if (isGestureHandled) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            // The animation starts from the visible rect's top times direction (-1 at the top
            // edge, +1 at the bottom) and ends at 0. For example, a rect top of 60 at the bottom
            // animates from 60 to 0 over 300 ms, while scrollTo(0, 0) removes the actual offset at
            // once.
            TranslateAnimation ta = new TranslateAnimation(0, 0, rect.top * direction, 0);
            ta.setDuration(300L);
            startAnimation(ta);
            scrollTo(0, 0);
        }
    }
}
