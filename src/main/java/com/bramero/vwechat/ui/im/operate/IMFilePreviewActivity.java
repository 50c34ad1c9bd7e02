/*
 * Shows a chat file attachment and lets the user download it or open it in another app. onCreate
 * resolves the message store, then loadChoiceInfo looks up the ChatEntity named by the
 * "choice_info" extra and decides whether a local copy exists. updateView then fills in the icon,
 * name, size and button label. Tapping the button either opens localFile or starts downloadFile on
 * a background thread, whose callbacks post messages to the main-thread handler. That handler
 * moves the progress bar, stores the saved path back into the entity through saveChatEntity, or
 * restores the download button on failure; each finish in this class sets result code 19999.
 */
package com.bramero.vwechat.ui.im.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;

public class IMFilePreviewActivity extends BaseActivity {

	private ImageView fileIcon;
	private TextView fileNameView;
	private TextView fileSizeView;
	LinearLayout downloadLayout;
	private ProgressBar downloadProgressBar;
	private TextView progressText;
	private LinearLayout editLayout;
	Button operateButton;
	boolean downloaded;
	
	String fileUrl = "";
	File localFile = null;
	String fileName = "";
	String activityName = "";
	/**
	 * Holds the MessageManager only when activityName is empty or names MsgDetailActivity. Every
	 * cast of it sits behind that same check, so for other callers it stays null and no entity is
	 * loaded.
	 */
	Object messageManager;
	ChatEntity chatEntity;
	
	/**
	 * Bound to the main looper so download callbacks from the worker thread can touch views: what
	 * 1 redraws progress from the downloadProgress field, 2 carries the saved path in obj, and 4
	 * reports failure.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					downloadProgressBar.setProgress(downloadProgress);
					progressText.setText(downloadProgress + "%");
					break;
				case 2:
					Toast.makeText(IMFilePreviewActivity.this, getString(R.string.file_saved_to) + msg.obj.toString(), Toast.durationShort).show();
					if(chatEntity != null) {
						String path = msg.obj.toString();
						// Storing the path in audioInfo makes a later loadChoiceInfo treat the
						// file as already downloaded, since it reads audioInfo as the local path.
						chatEntity.setAudioInfo(path);
						chatEntity.setTvInfoDes(new File(path).getName());
						saveChatEntity();
					}
					downloadLayout.setVisibility(View.GONE);
					operateButton.setVisibility(View.VISIBLE);
					downloaded = true;
					fileName = chatEntity.getTvInfoDes();
					updateView();
					break;
				case 4:
					Context context = IMFilePreviewActivity.this;
					Toast.makeText(context, context.getString(R.string.file_download_failed), Toast.durationShort).show();
					// Restores the button so the user can retry; downloaded stays false, so the
					// next tap starts a new download.
					downloadLayout.setVisibility(View.GONE);
					operateButton.setVisibility(View.VISIBLE);
					downloaded = false;
					operateButton.setText(R.string.download_original_file);
					break;
			}
		}
	};

	/**
	 * Written by the download thread in onProgress and read by the handler on the main thread.
	 */
	private int downloadProgress = 0;//下载进度值

	/**
	 * 下载文件的方法
	 */
	private void downloadFile(final String fileUrl, final String fileName) {
		// Runs the download off the main thread into Constant.filePath() + "fileDownload/" under
		// the given name, the same place loadChoiceInfo points localFile for a file not yet
		// downloaded.
		new Thread(new Runnable() {
			private float lastPercent = 0;
			@Override
			public void run() {
				Download.getInstance().download(fileUrl, Constant.filePath() + "fileDownload/", fileName, new Download.DownloadCallback() {
					@Override
					public void onComplete(String savePath) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = savePath;
						handler.sendMessage(msg);
					}

					@Override
					public void onProgress(long downloadLength, long totalLength) {
						// Posts only after the percentage grows by more than 5 points, to limit UI
						// messages. With totalLength 1000, 60 bytes gives 6.0 and posts 6, and the
						// next post needs more than 11.0, that is over 110 bytes.
						float percent = (float) downloadLength / totalLength * 100f;
						if(percent - lastPercent > 5) { // 进度增加5%再更新
							lastPercent = percent;
							downloadProgress = (int) percent;
							handler.sendMessage(handler.obtainMessage(1, downloadProgress));
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						Log.e("IMFilePreviewActivity", message + getString(R.string.file_download_save_error));
						handler.sendEmptyMessage(4);
					}
				});
			}
		}).start();
	}
	
