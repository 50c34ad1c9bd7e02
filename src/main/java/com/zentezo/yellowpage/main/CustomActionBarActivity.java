/*
 * Base activity that puts a CustomActionBar above every page layout. A subclass calls
 * setContentView with a layout id, and this wraps a fresh action bar and the inflated layout in a
 * vertical LinearLayout. It then installs that as the content and colours the status bar from
 * StytleConfig.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CustomActionBar;

@SuppressLint("NewApi")
public class CustomActionBarActivity extends FragmentActivity {
	private CustomActionBar actionBar;
	private LayoutInflater layoutInflater;
	private LinearLayout contentLayout;
	private View pageContentView;
	private WindowManager.LayoutParams windowLayoutParams;
	
	/**
	 * Null until setContentView(int) has run, so subclasses can configure the bar only after
	 * setting their layout.
	 */
	public CustomActionBar getCustomActionBar(){
		return this.actionBar;
	}
	
	@Override
	public void setContentView(int layoutResId) {
		StytleConfig.loadStyle();

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBar = new CustomActionBar(this);
		windowLayoutParams = new WindowManager.LayoutParams();
		windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		contentLayout.addView(actionBar, windowLayoutParams);

		// 解析xml布局文件，并添加到内容视图
		pageContentView = layoutInflater.inflate(layoutResId, null);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.addView(pageContentView, contentLayoutParams);

		// Calls the View overload, not this method, so there is no recursion.
		setContentView(contentLayout);
		StatusBarUtils.setStatusBarColor(this, StytleConfig.statusBarColor);
	}
}
