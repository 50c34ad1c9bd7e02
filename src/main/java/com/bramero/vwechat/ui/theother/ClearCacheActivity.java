/*
 * Shows how much space the local camera, video, voice and image-loader cache folders use, and lets
 * the user wipe either those caches or all chat records after confirming in a dialog. onCreate
 * sets up the views and starts refreshCacheSize, which adds up the folder sizes on a background
 * thread and posts a rounded megabyte figure to the hidden size label. Each dialog's clear button
 * starts a worker thread. It deletes the data, clears the sort preferences, sends refresh
 * broadcasts through sendRefreshBroadcasts, and finally shows a toast on the UI thread. One
 * LoadingDialog is shared by both clear actions and shown before their worker starts.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.util.CacheFileUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.util.SortSharedPre;
import com.bramero.vwechat.view.DelCacheDlg;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 清除缓存界面
 */
public class ClearCacheActivity extends BaseActivity {
	/**
	 * These three folder paths end with a slash, and each is used both by calculateCacheSize and
	 * by clearAppCache, so the size shown and the data deleted cover the same folders.
	 */
	private final String cameraDirPath = Constant.filePath() + ".Camera/";
	private final String videoDirPath = Constant.filePath() + ".Video/";
	private final String voiceDirPath = Constant.filePath() + ".voice/";

	/**
	 * The image-loader cache sits under the application's common document directory; it counts
	 * toward the displayed size and is deleted with the other caches.
	 */
	private final String imageLoaderCachePath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/imageloader/Cache";

