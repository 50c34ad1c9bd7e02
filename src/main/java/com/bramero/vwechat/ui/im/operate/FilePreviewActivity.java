/*
 * Shows a file attachment's icon, name and size. If a local copy exists, the button opens it;
 * otherwise the button downloads the file. onCreate binds the views, reads the intent, runs
 * updateView, and only then attaches the listeners. A download runs in an AsyncTask that writes
 * under Constant.filePath() + "fileDownload/" and posts messages to the handler: 1 for progress, 2
 * with the saved path, and 4 for failure. After messages 2 and 4, the handler reruns updateView,
 * which finds the local file again by name and size.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FilePreviewActivity extends BaseActivity {

	/**
	 * The intent extra is a string parsed into a long.
	 */
	private final static String FILE_SIZE = "fileSize";

	private TextView fileNameView;
	private TextView fileSizeView;
	private ImageView fileIcon;
	private TextView progressText;
	private ProgressBar progressBar;
	LinearLayout downloadLayout;
	private LinearLayout editLayout;
	Button operateButton;

	String fileUrl = "";
	File localFile = null;

	String fileName = "";
	long fileSize = 0L;


	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Reads the progress field written by the background task rather than msg.obj.
					progressBar.setProgress(progress);
					progressText.setText(progress + "%");
					return;
				case 2:// 下载完成，改变UI
					Toast.makeText(FilePreviewActivity.this, getString(R.string.file_saved_to) + msg.obj.toString(), 1500).show();
					downloadLayout.setVisibility(View.GONE);
					operateButton.setVisibility(View.VISIBLE);
					File f = new File(msg.obj.toString());
					// updateView rescans the folder, so a completed file is found and the button
					// switches to opening it.
					updateView();
					break;
				case 4:
					Toast.makeText(FilePreviewActivity.this, getString(R.string.file_download_failed), Toast.durationShort).show();//下载失败
					downloadLayout.setVisibility(View.GONE);
					operateButton.setVisibility(View.VISIBLE);
					updateView();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Returns the first file in the candidate's parent folder whose length equals fileSizes and
	 * whose name contains the name FileUtils.getFileNosSuffix derives; returns null when there is
	 * no match.
	 */
	public static File findDownloadedFile(File file, long fileSizes) {
		File targetFile = null;
		String name = FileUtils.getFileNosSuffix(file.getName());
		if (file.getParentFile().isDirectory()) {
			File[] childFiles = file.getParentFile().listFiles();
			for (File childFile : childFiles) {
				// Both tests must pass, so a partial download with the right name but the wrong
				// length is not picked.
				boolean lengthFlag = childFile.length() == fileSizes;
				boolean nameFlag = childFile.getName().contains(name);
				if (lengthFlag && nameFlag) {
					targetFile = childFile;
					break;
				}
			}
		}
		return targetFile;
	}

	private void setListeners() {
		editLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the local copy if updateView found one; otherwise shows the progress
				// layout and starts a download.
				if (localFile != null) {
					FileUtils.openFile(FilePreviewActivity.this, localFile);
				} else {
					downloadLayout.setVisibility(View.VISIBLE);
					operateButton.setVisibility(View.GONE);
					downloadFile(fileUrl, fileName);
				}
			}
		});

	}

	/**
	 * 读取传递过来的数据信息
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		String fileURL = intent.getStringExtra("fileUrl");
		fileName = intent.getStringExtra("fileName");
		String apiSize = intent.getStringExtra(FILE_SIZE);
		// A missing or non-numeric extra makes Long.valueOf throw NumberFormatException.
		fileSize = Long.valueOf(apiSize);

		fileUrl = URLConnect.createNewFileUrl(fileURL);
		// updateView uses the bound views, so bindViews must run before this.
		updateView();


	}

	private void bindViews() {
		fileIcon = (ImageView) findViewById(R.id.iv_file_icon);
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
		progressBar = (ProgressBar) findViewById(R.id.pb_download);
		progressBar.setMax(100);
		progressText = (TextView) findViewById(R.id.tv_progress);
		editLayout = (LinearLayout) findViewById(R.id.btn_edit);
		operateButton = (Button) findViewById(R.id.btn_operate);
	}

	void updateView() {
		fileIcon.setBackgroundResource(FileIconUtils.getIconResId(fileName));
		fileNameView.setText(fileName);
		String fileSizeString = FileUtils.byteCountToDisplaySize(fileSize);
		fileSizeView.setText(fileSizeString);
		//---判断文件是否存
		File candidate = new File(Constant.filePath() + "fileDownload/" + fileName);
		// fileName comes from the intent. The folder is searched only when the candidate's
		// canonical path lies under fileDownload, so a name like "../x" leaves localFile null and
		// the button offers a download.
		localFile = isInsideDir(new File(Constant.filePath() + "fileDownload/"), candidate)
				? findDownloadedFile(candidate, fileSize) : null;
		if (localFile != null) {
			operateButton.setText(R.string.open_with_other_app);
		} else {
			operateButton.setText(R.string.download_original_file);
		}
	}

	/**
	 * The last percentage reported; the background task writes it and the handler reads it.
	 */
	private int progress = 0;

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops
	 * "/a/fileDownloadX" from counting as inside "/a/fileDownload", and an IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * outPutFilePath is used as a file name relative to the fileDownload folder, not as a full
	 * path.
	 */
	void downloadFile(final String UrlString, final String outPutFilePath) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				final String root = Constant.filePath() + "fileDownload/";
				final String name = outPutFilePath;
				File file = new File(root, name);
				File dir = new File(root);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A name that resolves outside the folder is reported as failure (message 4)
				// before any network access.
				if (!isInsideDir(dir, file)) {
					handler.sendEmptyMessage(4);
					return null;
				}
				try {
					URL url = new URL(UrlString);
					URLConnection connection = url.openConnection();
					HttpURLConnection huc = (HttpURLConnection) connection;
					huc.connect();
					// This local value hides the fileSize field. If it is -1 (unknown), every
					// percentage is negative, so no progress message is ever sent.
					int fileSize = huc.getContentLength();
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					InputStream is = huc.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int length, downloadedSize = 0;
					int percentage = 0;
					while ((length = bis.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
						downloadedSize += length;
						percentage = (int) ((double) downloadedSize / fileSize * 100.0);
						// Progress is sent only after it rises at least 5 points since the last
						// report: with 200000 bytes, 10240 bytes gives 5 percent, which is
						// reported.
						if ((percentage - progress) >= 5) {
							progress = percentage;
							Message msg = handler.obtainMessage(1, progress);
							handler.sendMessage(msg);
						}

					}
					// The buffered stream is flushed and closed before the path is posted, so
					// updateView sees the file's full length when it compares sizes.
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();
					huc.disconnect();
					Message msg = new Message();
					msg.what = 2;
					msg.obj = file.getPath();
					handler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("FilePreviewActivity", e + "文件下载及保存时出现异常！");
					handler.sendEmptyMessage(4);
				}
				return null;
			}
		};
		task.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_show_file_info);
		bindViews();
		readIntentData();
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same transition as the edit button; repeated key events
		// are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}
}
