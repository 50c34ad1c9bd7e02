/*
 * Plays a short exit animation from a snapshot bitmap, then finishes the hosting Activity.
 * setBitmap cuts the snapshot into a top half and the remainder and starts drawing. Each onDraw
 * fades the top half upward, slides the bottom part downward, advances progress by elapsed time
 * and invalidates itself until progress reaches 1. The view's Context must be an Activity, because
 * onDraw casts it on exit.
 */
package com.bramero.vwechat.mail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.bramero.vwechat.R;

public class CustomExitView extends View{
	private int screenWidth;
	private Bitmap[] bitmaps;
	private long lastDrawTime = 0;
	private long lastFrameTime = 0;
	private float progress = 0f;
	private int offset;
	private Paint paint;
	
	public CustomExitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		offset = (int) getResources().getDimension(R.dimen.padding_49);
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	public Bitmap[] getBitmaps() {
		return bitmaps;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no bitmaps set, nothing is drawn. Once progress has reached 1, the last frame has
		// already been drawn, and the Activity is finished.
		if (bitmaps == null || progress >= 1) {
			Activity activity = (Activity) getContext();
			if (activity != null) {
				if (progress >= 1) {
					activity.finish();
				}
			}
			return;
		}
		canvas.save();
		canvas.translate(0, -offset * progress);
		paint.setAlpha((int) (255 * (1 - progress)));
		canvas.drawBitmap(bitmaps[0], 0, 0, paint);
		long currentTime = System.currentTimeMillis();
		lastDrawTime = currentTime;
		if (lastFrameTime == 0) {
			lastFrameTime = currentTime;
		}
		// Progress grows by the elapsed milliseconds divided by 260, so the animation lasts about
		// 260 ms; a 16 ms frame adds about 0.06. The first frame adds 0, because lastFrameTime is
		// seeded with the current time just above.
		progress += (currentTime - lastFrameTime) * 1f / 260;
		lastFrameTime = currentTime;
		if (progress > 1) {
			progress = 1;
		}
		canvas.restore();
		canvas.translate(0, offset + bitmaps[1].getHeight() * progress);
		canvas.drawBitmap(bitmaps[1], 0, 0, null);
		invalidate();
	}
	/**
	 * 设置区域
	 */
	public void setBitmap(Bitmap bitmap) {
		// Splits at half the height, e.g. 1001 rows give a 500-row top and a 501-row bottom. Both
		// crops need the snapshot to be at least screenWidth wide.
		offset = bitmap.getHeight() / 2;
		bitmaps = new Bitmap[2];
		bitmaps[0] = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, offset);
		bitmaps[1] = Bitmap.createBitmap(bitmap, 0, offset, screenWidth, bitmap.getHeight()- offset);
		invalidate();
	}
}
