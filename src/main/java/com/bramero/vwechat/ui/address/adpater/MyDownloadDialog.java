/*
 * Shows a modal dialog with a title, a file name and a progress bar that runs from 0 to 100.
 * Progress changes go through a Handler, so updateProgress can be called from any thread while the
 * bar itself changes on the thread that built the dialog.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.util.MyProgressBar;

public class MyDownloadDialog extends Dialog implements DialogInterface {

	Button closeButton;
	Context context;
	TextView titleView;
	TextView fileNameView;
	TextView resultLeftView;
	TextView resultRightView;
	private MyProgressBar progressBar;
	String pendingText = "";
	
	public MyDownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * text and title are string resource ids, which TextView.setText(int) resolves. setContentView
	 * must run before initViews, because the lookups read that layout. initViews must run before
	 * bindCloseListener, which uses closeButton.
	 */
	public MyDownloadDialog(Context context, int text, int title) {
		this(context, R.style.dialogNeed);
		this.context = context;
		setContentView(R.layout.a_my_download_dialog);
		// Neither touches outside the dialog nor the back key close it, so within this class only
		// the close button or handler messages 2 and 3 do.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initViews(100);
		bindCloseListener();
		fileNameView.setText(text);
		titleView.setText(title);
	}

	private void bindCloseListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After dismiss, cancel() also notifies a cancel listener if one is registered.
				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
			}
		});
	}

	private void initViews(int maxProgress) {

		closeButton = (Button) findViewById(R.id.button1);
		// The close button starts out hidden, so its listener only fires once something makes it
		// visible.
		closeButton.setVisibility(View.GONE);
		resultLeftView = (TextView) findViewById(R.id.resultLeft);
		resultRightView = (TextView) findViewById(R.id.resultRight);
		fileNameView = (TextView) findViewById(R.id.file_name);
		titleView = (TextView) findViewById(R.id.title);
		progressBar = (MyProgressBar) findViewById(R.id.uploadbar);
		progressBar.setMax(maxProgress);
	}

	public int getProgress() {

		return progressBar.getProgress();
	}

	/**
	 * Posts nothing when the value equals what the bar already shows. Otherwise it queues what=1
	 * with the value in arg1. For example, with the bar at 40, updateProgress(40) does nothing and
	 * updateProgress(41) queues a message.
	 */
	public void updateProgress(int progress) {

		if (progress != progressBar.getProgress()) {

			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = progress;
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * dialog, so message handling runs there. what=1 sets the bar from arg1, 2 closes the dialog,
	 * and 3 closes it and shows a download-failed toast.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int progress = msg.arg1;
				MyDownloadDialog.this.progressBar.setProgress(progress);
				MyDownloadDialog.this.progressBar.getProgress();
				MyDownloadDialog.this.progressBar.getMax();
				break;
			case 2:

				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
				
				break;
			case 3:
				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
				Toast.makeText(context, R.string.download_failed,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
