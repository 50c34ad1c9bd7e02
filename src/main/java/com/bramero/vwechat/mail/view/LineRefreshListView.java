/*
 * A ListView with a pull-to-refresh header whose feedback is a LineScrollView line. A press at the
 * top of an idle list arms pulling. After 50 px of downward drag the hidden header is revealed,
 * and further drag widens the line; once the line spans the width, both listeners are told to
 * refresh. Releasing before that stops the line and hides the header, while after a refresh the
 * header stays until resetHeader is called. Pulling is only handled when an OnRefreshListener is
 * set.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bramero.vwechat.R;

/**
 * 线条下拉刷新的LIstView
 *
 */
public class LineRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private float lastY;
	private float downY;
	private boolean pulling;
	private LinearLayout headerView;
	private LineScrollView scrollView;
	private int firstVisibleItem;
	private OnRefreshListener refreshListener;
	private OnPullListener pullListener;
	private int scrollState;
	
	public LineRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public LineRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	private void initView(Context context){
		headerView=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.email_line_refresh_head, null);
		addHeaderView(headerView);
		scrollView=(LineScrollView) headerView.findViewById(R.id.scrollView);
		resetHeader();
		setOnScrollListener(this);
	}
	private void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
		if (pullListener != null) {
			pullListener.onRefresh();
		}
	}
	private boolean detached;
	public void resetHeader() {
		// A top padding of -100 px pushes the header above the list. The drag handler treats any
		// nonzero top padding as hidden.
		headerView.setPadding(0, -100, 0, 0);
		scrollView.setStop(true);
		if (pullListener != null) {
			pullListener.onReset();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		resetHeader();
		detached = true;
		super.onDetachedFromWindow();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			// Interception repeats the down and up handling, so the pull state is armed and
			// cleared even when a child view consumes the touch.
			if(firstVisibleItem == 0 && !scrollView.isComplete() && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				pulling=true;
				scrollView.setStop(false);
				lastY=downY=ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// tryStop stops only an unfinished line. A line that has already spanned keeps its
			// scrolling animation, and the header stays shown.
			if(scrollView.tryStop()){
				resetHeader();
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(refreshListener==null){
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			if(firstVisibleItem == 0 && !scrollView.isComplete() && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				pulling=true;
				scrollView.setStop(false);
				lastY=downY=ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(scrollView.isSpanned()){
				return super.onTouchEvent(ev);
			}
			if(firstVisibleItem == 0 && pulling){
				if(headerView.getPaddingTop()!=0){
					if(ev.getY()-downY<50){
						break;
					}
					headerView.setPadding(0, 0, 0, 0);
					if (pullListener != null) {
						pullListener.onPullStart();
					}
					// A stopped line is restarted, and the drag baseline is moved to this point,
					// so the 50 px threshold is not counted as expansion.
					if(scrollView.isStopped()){
						scrollView.setStop(false);
						lastY=downY=ev.getY();
						break;
					}
				}
				// Each end of the line moves by drag/1.2, so a 60 px move widens it by 100 px.
				scrollView.expandBy((ev.getY() - lastY)/1.2f);
				lastY=ev.getY();
				if(scrollView.isSpanned()){
					triggerRefresh();
					// Returns without passing this move to ListView once refresh has been
					// triggered.
					return false;
				}
			}else{
				resetHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(scrollView.tryStop()){
				resetHeader();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	public void setOnPullListener(OnPullListener pullListener) {
		this.pullListener=pullListener;
	}
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener=refreshListener;
	}
	public interface OnRefreshListener {
		public void onRefresh();
	}
	public interface OnPullListener{
		public void onReset();
		public void onPullStart();
		public void onRefresh();
	}
}
