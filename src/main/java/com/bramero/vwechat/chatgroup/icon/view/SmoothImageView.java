package com.bramero.vwechat.chatgroup.icon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The big picture of a group's avatar.
 */
public class SmoothImageView extends ImageView {

	public SmoothImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
