/*
 * Previews a captured or picked image before it is sent, and returns it to the caller. initView
 * loads the image named by the "theThumbnail" extra into a screen-sized ImageView. It also creates
 * a smaller temporary copy with ThumbnailUtils and reads that copy's bytes into tempBytes. Send
 * returns the original path, the temp path and those bytes with RESULT_OK. Cancel and back delete
 * the temp file, and also the original unless "isChoice" was set.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;

import java.io.File;

@SuppressLint("NewApi")
public class IMShowImageSendActivity extends BaseActivity {

	private ImageView imageView;
	private LinearLayout editLayout;
	TextView sendButton;
	boolean isChoice;

	int screenWidth = 0;
	int screenHeight = 0;

	String thumbnailPath = "", tempPath = "";
	/**
	 * Stays empty when the temp copy does not exist, so the caller then receives a zero-length
	 * array.
	 */
	byte[] tempBytes = new byte[0];

	Bitmap bitmap = null;
	String currentNum = "";

	private void initView() {
		Intent intent = getIntent();
		thumbnailPath = intent.getStringExtra("theThumbnail");
		currentNum = intent.getStringExtra("currentNum");
		isChoice = intent.getBooleanExtra("isChoice", false);

		imageView = (ImageView) findViewById(R.id.iv_image);

		sendButton = (TextView) findViewById(R.id.video_recorder_send);
		editLayout = (LinearLayout) findViewById(R.id.btn_edit);

		// An empty path closes the activity at once, before any listener is bound.
		if(thumbnailPath.equals("")) {
			finish();
			return;
		} else {
			bitmap = ImageUtils.getBitmap(thumbnailPath, Constant.ImageValue.createRgbOptions());
			imageView.setImageBitmap(bitmap);
			// Size comes from the screen metrics read in onCreate, less fixed pixel margins: on a
			// 1080x1920 screen the view is 1040x1840.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - 40, screenHeight - 80);
			imageView.setLayoutParams(params);

			// The copy is made and read on the main thread; the StrictMode policy set in onCreate
			// keeps this file work from triggering a violation.
			tempPath = ThumbnailUtils.createThumbnail(thumbnailPath, 320, 10 * 1024L);

			File temp = new File(tempPath);
			if (temp.exists()) {
				tempBytes = FileUtils.readFileToBytes(temp);
			}
		}

		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel deletes the thumbnail, and the image too unless it was picked from the
				// gallery.
				File thumbnailFile = new File(thumbnailPath);
				File fileTemp = new File(tempPath);
				if (!isChoice && thumbnailFile.exists()) {
					thumbnailFile.delete();
				}
				if (fileTemp.exists()) {
					fileTemp.delete();
				}
				IMShowImageSendActivity.this.finish();
				IMShowImageSendActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("theThumbnail", thumbnailPath);
				intent.putExtra("theTemps", tempBytes);
				intent.putExtra("theTemp", tempPath);

				setResult(RESULT_OK, intent);
				IMShowImageSendActivity.this.finish();
				IMShowImageSendActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Screen size is read before initView because the image layout params are computed from
		// it.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_show_image_send);

		// permitAll allows disk and network access on the main thread without StrictMode
		// penalties. That covers the thumbnail creation and file read in initView.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back event cleans up the same files as cancel and finishes without setting a
		// result; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			File thumbnailFile = new File(thumbnailPath);
			File fileTemp = new File(tempPath);
			if (!isChoice && thumbnailFile.exists()) {
				thumbnailFile.delete();
			}
			if (fileTemp.exists()) {
				fileTemp.delete();
			}
			IMShowImageSendActivity.this.finish();
			IMShowImageSendActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

}
