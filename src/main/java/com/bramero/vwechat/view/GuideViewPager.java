package com.bramero.vwechat.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GuideViewPager extends ViewPager {


	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View.OnClickListener clickListener;
	public void setClickListener(View.OnClickListener clickListener){
		this.clickListener=clickListener;
	}
	float downX=-1f;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only when the current item equals the child count, a swipe ending more than 100px left
		// of its start calls the click listener instead of paging. setClickListener must be called
		// first.
		if(getCurrentItem()==getChildCount()){
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					downX=event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					// If the down event went elsewhere, the first move serves as the start.
					if(downX==-1f)downX=event.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(downX>-1f && event.getX()-downX<-100f){
						clickListener.onClick(this);
						return false;
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