	private void bindListeners() {
		// 退出
		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(19999, new Intent());
				IMFilePreviewActivity.this.finish();
				IMFilePreviewActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		
		// 打开或下载
		operateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When downloaded, opens localFile through FileUtils.openFile; otherwise it swaps
				// the button for the progress layout and downloads using the fileUrl and fileName
				// set by loadChoiceInfo.
				if(downloaded) {
					if(localFile != null) {
						FileUtils.openFile(IMFilePreviewActivity.this, localFile);
					}
				} else {
					downloadLayout.setVisibility(View.VISIBLE);
					operateButton.setVisibility(View.GONE);
					downloadFile(fileUrl, fileName);
				}
			}
		});
	}
	

	/**
	 * 加载之前的传递信息
	 */
	private void loadChoiceInfo() {
		Intent intent = getIntent();
		String choiceInfo = intent.getStringExtra("choice_info");
		if (choiceInfo != null && !"".equals(choiceInfo)) {
			// choice_info holds three '#'-separated fields: owner, peer and an integer passed to
			// getOneDetailInfo, so "a#b#7" gives "a", "b" and 7. Fewer than three fields throws
			// ArrayIndexOutOfBoundsException, and a non-numeric third throws
			// NumberFormatException.
			String[] ownerAndPhone = choiceInfo.split("#");
			if(StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
				chatEntity = ((MessageManager)messageManager).getOneDetailInfo(ownerAndPhone[0], ownerAndPhone[1], Integer.valueOf(ownerAndPhone[2]));
			}
			if (chatEntity == null) {
				setResult(19999, new Intent());
				IMFilePreviewActivity.this.finish();
				return;
			}
			
			// A remote URL is built only when reserve2 is set and reserve1 equals "200"; otherwise
			// fileUrl keeps its empty default.
			if (StringUtils.isNotEmpty(chatEntity.getReserve2()) && chatEntity.getReserve1().equals("200")) {
				fileUrl = URLConnect.createNewFileUrl(chatEntity.getReserve2());
			}
			String pathname = chatEntity.getAudioInfo();
			fileName = chatEntity.getTvInfoDes();
			
			// Files this user sent count as local whatever audioInfo holds. Received files count
			// as downloaded only if audioInfo stores a path; otherwise localFile points into the
			// download folder under the message's file name.
			if(chatEntity.getIsComeMsg().equals("false")){ // 我发的文件
				localFile = new File(pathname);
				downloaded = true;
			} else if (pathname != null && !"".equals(pathname)) { // 已下载的文件
				localFile = new File(pathname);
				downloaded = true;
			} else {
				localFile = new File(Constant.filePath() + "fileDownload/", fileName);
				downloaded =  false;
			}
			updateView();
		} else {
			setResult(19999, new Intent());
			IMFilePreviewActivity.this.finish();
		}
	}
	
	private void initViews() {
		fileIcon = (ImageView) findViewById(R.id.iv_file_icon);
		fileNameView = (TextView) findViewById(R.id.tv_file_name);
		fileSizeView = (TextView) findViewById(R.id.tv_file_size);
		downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
		downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
		downloadProgressBar.setMax(100);
		progressText = (TextView) findViewById(R.id.tv_progress);
		editLayout = (LinearLayout) findViewById(R.id.btn_edit);
		operateButton = (Button) findViewById(R.id.btn_operate);
	}
	
	void updateView() {
		fileIcon.setBackgroundResource(FileIconUtils.getIconResId(fileName));
		fileNameView.setText(fileName);
		// getShowImage must hold a byte count as a decimal string, or Long.parseLong throws;
		// FileUtils.byteCountToDisplaySize turns it into a readable size.
		String sizeDisplyed = FileUtils.byteCountToDisplaySize(Long.parseLong(chatEntity.getShowImage()));
		fileSizeView.setText(sizeDisplyed);
		
		if(downloaded) {
			operateButton.setText(R.string.open_with_other_app);
		} else {
			operateButton.setText(R.string.download_original_file);
		}
	}

	
	void saveChatEntity() {
		// Writes the entity back only when a MessageManager was resolved in onCreate, under the
		// same activityName check.
		if(StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			((MessageManager)messageManager).updateMsg(chatEntity);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_show_file_info);

		activityName = getIntent().getStringExtra("activityName");
		if(StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			messageManager = MessageManager.getInstance(this);
		}
		
		// initViews must run before loadChoiceInfo because updateView writes to the views.
		// bindListeners still runs when loadChoiceInfo has already called finish.
		initViews();
		loadChoiceInfo();
		bindListeners();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, finishing with result 19999 and the slide
		// animation; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(19999, new Intent());
			IMFilePreviewActivity.this.finish();
			IMFilePreviewActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}
}
