/*
 * Shows a modal loading dialog built from one layout: a description text and an image whose
 * background frame animation runs while it is visible. Every constructor goes through the
 * two-argument one, which inflates the layout and starts the animation. The longer constructors
 * then store their text, inflate the layout again and rerun initView so that text appears. The
 * four- and five-argument forms also hide the image and stop its animation.
 */
package com.rennodor.library.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.library.R;

public class LoadingDialog extends Dialog implements DialogInterface {

	String txt_descStr = "";
	TextView txt_desc;


	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.activity_wait_dialog);
		initView();
	}

	/**
	 * Binds the views from the current content view, so it must follow setContentView; it also
	 * starts the animation, so each call after a re-inflate starts it on the new image.
	 */
	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);

		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
		ad = (AnimationDrawable) wLoading.getBackground();
		ad.start();
	}

	AnimationDrawable ad;

	/**
	 * this(context, theme) runs initView while txt_descStr still holds its field initializer, so
	 * the text is assigned afterwards and the layout rebuilt to show it.
	 */
	public LoadingDialog(Context context, int theme, String txt_descStr) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		//不点击窗口自动消失
		this.setCanceledOnTouchOutside(false);
		initView();

	}



	/**
	 * 带有四个参数的构造函数（不显示loading图）*
	 *
	 * @param context       上下文环境
	 * @param theme         主题样式
	 * @param txt_descStr   文字
	 * @param isLoadingIcon 未使用
	 */
	public LoadingDialog(Context context, int theme, String txt_descStr, String isLoadingIcon) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		//不点击窗口自动消失
		this.setCanceledOnTouchOutside(false);
		initView();
		//设置加载中的图标消失
		wLoading.setVisibility(View.GONE);
		if (ad != null) {
			ad.stop();
		}
	}

	/**
	 * 带有五个参数的构造函数（不显示loading图）*
	 *
	 * @param context       上下文环境
	 * @param theme         主题样式
	 * @param txt_descStr   文字
	 * @param isLoadingIcon 未使用
	 * @param cancelable    是否可以取消
	 */
	public LoadingDialog(Context context, int theme, String txt_descStr, String isLoadingIcon, boolean cancelable) {
		// Unlike the three- and four-argument forms, this one does not call
		// setCanceledOnTouchOutside and instead applies the caller's cancelable flag.
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		initView();
		//设置加载中的图标消失
		wLoading.setVisibility(View.GONE);
		//设置是否可以取消
		this.setCancelable(cancelable);
		if (ad != null) {
			ad.stop();
		}
	}

	/**
	 * Changes only the displayed view; txt_descStr keeps the text passed to the constructor.
	 */
	public void setText(String txt) {
		this.txt_desc.setText(txt);
	}

	Context context;
	/**
	 * loading图设置
	 */
	private ImageView wLoading;

}