	private LinearLayout backLayout;
	private RelativeLayout clearChatLayout;
	private RelativeLayout clearCacheLayout;
	private TextView cacheSizeText;
	private MessageManager messageManager;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_cache);
		initViews();

		messageManager = MessageManager.getInstance(this);
		// The loading dialog is created once here and reused by clearAppCache and deleteChatData.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");

		//刷新缓存大小
		refreshCacheSize();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		clearChatLayout = (RelativeLayout) findViewById(R.id.rl_clear_chat_rec);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache_rec);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
		// The label stays empty and hidden until refreshCacheSize posts a computed value, so no
		// placeholder text is ever visible.
		cacheSizeText.setText("");
		cacheSizeText.setVisibility(View.GONE);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		clearChatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选项对话框
				showClearChatDialog();
			}
		});

		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选项对话框
				showClearCacheDialog();
			}
		});
	}

	/**
	 * Returns the total byte size of the four cache folders, each measured by
	 * CacheFileUtil.getDirectorySize. A path that isDirectory2 rejects, or whose size lookup
	 * throws, adds 0, so a missing folder simply lowers the total. It is called from
	 * refreshCacheSize's worker thread because it walks file trees.
	 */
	private long calculateCacheSize() {
		CacheFileUtil fileUtil = new CacheFileUtil();
		long cameraSize = 0;
		long videoSize = 0;
		long voiceSize = 0;
		long glideSize = 0;


		if (fileUtil.isDirectory2(cameraDirPath)) {
			File cameraDir = fileUtil.toFile(cameraDirPath);
			try {
				cameraSize = fileUtil.getDirectorySize(cameraDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (fileUtil.isDirectory2(videoDirPath)) {
			File videoDir = fileUtil.toFile(videoDirPath);
			try {
				videoSize = fileUtil.getDirectorySize(videoDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (fileUtil.isDirectory2(voiceDirPath)) {
			File voiceDir = fileUtil.toFile(voiceDirPath);
			try {
				voiceSize = fileUtil.getDirectorySize(voiceDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (fileUtil.isDirectory2(imageLoaderCachePath)) {
			File imageLoaderCacheDir = fileUtil.toFile(imageLoaderCachePath);
			try {
				glideSize = fileUtil.getDirectorySize(imageLoaderCacheDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cameraSize + videoSize + voiceSize + glideSize;
	}


	private void goBack() {
		finish();
	}

	/**
	 * The clear listener is attached after the dialog is shown; nothing is deleted until the user
	 * taps the clear button, which first dismisses the dialog.
	 */
	private void showClearCacheDialog() {
		final DelCacheDlg dialog = DelCacheDlg.create(ClearCacheActivity.this);
		dialog.setContent("将清除本地的图片、视频、文件等缓存数据", "清空所有缓存数据");
		dialog.showDialog();
		dialog.setClearButtonClickListener(() -> {
			dialog.dismissDialog();
			clearAppCache();
		});
	}

	private void showClearChatDialog() {
		final DelCacheDlg dialog = DelCacheDlg.create(ClearCacheActivity.this);
		dialog.setContent("移除后不可恢复，本地聊天记录（文字、图片、视频等）都将被清空", "清空所有聊天记录");
		dialog.showDialog();
		dialog.setClearButtonClickListener(() -> {
			dialog.dismissDialog();
			clearChatRecords();
		});
	}

	private void clearChatRecords() {
		deleteChatData();
	}

	/**
	 * 清除app缓存
	 */
	private void clearAppCache() {
		loadingDialog.show();
		// Glide only allows clearMemory on the main thread and clearDiskCache off it, which is why
		// the memory clear runs here before the worker thread starts.
		Glide.get(getApplicationContext()).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The media folders themselves are removed, not just their contents; the next size
				// calculation then counts them as 0.
				FileUtils.deleteQuietly(new File(cameraDirPath));
				FileUtils.deleteQuietly(new File(videoDirPath));
				FileUtils.deleteQuietly(new File(voiceDirPath));

				//删除glide缓存
				Glide.get(getApplicationContext()).clearDiskCache();

				// 清除 imageloader
				FileUtils.deleteQuietly(new File(imageLoaderCachePath));
				Glide.get(getApplicationContext()).clearDiskCache();
				GGUtil.DeleteFile();
				// Stored sort preferences are cleared, and the other screens are notified, so they
				// do not keep showing data that was just deleted.
				new SortSharedPre(ctx).removeSharedPre();
				sendRefreshBroadcasts();
				String memberId = LoginUtil.getMemberID(ctx);
				// After the wipe, role information for the logged-in member is requested again
				// through ChatUtil.
				ChatUtil.getInstance(ctx).requestRoleInfo(memberId);
				loadingDialog.dismiss();
				loadingDialog.cancel();
				// The toast and the label change must run on the UI thread. The label is set
				// straight to "0MB" instead of being recomputed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
						cacheSizeText.setText("0MB");
					}
				});
			}
		}).start();
	}

	/**
	 * 删除 聊天本地记录
	 */
	private void deleteChatData() {
		// Runs the chat wipe on a worker thread: MessageManager deletes every stored message
		// record for the logged-in member, then the sort preferences, the refresh broadcasts and
		// the cached "_invite_un_read_" entry are handled before the toast.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				messageManager.deleteAllInfos(
						LoginUtil.getMemberID(ctx), ctx);
				new SortSharedPre(ctx).removeSharedPre();
				sendRefreshBroadcasts();
				ACache.get().remove("_invite_un_read_");
				loadingDialog.dismiss();
				loadingDialog.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "删除成功！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private void refreshCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The byte total is multiplied by 1,000,000 in long arithmetic, divided as an
				// integer by 1,048,576, then divided by 1E06 as a double, giving megabytes of
				// 1024*1024 bytes, truncated to six decimals. For example, 1,500,000 bytes gives
				// 1,500,000,000,000 / 1,048,576 = 1,430,511, which becomes 1.430511. The long
				// product stays in range up to about 9.2 million megabytes.
				double tempCacheSizeKB = calculateCacheSize() * 1000 * 1000 / (1024 * 1024) / 1E06;
				// Rounds half-up to two decimals, so 1.430511 becomes 1.43 and 0.004 becomes 0.00.
				BigDecimal cacheSizeMB = new BigDecimal(tempCacheSizeKB).setScale(2, RoundingMode.HALF_UP);
				double cacheSizeDouble = cacheSizeMB.doubleValue();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A total that rounds to zero shows "0MB" rather than the "0.0MB" that
						// concatenating the double would give.
						if (0 == cacheSizeDouble)
							cacheSizeText.setText("0MB");
						else
							cacheSizeText.setText(cacheSizeDouble + "MB");
						cacheSizeText.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	/**
	 * Sends three app-wide broadcasts (action V2 with type 3, V2 with type 1, V3 with type 5) and
	 * one local broadcast (V1 with type 1), so receivers registered for these actions can reload.
	 * It is called from the clear worker threads.
	 */
	void sendRefreshBroadcasts() {
		Intent forwardIntent = new Intent("com.bramero.vwechat.V2");
		forwardIntent.putExtra("type", 3);
		sendBroadcast(forwardIntent);
		Intent chatIntent = new Intent("com.bramero.vwechat.V2");
		chatIntent.putExtra("type", 1);
		sendBroadcast(chatIntent);
		Intent teamIntent = new Intent("com.bramero.vwechat.V3");
		teamIntent.putExtra("type", 5);
		sendBroadcast(teamIntent);
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 1);
		LocalBroadcastManager.getInstance(ClearCacheActivity.this).sendBroadcast(intent);
	}

}
