/*
 * Clips its drawing to a rounded rectangle the size of the view before ImageView draws, so the
 * picture loses its corners. A radius of zero or less draws as a plain ImageView.
 */
package com.bramero.vwechat.util.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * A picture with rounded corners (the work bench's banners).
 */
public class RoundedImageView extends ImageView {

	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	/**
	 * Invalidates so the new radius shows on the next draw.
	 */
	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			bounds.set(0, 0, getWidth(), getHeight());
			clip.reset();
			clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
