/*
 * An emoji-capable text view that replaces its measured height with an estimate: the number of
 * wrapped rows times the line height. The row count is based on the screen width, not on the width
 * the view was given.
 */
package com.bramero.vwechat.ui.im.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.rennodor.utils.DensityUtils;

@SuppressLint("FloatMath")
public class MyTextView extends EmojiconTextView {

	Context context;

	public MyTextView(Context context) {
		super(context);
		this.context = context;
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is recomputed only once a layout exists. The width is kept, and three pixels
		// are added to the row-based height plus the top and bottom compound padding.
		if (this.getLayout() != null) {
			int height = (int) Math.ceil(measureTextHeight(getText().toString())) + this.getCompoundPaddingTop()
					+ this.getCompoundPaddingBottom();
			this.setMeasuredDimension(getMeasuredWidth(), height + 3);
		}
	}

	private float measureTextHeight(String scrGoodsName) {
		// Newlines and tabs are removed, so the row count comes from total text width alone, and
		// the casts require an Activity context and a LinearLayout parent. Example: a 1080px
		// screen, 70dp = 210px and 0 padding leave 870px, so text 2000px wide gives ceil(2.30) = 3
		// rows.
		String rowString = scrGoodsName.replaceAll("\n", "").replaceAll("\t",
				"");
		float mScreenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		float mPaddingLeft = ((LinearLayout) getParent()).getPaddingLeft();
		float mTextWidth = mScreenWidth - DensityUtils.dp2px(context, 70.0F)
				- mPaddingLeft;
		float mRowCount = (int) Math.ceil(getPaint().measureText(rowString)
				/ mTextWidth);
		return mRowCount * (getPaint().getFontMetrics().descent - getPaint()
				.getFontMetrics().ascent);
	}

}
