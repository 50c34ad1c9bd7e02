package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.bramero.vwechat.R;

/**
 * A list whose rows show their delete button (R.id.btnDelete) when swiped to the left; a swipe to
 * the right, or a swipe on another row, hides it again.
 */
public class ScrollListviewDelete extends ListView {
	private final int touchSlop;
	private float downX;
	private float downY;
	private View shownButton;

	public ScrollListviewDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (shownButton != null) {
					shownButton.setVisibility(View.GONE);
					shownButton = null;
				}
				View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
				if (dx < 0 && row != null && row.findViewById(R.id.btnDelete) != null) {
					shownButton = row.findViewById(R.id.btnDelete);
					shownButton.setVisibility(View.VISIBLE);
				}
				// A swipe is no tap: the row's click is not delivered.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.onTouchEvent(ev);
	}
}
