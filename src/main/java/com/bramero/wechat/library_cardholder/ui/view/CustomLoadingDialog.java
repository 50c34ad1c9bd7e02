/*
 * A dialog that shows a looping frame animation and a description line from the dialog_loading
 * layout. Each constructor reaches initView, which finds the views, writes txt_descStr into the
 * text view and starts the animation from the welcomeLoading image's background. The
 * three-argument form adds custom text and blocks closing by outside touches, while the forms that
 * take a tag also hide the image and stop the animation, leaving a text-only dialog.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.wechat.library_cardholder.R;

public class CustomLoadingDialog extends Dialog implements DialogInterface {

	TextView txt_desc;
	/**
	 * Read only inside initView, so a value set afterwards does not appear until initView runs
	 * again.
	 */
	String txt_descStr = "";

	private ImageView wLoading;
	AnimationDrawable ad;
	Context context;

	public CustomLoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
		initView();
	}

	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		wLoading = (ImageView)this.findViewById(R.id.welcomeLoading);
		// The image background must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		ad=(AnimationDrawable)wLoading.getBackground();
		ad.start();
	}

	public void setText(String txt){
		// Changes only the visible text; txt_descStr keeps its earlier value.
		txt_desc.setText(txt);
	}

	public CustomLoadingDialog(Context context, int theme, String txt_descStr) {
		this(context, theme);
		// this() has already run initView with the empty default, so the text is stored here and
		// initView runs again below to show it.
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		initView();
	}

	public CustomLoadingDialog(Context context, int theme, String txt_descStr,
                               String tag) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
		initView();
		wLoading.setVisibility(View.GONE);
		if (ad != null) {
			ad.stop();
		}
	}

	public CustomLoadingDialog(Context context, int theme, String txt_descStr,
                               String tag, boolean isCancelable) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.dialog_loading);
		initView();
		wLoading.setVisibility(View.GONE);
		// This variant leaves touch-outside behaviour at the dialog default and sets only whether
		// the dialog can be cancelled.
		setCancelable(isCancelable);
		if (ad != null) {
			ad.stop();
		}
	}
}
