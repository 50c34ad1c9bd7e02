/*
 * Dialog that, each time its window focus changes, copies the message field into messageText and
 * starts a frame animation built from the spinner_small drawable on the spinner image.
 */
package com.bramero.vwechat.ui.address.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class MyLoadingDialog extends Dialog {

	private ImageView spinner;
	private TextView messageText;
	String message;
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		messageText.setText(message);
		spinner.setBackgroundResource(R.drawable.spinner_small);
		// Get the background, which has been compiled to an AnimationDrawable object.
		AnimationDrawable frameAnimation =
		    (AnimationDrawable) spinner.getBackground();
		frameAnimation.start();
		super.onWindowFocusChanged(hasFocus);
		
	}
	
	/**
	 * Protected, so only subclasses or classes in this package can create the dialog.
	 */
	protected MyLoadingDialog(Context context) {
		super(context);
	}


}
