/*
 * Shows one image from a list full screen. If a copy is already in a local cache folder it is
 * shown at once; otherwise the thumbnail is shown while the full image downloads. onCreate reads
 * the lists and index from the intent in loadImage, which either decodes the cached file directly
 * or starts downloadImage. The background download writes into the same folder and reports to
 * messageHandler, which runs on the UI thread and swaps between the loading, image and empty
 * layouts. The field downloadPercent is written by the download thread and read by the handler.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.util.Data;
import com.rennodor.utils.ImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class WorkShowImageActivity extends BaseActivity {
	private LinearLayout imageLayout;
	private GestureImageView imageView;
	private LinearLayout loadingLayout;
	private ImageView tempImageView;
	private ProgressBar downloadProgress;
	private TextView progressText;
	private Button editButton;
	private LinearLayout emptyLayout;
	private TextView descText;
	private int imageIndex;
	private ArrayList imageUrls;
	private ArrayList thumbUrls;
	String emptyText = "";
	/**
	 * Cache folder shared by loadImage's existence check and downloadImage's write, so both must
	 * build file paths from it the same way.
	 */
	String cacheDir = Constant.filePath() + ".WorkCircle/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_show_image);
		// Permits all operations in the StrictMode thread policy for the UI thread, so the
		// cached-file decoding done here and in the handler is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// initViews must run first, because loadImage uses the views it looks up.
		initViews();
		loadImage();
	}

	private void loadImage() {
		// 获取要显示图片的数据
		imageIndex = getIntent().getIntExtra("image_index", 0);
		Data data = (Data) getIntent().getSerializableExtra("image_urls");
		if (data != null) {
			imageUrls = (ArrayList) data.getObject();
		}
		Data data1 = (Data) getIntent().getSerializableExtra("thumb_image_urls");
		if (data1 != null) {
			thumbUrls = (ArrayList) data1.getObject();
		}
		String filename = ((String) imageUrls.get(imageIndex)).substring(((String) imageUrls.get(imageIndex)).lastIndexOf("/") + 1);
		File isexit = new File(cacheDir + filename);
		if (!isexit.exists()) {// 图片未下载，先显示缩略图并下载原图
			imageLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			// Only the thumbnail is loaded here, with empty_photo shown while loading and on
			// failure.
			Glide.with(getApplicationContext()).load((String) thumbUrls.get(imageIndex)).placeholder(R.drawable.empty_photo)
					.error(R.drawable.empty_photo).into(tempImageView);

			downloadImage((String) imageUrls.get(imageIndex));
		} else {// 图片已下载，直接显示
			imageLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			Bitmap bitmap = ImageUtils.getBitmap(cacheDir + filename, Constant.ImageValue.createHalfSizeOptions());
			imageView.setImageBitmap(bitmap);
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				}
			});
		}
	}

	private void initViews() {
		imageLayout = (LinearLayout) findViewById(R.id.imageView1);
		imageView = (GestureImageView) findViewById(R.id.iv_image);// 下载好的图片显示
		loadingLayout = (LinearLayout) findViewById(R.id.imageView2);
		tempImageView = (ImageView) findViewById(R.id.iv_image_temp);// 正在下载时的临时图片
		downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
		downloadProgress.setMax(100);
		progressText = (TextView) findViewById(R.id.tv_progress);
		editButton = (Button) findViewById(R.id.btn_edit);
		emptyLayout = (LinearLayout) findViewById(R.id.imageView3);// 图片清空或者过期
		descText = (TextView) findViewById(R.id.tv_desc);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
	}

	/*
	 * 从服务器端下载图片，存入缓存文件夹后通知界面显示
	 */
	private int downloadPercent = 0;
	/**
	 * Runs the download on an AsyncTask background thread and reaches the UI only through
	 * messageHandler: what 1 for progress, 2 with the saved path on success, 3 on any failure.
	 */
	void downloadImage(final String imgurl) {
		new AsyncTask<Void, Void, Void >() {

			@Override
			protected Void doInBackground(Void... params) {
				String filename = "";
				if (imgurl != null && imgurl.length() != 0) {
					filename = imgurl.substring(imgurl.lastIndexOf("/")+1); // 文件名			
				}
				File file = new File(cacheDir);
				// Creates the cache folder, including parents, on first use.
				if (!file.exists()) {
					file.mkdirs(); // 文件夹
				}
				String mPath = cacheDir + filename; // 文件路径
				File downloadedFile = new File(cacheDir, filename);
				try {
					// 服务器连接
					URL myFileUrl = new URL(imgurl);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.connect();
					// 异步下载显示下载进度
					int size = conn.getContentLength();
					FileOutputStream filestream = new FileOutputStream(downloadedFile);
					BufferedOutputStream outstream = new BufferedOutputStream(filestream);
					InputStream is = conn.getInputStream();
					BufferedInputStream in = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = in.read(buffer)) != -1) {
						outstream.write(buffer, 0, len);
						total += len;

						// Percent of the reported content length read so far; a message goes out
						// only after a rise of at least 5 points, e.g. with 200000 bytes, 10240
						// read gives 5 and sends 5. If the length is reported as -1, the value is
						// negative and no progress is posted.
						int value = (int) (((double) total / size) * 100);
						if ((value - downloadPercent) >= 5) {
							downloadPercent = value;
							Message msg = messageHandler.obtainMessage(1, downloadPercent);
							messageHandler.sendMessage(msg);
						}
					}
					outstream.flush();
					outstream.close();
					filestream.flush();
					filestream.close();
					is.close();
					in.close();
					conn.disconnect();
					// 更新图片
					Message msg = new Message();
					msg.what = 2;
					msg.obj = mPath;
					messageHandler.sendMessage(msg);
				} catch (Exception e) {
					// Any failure removes the partly written file, so loadImage's existence check
					// will not treat it as a finished download next time.
					Log.e("WorkShowImageActivity", e + "图片下载及保存时出现异常！");
					// 删除文件
					File todelete = new File(cacheDir, filename);
					if (todelete.exists()) {
						todelete.delete();
					}
					Message msg = new Message();
					msg.what = 3;
					messageHandler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * Created with no Looper argument while the activity is constructed, so it is bound to the UI
	 * thread and may touch views.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 更新进度条
				downloadProgress.setProgress(downloadPercent);
				progressText.setText(downloadPercent + "%");
				break;
			case 2:
				// 更新图片
				imageLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				Bitmap bitmap = ImageUtils.getBitmap(msg.obj.toString(), Constant.ImageValue.createHalfSizeOptions());
				imageView.setImageBitmap(bitmap);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_in, R.anim.push_out);
					}
				});
				break;
			case 3:
				// 通知已过期/被清空
				imageLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				descText.setText(getString(R.string.image_expired_or_cleared));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only a first back press is consumed; other keys return false without calling
	 * super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}
}
