/*
 * Shows a dialog with an endlessly spinning image and an optional message; the rotation is
 * attached when the dialog is shown and cleared when it is dismissed.
 */
package com.bramero.vwechat.ui.strangediscern.view.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;

/**
 * 旋转加载框
 */
public class RotateLoadDialog extends Dialog {

	/**
	 * Static, so one animation object is shared by every instance and set up again by each
	 * initViews. It turns around the image's centre (0.5, 0.5 relative to itself) from 0 to 359
	 * degrees, so the last frame does not repeat the first when it loops.
	 */
	private static final RotateAnimation rotateAnimation = new RotateAnimation(
			0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	
	private ImageView loadingImage;
	
	private TextView messageText;
	
	private String message;

    public RotateLoadDialog(Context context) {
        super(context, R.style.RotateDialog);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_rotate_layout);
		// Taps outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		initViews();
		updateMessage();
	}
	
	private void initViews() {
		loadingImage = (ImageView) findViewById(R.id.rotate_img);
		messageText = (TextView) findViewById(R.id.rotate_txt);
		LinearInterpolator liniLnterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(liniLnterpolator);
		// One full turn every 1500 ms at constant speed from the linear interpolator, repeating
		// until cleared.
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setStartOffset(5);
		loadingImage.setAnimation(rotateAnimation);
	}
	
	private void updateMessage() {
		// With no message the text from the layout stays as it is.
		if (null != message) {
			messageText.setText(message);
		}
	}
	
	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so loadingImage is assigned before the
		// next line uses it.
		super.show();
		loadingImage.setAnimation(rotateAnimation);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing stops the infinite repeat; the next show attaches it again.
		loadingImage.clearAnimation();
	}
	
}
