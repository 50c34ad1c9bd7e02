/*
 * Draws a horizontal line for the pull header in three states. When stopped, it draws a
 * zero-length line at the centre. When running but not complete, it draws the segment between
 * leftX and rightX, which expandBy widens symmetrically. Once that segment reaches the width, the
 * line becomes complete and loops five moving segments, redrawing every frame; only setStop(true)
 * clears complete.
 */
package com.bramero.vwechat.mail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.bramero.vwechat.R;

/**
 * 线条扩散动画效果
 *
 */
public class LineScrollView extends View {
	private Paint paint;
	// 边线条间隔,滚动边线条间隔符
	private int lineSpace, width;
	private float lineStep;// 每回合滚动距离
	private boolean complete, stopped;
	private float leftX, rightX,// 左右端点
			offset = 0f;// 滚动距离
	public LineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(180, 79, 148, 205);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.line_height));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		leftX = width / 2f;
		rightX = width / 2f;
		lineSpace = (int) getResources().getDimension(R.dimen.line_space);
		lineStep = getResources().getDimension(R.dimen.line_step);
	}
	private void reset(){
		offset=0f;
		complete=false;
		leftX=width/2f;
		rightX=width/2f;
	}

	public void expandBy(float expandSpace){
		leftX -= expandSpace;
		rightX += expandSpace;
		invalidate();
	}
	public boolean isSpanned(){
		return (rightX - leftX) >= width;
	}
	public boolean isComplete(){
		return complete;
	}
	public boolean isStopped(){
		return stopped;
	}
	/**
	 * Returns true and resets the line only when it has not yet completed.
	 */
	public boolean tryStop(){
		boolean unComplete=!complete;
		if(unComplete){
			setStop(true);
		}
		return unComplete;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(stopped){ // 停止状态,仅画一条线
			offset = 0f;
			complete = false;
			leftX=width/2f;
			rightX=width/2f;
			canvas.drawLine(leftX,0,rightX,0, paint);
		}else{ // 滚动状态
			if(complete){ // 画滚动的滚动条符
				// Segments are width/5 long with lineSpace gaps, so a shift of width/5 + lineSpace
				// lands each segment where the next one started. For example, width 1000 and
				// lineSpace 10 wrap once offset passes 210.
				if(offset>width/5f+lineSpace){ // 当条符越过最右端时开始一个新周期
					offset = 0f;
				}else if(offset>=lineSpace){ // 当条符刚好越过左端点时,在左端画一段线
					// Fills the left edge that the shifted first segment has uncovered.
					canvas.drawLine(0, 0, offset-lineSpace, 0, paint);
				}
				float[] pts = new float[20];
				for (int i = 0; i < 5; i++) {
					pts[4 * i]=width*i/5f+offset+lineSpace*i;
					pts[4 * i + 1]=0;
					pts[4 * i + 2]=width*(i+1)/5f+offset+lineSpace*i;
					pts[4 * i + 3]=0;
				}
				canvas.drawLines(pts, paint);
				offset+=lineStep;
				invalidate();
			}else{ // 画骨架线
				canvas.drawLine(leftX, 0,rightX, 0, paint);
				if((rightX-leftX)>=width){ // 线条已铺满整个宽度
					complete = true;
					invalidate();
				}
			}
		}
	}
	public void setStop(boolean stopped) {
		this.stopped = stopped;
		if(stopped){
			reset();
		}
		invalidate();
	}
}
