package com.bramero.vwechat.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling row of column tabs (app store labels, app detail pages): the shades at its left and right show
 * while more tabs lie beyond that side, and a listener hears each scroll.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(int l);
	}

	private View content;
	private ImageView leftShade;
	private ImageView rightShade;
	private int screenWidth;
	private OnScrollChangedListener listener;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The tab row (content) in this view, its two shades and the column holding them; screenWidth the row's room. */
	public void setParams(Activity activity, int screenWidth, View content, ImageView leftShade, ImageView rightShade,
			View column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades(l);
		if (listener != null) {
			listener.onScrollChanged(l);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades(getScrollX());
	}

	private void updateShades(int scrollX) {
		if (content == null || leftShade == null || rightShade == null) {
			return;
		}
		int room = getWidth() > 0 ? getWidth() : screenWidth;
		leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		rightShade.setVisibility(content.getWidth() > scrollX + room ? View.VISIBLE : View.GONE);
	}
}
