/*
 * Downloads a file over HTTP on an AsyncTask and writes it into downloadDir, named after the URL's
 * last path segment. The task reports to DownloadHandler by message code: 1 for progress, with the
 * running byte count in arg1; 2 when the stream ends; and 3 on any exception. The handler answers
 * code 2 by calling unzipWithRetry, which unpacks the file and tells listener the result. listener
 * must be assigned before a download completes.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.ui.im.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdressDownLoad {

	private String downloadUrl;// 下载链接地址

	Context context;

	private int totalLength = 0;// 文件总长度

	private String downloadDir; // 文件保存目录

	private String fileName;// 文件保存名字

	/**
	 * @param activity 上下文对象
	 */
	public AdressDownLoad(Context activity) {
		this.context = activity;
		downloadUrl = "";
		downloadDir = "";
	}

	/**
	 * 开始下载
	 * @param url 连接地址
	 */
	public void downloadFile(String url) {
		downloadUrl = url;
		downloadTask = new DownLoadTask();
		downloadTask.execute();
	}

	DownLoadTask downloadTask;

	PriorityListener listener;

	private Handler handler = new DownloadHandler(this);

	class DownLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... param) {
			InputStream input = null;
			HttpURLConnection connection = null;
			try {
				// Everything from the first "@@" on is dropped. For example, "a/b/db.zip@@x"
				// fetches "a/b/db.zip" and saves it as "db.zip".
				URL url = new URL(downloadUrl.split("@@")[0]);

				File files = new File(downloadDir);
				if (!files.exists()) {
					files.mkdir();
				}
				System.currentTimeMillis();

				String name = downloadUrl.split("@@")[0].substring(downloadUrl.split("@@")[0].lastIndexOf("/") + 1);
				File file = new File(downloadDir, name);
				fileName = name;

				if (file.exists()) {
					file.delete();
				}

				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				totalLength = connection.getContentLength();

				input = connection.getInputStream();

				if (file.exists()) {
					file.delete();
				}

				final RandomAccessFile output = new RandomAccessFile(file, "rw");
				final BufferedInputStream bufferInput = new BufferedInputStream(input);
				byte[] buf = new byte[1024];
				int len = 0;
				int percent = 0;
				// 进度消息在写入前发送，读到结尾时也会发送一次
				while (true) {
					len = input.read(buf);
					percent += len;
					Thread.sleep(1);
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = percent;
					handler.sendMessage(msg);
					// A read of -1 ends the loop: code 2 is sent and both streams are closed
					// before the loop exits.
					if (len <= 0) {
						handler.sendEmptyMessage(2);
						output.close();
						bufferInput.close();
						break;
					}
					output.write(buf, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} finally {
				try {
					if (input != null) {
						input.close();
						if (connection != null) {
							connection.disconnect();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// DownloadHandler also calls this directly for message code 5, and that path then
			// calls onFailure as well.
			listener.onFailure();

			super.onCancelled();

		}

	}

	/**
	 * Retries by recursion with retryCount 0 through 4, five attempts in all, before sending code
	 * 3. It reads path/dir/fileName, so fileName must have been set by a download first.
	 */
	void unzipWithRetry(final String path, final String dir, final String returnPath, final int retryCount) {
		try {
			ZipUtils.unzip(new File(path + "/" + dir + "/" + fileName), returnPath);
			listener.onSuccess();
		} catch (Exception e) {
			if (retryCount < 4) {
				unzipWithRetry(path, dir, returnPath, retryCount + 1);
			} else {
				handler.sendEmptyMessage(3);
			}
			e.printStackTrace();
		}
	}

	public interface PriorityListener {
		 void onSuccess();

		 void onFailure();
	}
}
