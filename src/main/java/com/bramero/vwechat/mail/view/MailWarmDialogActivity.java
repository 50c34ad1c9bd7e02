/*
 * An Activity that explains a mail connection failure in a non-cancellable alert and closes itself
 * when the alert's button or the back key is pressed. launch passes the caller's reason as the
 * message extra. onCreate picks the text from the network state and logs the reason when the
 * device is online. The alert is skipped for one specific reason string.
 */
package com.bramero.vwechat.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

/**
 * 邮箱错误温馨提示Dialog
 *
 */
public class MailWarmDialogActivity extends BaseActivity {
	/** 网络不佳时的提示信息 */
	private static String defaultWarning = "网络连接失败，请检查网络设置";
	/** 已连上网络但连接服务器失败的提示信息 */
	private static String serverErrorMessage = "连接邮箱服务器失败";
	private Context context = this;

	/** 提示信息 */
	private String message = defaultWarning;

	/**
	 * 启动温馨提示界面
	 */
	public static void launch(Context context, String message) {
		Intent intent = new Intent(context, MailWarmDialogActivity.class);
		intent.putExtra("message", message);
		context.startActivity(intent);
	}

	private void close() {
		MailWarmDialogActivity.this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_picker);
		TitleBar titleBar = new TitleBar();
		titleBar.init(this);
		String info = "";
		// Online means the server failed, so serverErrorMessage is shown and the reason is logged,
		// with a fallback when the extra is missing or empty. Offline leaves info empty and keeps
		// the network warning.
		if (NetworkUtils.isConnected(this)) {
			message = serverErrorMessage;
			info = getIntent().getStringExtra("message");
			if (info == null || info.isEmpty()) {
				info = "其他错误";
			}
			String error = info + "，连接邮箱服务器失败";
			LogFileUtil.getInstance().writeLog(error, "SendEmail");
		}
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage(message);// 对应网络情况提示语
		// 不能取消对话框
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				close();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 按返回键关闭界面
					close();
					return true;
				}
				return false;
			}
		});
		android.app.AlertDialog alertDialog = builder.create();
		// Offline, info is empty, so the alert always appears. Only an online launch with this
		// exact reason shows no alert, which leaves the back key as the way out.
		if (!info.equals("加载草稿箱"))
			alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按返回键取消对话框
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
