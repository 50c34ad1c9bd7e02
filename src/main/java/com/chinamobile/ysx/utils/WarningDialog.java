/*
 * A message dialog whose window is sized from the screen width and whose button row is set by a
 * show type: one OK button that closes it, or no buttons at all; either show method can close it
 * automatically after two seconds and may also finish an activity.
 */
package com.chinamobile.ysx.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.ysx.R;

public class WarningDialog extends Dialog {

	public final static int TYPE_SHOW_OK_BUTTON = 1;
	public final static int TYPE_SHOW_NO_BUTTON = 2;

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private ImageView mTitleDriver;
	private LinearLayout mBtnPanel;
	private TextView mMsgView;

	/**
	 * This constructor never inflates the layout, so mMsgView stays null and setMsg only works on
	 * dialogs built with the three-argument constructor.
	 */
	public WarningDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Returns the display width in pixels, not a density value; the constructor sizes the window
	 * from it.
	 */
	private int getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public void setMsg(String msg) {
		mMsgView.setText(msg);
	}

	public void showDelayDismiss() {
		show();
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 2000);
	}

	public WarningDialog(Context context, int theme, int show_type) {
		super(context, theme);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int w = getDensity(context);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Half the screen width plus 100 pixels, for example 1080 gives 540 + 100 = 640.
		lp.width = (w * 1) / 2 + 100;
		dialogWindow.setAttributes(lp);

		this.setContentView(R.layout.m_warning_layout);
		btn1 = (Button) this.findViewById(R.id.button1);
		btn2 = (Button) this.findViewById(R.id.button2);
		btn3 = (Button) this.findViewById(R.id.button3);
		mTitleDriver = (ImageView) this.findViewById(R.id.titleDivider);
		mBtnPanel = (LinearLayout) this.findViewById(R.id.buttonPanel);
		mMsgView = (TextView) this.findViewById(R.id.alertTitle);

		// Any other show_type keeps the layout's own button visibility.
		if (show_type == TYPE_SHOW_OK_BUTTON) {
			// INVISIBLE rather than GONE keeps the space of the two hidden buttons, so button3
			// stays where the layout puts it.
			btn1.setVisibility(View.INVISIBLE);
			btn2.setVisibility(View.INVISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn3.setText(context.getString(R.string.ok));
			btn3.setOnClickListener(clickListener);
		} else if (show_type == TYPE_SHOW_NO_BUTTON) {
			mTitleDriver.setVisibility(View.GONE);
			mBtnPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor attaches it to button3.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	public void showDelayDismiss(final Activity activity,
			final boolean isfinish) {
		show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				dismiss();
				if (isfinish)
					activity.finish();
			}
		}, 2000);
	}

}
