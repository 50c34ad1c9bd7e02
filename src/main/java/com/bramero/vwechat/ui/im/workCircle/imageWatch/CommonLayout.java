/*
 * Shows one picture in the image viewer activity and lets the user save it to the device.
 * loadImage shows a picture from a URL through Glide. The handler is the other path: its message
 * codes drive the loading UI, show a local file and report how a save went. Once a local image is
 * shown through message 2, a tap closes the activity and a long press opens showSaveDialog. From
 * there, saveImage copies the file and posts its outcome back to the same handler.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.workCircle.WorkShowAllImageActivity;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

@SuppressLint("ViewConstructor")
public class CommonLayout extends RelativeLayout {
	/**
	 * 根布局
	 */
	private RelativeLayout rootLayout;
	/**
	 * 包含图片的布局
	 */
	private LinearLayout imageContainer;
	private ImageView imageView;
	/**
	 * 包含加载的布局
	 */
	private RelativeLayout loadingContainer;
	private ImageView tempImageView;
	/**
	 * 原图下载进度
	 */
	private ProgressBar downloadProgressBar;
	private ProgressBar loadProgressBar;
	private TextView progressText;

	/**
	 * 所在的Activity
	 */
	WorkShowAllImageActivity activity = null;

	private final int status;

	// 图片的二级缓存地址
	String cacheDirPath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/imageloader/Cache/";

	public CommonLayout(WorkShowAllImageActivity activity) {
		super(activity);
		status = 0;
		this.activity = activity;
		// The policy is set for the thread that builds this view, so disk work done later on that
		// thread, such as the copy in saveImage, raises no StrictMode violations.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initViews(activity);
	}

	private void initViews(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout is inflated without a parent and added with explicit MATCH_PARENT params,
		// because inflating with a null root drops the root's own layout params.
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.work_commonlayout, null);
		addView(rootLayout, params);
		// findViewById searches this view's children, so these lookups only work after addView
		// above.
		imageContainer = (LinearLayout) findViewById(R.id.imageView1);
		imageView = (ImageView) findViewById(R.id.iv_image);
		loadingContainer = (RelativeLayout) findViewById(R.id.imageView2);
		tempImageView = (ImageView) findViewById(R.id.iv_image_temp);
		downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
		// A max of 100 makes the progress value a percent, matching the "0%" text that message 1
		// sets.
		downloadProgressBar.setMax(100);
		loadProgressBar = (ProgressBar) findViewById(R.id.load_progressBar);
		progressText = (TextView) findViewById(R.id.tv_progress);
	}

	public void showSaveDialog(String url) {
		// Splitting on ";" yields a one-element array, so the dialog lists only the save item, and
		// "which" indexes into it.
		final String[] items = "保存图片".split(";");
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
		builder.setCanceledOnTouchOutside(true);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (items[which].equals("保存图片")) {
					saveImage(url);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * A Handler built without a Looper binds to the thread constructing this object, so every case
	 * runs its UI updates there. Codes are 1 reset progress, 2 show a local file, 3 hide the
	 * spinner, 4 save done, 5 file missing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					downloadProgressBar.setProgress(0);
					progressText.setText("0%");
					break;
				case 2:
					loadProgressBar.setVisibility(View.GONE);
					imageContainer.setVisibility(View.VISIBLE);
					loadingContainer.setVisibility(View.GONE);

					// msg.obj must hold a local file path, because it is decoded from disk and
					// later handed to saveImage.
					String imgpath = msg.obj.toString();
					imageView.setImageBitmap(ImageUtils.getBitmap(imgpath, Constant.ImageValue.createRgbOptions(), 1536 * 1024L));
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The transition is set right after finish() so the closing activity
							// uses push_in and push_out.
							activity.finish();
							activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
						}
					});
					imageView.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Returning true consumes the long press, so it does not also count as
							// the tap that closes the activity.
							showSaveDialog(imgpath);
							return true;
						}
					});
					break;
				case 3:
					loadProgressBar.setVisibility(View.GONE);
					break;
				case 4:
					Toast.makeText(activity,  "图片已保存到" + msg.obj.toString(), Toast.durationShort).show();
					// The media scanner broadcast lets gallery apps index the copied file.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(new File(msg.obj.toString())));
					activity.sendBroadcast(intent);
					break;
				case 5:
					Toast.makeText(activity, "图片不存在", Toast.durationShort).show();
					break;
			}
		}
	};

	/**
	 * The file name is the text after the last "/", with ".jpg" added when it has no dot. For
	 * example, "/a/b/pic" gives "pic.jpg" and "/a/b/pic.png" stays "pic.png". A null or empty url,
	 * or a path with no file on disk, leads to message 5. An IOException during the copy sends no
	 * message.
	 */
	void saveImage(String url) {
		String imgname = "";
		if (url != null && url.length() != 0) {
			imgname = url.substring(url.lastIndexOf("/") + 1);
		}
		if (imgname.lastIndexOf(".") == -1) {
			imgname += ".jpg";
		}
		if (url != null && !"".equals(url) && new File(url).exists()) {
			try {
				String pathname = Constant.picSavePath1;
				// mkdirs creates the folder when it is missing, and its false result for an
				// existing folder is ignored.
				new File(pathname).mkdirs();
				FileUtils.copyFile(new File(url), new File(pathname, imgname));
				android.os.Message msg = new android.os.Message();
				msg.what = 4;
				msg.obj = pathname + imgname;
				handler.sendMessage(msg);

			} catch (IOException e) {
			}
		} else {
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 加载大图
	 */
	public void loadImage(String thumbUrl, String finalUrl) {

		// 显示图片 隐藏layout
		imageContainer.setVisibility(View.VISIBLE);
		// The loading layout is hidden before Glide starts, so empty_photo shows while the request
		// runs and also if it fails.
		loadingContainer.setVisibility(View.GONE);

		Glide.with(activity).load(finalUrl)
				.skipMemoryCache(false)
				.placeholder(R.drawable.empty_photo)
				.error(R.drawable.empty_photo)
				.into(imageView);
	}

}
