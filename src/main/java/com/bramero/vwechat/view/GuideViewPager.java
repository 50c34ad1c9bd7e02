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
		// Only when the current item is the last page, a swipe ending more than 100px left
		// of its start calls the click listener, when one is set, instead of paging.
		if(getAdapter()!=null && getCurrentItem()==getAdapter().getCount()-1){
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
					if(clickListener!=null && downX>-1f && event.getX()-downX<-100f){
						clickListener.onClick(this);
						return false;
					}
					break;
			}
		}
		return super.onTouchEvent(event);
	}
}
