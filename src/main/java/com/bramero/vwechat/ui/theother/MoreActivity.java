/*
 * Drives the settings screen. onCreate builds a logout popup, loads per-member services and the
 * avatar path, then wires each row's click to a settings screen, a web page, a dialog or a
 * background job. Changing the avatar is a chain of activity results: the camera (request 1) or
 * the picker (request 4) leads to a 77x77 crop (request 3). The crop's bitmap is written to
 * photoFilePath and uploaded by SavePersonPhotoTask, which on success copies the file under the
 * server's name and updates the contact record. History restore and logout run on plain threads
 * and report back through runOnUiThread or messageHandler, and holding the About row for five
 * seconds starts MyTimetask.
 */
package com.bramero.vwechat.ui.theother;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LanguageSelectionActivity;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.view.UpdateSettingActivity;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.ChatUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.sqlcipher.SqlcipherUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.adpater.MyDownloadDialog;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.webUtils.LogUpLoadingUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionInfoUtils;
import com.rennodor.library.GetData;
import com.rennodor.library.listener.Result;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled during onCreate; photoFilePath, memberId and loadingDialog must be set by
 * initServices before any avatar or restore flow can run.
 */
public class MoreActivity extends BaseActivity implements OnClickListener {

	private TextView languageText;
	private LinearLayout cancelLayout;
	private LayoutInflater layoutInflater;
	private PopupWindow logoutPopup;
	private View popupView;
	private ACache localCache;
	private WeixinService weixinService;
	/**
	 * Shared by three steps: the camera writes here, the crop result overwrites it, and the upload
	 * and saveAvatarFile read it.
	 */
	private String photoFilePath; // 拍摄图片存储路径
	private AlertDialog.Builder photoDialogBuilder; // 图片选择弹框
	/**
	 * Set from the crop result's data extra; after a successful upload it is replaced by its round
	 * version.
	 */
	private Bitmap photoBitmap; // 用户修改头像完成后接收返回的Bitmap
	private File avatarDir; // 头像文件存储目录
	/**
	 * The default instance from initServices is replaced by new ones in the logout and restore
	 * flows; the avatar upload and messageHandler use whichever instance is current.
	 */
	private LoadingDialog loadingDialog;
	private String memberId; // 成员id
	public ACache aCache;
	private MessageManager messageManager;
	private TextView downloadModelText;
	private CheckBox downloadSelectBox;
	/**
	 * onActivityResult finishes this screen when the font size screen returns RESULT_OK under this
	 * code.
	 */
	private final int fontSizeRequestCode = 10001;// 字体大小设置请求码

	private void initPlaceholder() {
	}

	/**
	 * Builds the bottom confirm popup once, so showLogoutPopup only has to display it. Cancel
	 * dismisses it. Confirm shows a progress dialog, then on a new thread it broadcasts to the IM
	 * notification manager and logs out. It then opens LoginActivity with isQuite set, finishes
	 * every tracked activity and finally finishes itself.
	 */
	private void initLogoutPopup() {
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.workflow_menu, null);
		((Button) popupView.findViewById(R.id.quxiao))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						logoutPopup.dismiss();
					}
				});
		((Button) popupView.findViewById(R.id.queding))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Creating and showing the dialog is wrapped so that a failure here does
						// not stop the logout thread from starting.
						try {
							loadingDialog = new LoadingDialog(MoreActivity.this,
									R.style.dialogNeed,"正在退出...");
							loadingDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Thread(new Runnable() {
							public void run() {
								sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
								LoginUtil.logout("no");
								Intent it = new Intent(MoreActivity.this,
										LoginActivity.class);
								it.putExtra("isQuite", true);
								startActivity(it);
								ActivityManager.finishAllActivities();
								try {
									if (loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
								overridePendingTransition(R.anim.push_in,
										R.anim.push_out);
							}
						}).start();
					}
				});
		logoutPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		logoutPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Every row uses this activity as its click listener and is routed by id in onClick. The About
	 * row also gets a touch listener for the hidden long hold, and the download checkbox is bound
	 * to VersionInfoUtils.
	 */
	private void initViews() {
		languageText = (TextView) findViewById(R.id.tv_current_language);
		updateLanguageText();
		findViewById(R.id.more_change_password_rl).setOnClickListener(this);
		findViewById(R.id.rl_gestures).setOnClickListener(this);
		findViewById(R.id.rl_floatwindow).setOnClickListener(this);
		findViewById(R.id.more_empty_cache).setOnClickListener(this);
		findViewById(R.id.about_v_rl).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.rl_update_log).setOnClickListener(this);
		findViewById(R.id.rl_v_problem).setOnClickListener(this);
		findViewById(R.id.more_tanping_set).setOnClickListener(this);
		findViewById(R.id.all_sqlite_download_rl).setOnClickListener(this);
		findViewById(R.id.strange_discern).setOnClickListener(this);
		findViewById(R.id.rl_get_his_message).setOnClickListener(this);
		findViewById(R.id.rl_font_size).setOnClickListener(this);
		findViewById(R.id.rl_language_selection).setOnClickListener(this);
		// 长按"关于"5秒后触发数据库信息上传
		findViewById(R.id.about_v_rl).setOnTouchListener(
				new View.OnTouchListener() {
					// ACTION_DOWN highlights the row, records the time and replaces any pending
					// timer, so only one MyTimetask is ever scheduled, 5000 ms out. ACTION_UP
					// restores the background and cancels the timer, so a release before five
					// seconds stops the upload. A hold of 5000 ms or more returns true, which
					// consumes the release so the row's click does not also open the About screen.
					// Other events go to the activity's onTouchEvent.
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.color.need_yellow);
							touchDownTime = System.currentTimeMillis();
							if (touchTimer != null) {
								touchTimer.cancel();
							}
							if (touchTimerTask != null) {
								touchTimerTask.cancel();
							}
							touchTimer = new Timer();
							touchTimerTask = new MyTimetask();
							touchTimer.schedule(touchTimerTask, 5 * 1000);
							break;
						case MotionEvent.ACTION_UP:
							v.setBackgroundResource(R.color.color_white);
							if (touchTimer != null) {
								touchTimer.cancel();
							}
							if (touchTimerTask != null) {
								touchTimerTask.cancel();
							}
							long touchUpTime = System.currentTimeMillis();
							if(touchUpTime-touchDownTime>=5*1000){
								return true;
							}
						}
						return onTouchEvent(event);
					}

				});
		findViewById(R.id.rl_get_his_message).setVisibility(View.VISIBLE);
		findViewById(R.id.line_by_history).setVisibility(View.VISIBLE);

		findViewById(R.id.ll_floatwindow).setVisibility(View.VISIBLE);
		//下载按钮
		downloadModelText = (TextView) findViewById(R.id.tv_more_avtivity_download_model);
		downloadSelectBox = (CheckBox) findViewById(R.id.cb_download_select);
		//后台更新
		if(!VersionInfoUtils.getInstance().isSilenceDownload()){
			downloadSelectBox.setChecked(false);
		}
		findViewById(R.id.rl_download_v_newapp).setOnClickListener(this);
		downloadSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VersionInfoUtils.getInstance().setSilenceDownload(isChecked);
			}
		});
		findViewById(R.id.more_msg_remind_rl).setOnClickListener(this);
		findViewById(R.id.more_account_and_security_rl).setOnClickListener(this);

		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		cancelLayout.setOnClickListener(this);
		findViewById(R.id.title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Anchored at the bottom of the root view R.id.more, spanning the full width. Any exception
	 * from showing it is dropped, and the screen then simply stays as it was.
	 */
	private void showLogoutPopup() {
		try {
			logoutPopup.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM
					| Gravity.FILL_HORIZONTAL, 0, 0);
			logoutPopup.setFocusable(true);
			logoutPopup.setTouchable(true);
			logoutPopup.setOutsideTouchable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Called from initViews and again in onResume, so the label shows a choice made in
	 * LanguageSelectionActivity once the user comes back.
	 */
	private void updateLanguageText() {
		if (languageText != null) {
			 String languageName = VWeChatApplication.getCurrentLanguageName(this);
			 languageText.setText(languageName);
		}
	}

	/**
	 * Item 0 of headImageList goes to the camera and item 1 to the picker; any other index does
	 * nothing.
	 */
	private void showHeadImageDialog() {
		photoDialogBuilder = new AlertDialog.Builder(this);
		photoDialogBuilder.setTitle("").setIcon(android.R.drawable.ic_dialog_info).setItems(R.array.headImageList,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							captureImageFromCamera();
							break;
						case 1:
							pickImageFromGallery();
							break;
						}
					}
				});
		Dialog dialog = photoDialogBuilder.create();
		dialog.show();
	}

	/**
	 * A non-image path sends message 7, which messageHandler shows as a "select an image" toast.
	 * Otherwise the file is passed to the crop under request 3. On Android N and later it goes as
	 * a FileProvider URI, before that as a file URI.
	 */
	private void cropSelectedImage(String filePath) {
		if (!FileUtils.isImage(filePath)) {
			messageHandler.sendEmptyMessage(7);
			return;
		}
		File imageFile = new File(filePath);
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
		startActivityForResult(MoreActivity.createCropIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", imageFile) : Uri.fromFile(imageFile)), 3);
	}

	/**
	 * Builds the system crop request for a 1:1 area scaled to 77x77. return-data asks for the
	 * cropped bitmap back in the result's data extra, which saveCroppedBitmap reads. Read
	 * permission is granted so the cropper can open FileProvider URIs.
	 */
	public static Intent createCropIntent(Uri uri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/**");
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 77);
		cropIntent.putExtra("outputY", 77);
		cropIntent.putExtra("return-data", true);
		return cropIntent;
	}

	/**
	 * The result comes back under request 4 and is resolved by handlePickedUriResult.
	 */
	private void pickImageFromGallery() {
		Intent pickIntent;
		pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.select_image)), 4);
	}

	/**
	 * Stops with a toast when the document directory path is null. The camera writes to
	 * photoFilePath, so the later crop and upload read the same file. On N and later a
	 * FileProvider URI with read permission replaces the file URI.
	 */
	private void captureImageFromCamera() {
		if (VWeChatApplication.getInstance().commonDocumentDirPath() == null) {
			Toast.makeText(this, getString(R.string.sdcard_not_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		File imageFile = new File(photoFilePath);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri fileUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = FileProvider.getUriForFile(this,
					"com.bramero.vwechat.fileProvider", imageFile);
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			fileUri = Uri.fromFile(imageFile);
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, 1);
	}

	/**
	 * First closes any activity still open under request 2. Non-OK results and null data end
	 * quietly. Otherwise the returned URI is resolved to a file path through the MediaStore DATA
	 * column and sent to cropSelectedImage. Any query exception, such as a missing column, is
	 * dropped.
	 */
	private void handleGalleryResult(Intent data, int resultCode) {
		finishActivity(2);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		getContentResolver();
		Uri uri = data.getData();
		try {
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.managedQuery(uri, pojo, null, null, null);
			int colIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(colIndex);
			cropSelectedImage(path);
		} catch (Exception e) {
		}
	}

	/**
	 * Tries URIUtils.resolveDocumentPath first and falls back to getRealPathFromUri when that
	 * yields an empty path. Failures end without any feedback to the user.
	 */
	private void handlePickedUriResult(Intent data, int resultCode) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (data == null) {
			return;
		}
		getContentResolver();
		Uri uri = data.getData();
		try {
			String path = URIUtils.resolveDocumentPath(uri);
			if (StringUtils.isEmpty(path)) {
				path = URIUtils.getRealPathFromUri(this, uri);
			}
			cropSelectedImage(path);
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the crop's bitmap over photoFilePath, then shows the loading dialog and starts the
	 * upload. A missing bitmap returns before anything is written. A write failure skips the
	 * upload, leaving the dialog unshown.
	 */
	private void saveCroppedBitmap(Intent data) {
		photoBitmap = (Bitmap) data.getParcelableExtra("data");
		File imageFile = new File(photoFilePath);
		if (photoBitmap == null) {
			return;
		}
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
			bos.close();
			loadingDialog.show();
			new SavePersonPhotoTask().execute();
		} catch (IOException e) {
		}
	}

	// 裁剪刚才拍摄的图片
	private void cropCapturedPhoto() {
		// Runs after request 1 returns OK. The photo just written to photoFilePath goes to the
		// crop under request 3, and exceptions are only printed.
		try {
			sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE"));
			File imageFile = new File(photoFilePath);
			Uri destinationUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				destinationUri = FileProvider.getUriForFile(this,
						"com.bramero.vwechat.fileProvider", imageFile);
			} else {
				destinationUri = Uri.fromFile(imageFile);
			}
			startActivityForResult(MoreActivity.createCropIntent(destinationUri), 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any avatar flow. It builds photoFilePath as the .Avatar directory under
	 * Constant.filePath() plus memberId and ".jpg", creating the directory when it is absent. It
	 * also creates the default loadingDialog that the upload and messageHandler dismiss.
	 */
	private void initServices() {
		localCache = ACache.get(this);
		memberId = LoginUtil.getMemberID(ctx);
		weixinService = new WeixinService();
		messageManager = MessageManager.getInstance(this);
		avatarDir = new File(Constant.filePath() + ".Avatar/");
		if (!avatarDir.exists()) {
			avatarDir.mkdirs();
		}
		photoFilePath = avatarDir.getAbsolutePath() + File.separator + memberId + ".jpg";
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,"请稍候...");
	}

	// 将图片裁剪为圆形
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// Takes the largest centred square and masks it with a rounded rectangle whose radius is
		// half the side, which gives a circle. For a 120x80 bitmap: roundPx is 40, clip is 20, the
		// source is (20,0,100,80) and the output is 80x80. A taller bitmap keeps its top square.
		// The grey mask is drawn first, then SRC_IN keeps bitmap pixels only inside it.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint p = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		RectF rtf = new RectF(dst);
		p.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		p.setColor(0xff424242);
		canvas.drawRoundRect(rtf, roundPx, roundPx, p);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, p);
		return output;
	}

	/**
	 * 将头像文件以URL中的文件名复制到头像目录
	 * @param avatarUrl 头像URL
	 */
	public void saveAvatarFile(String avatarUrl) {
		// A null URL does nothing. The file name is the text after the last slash, so
		// ".../img/a.png" gives "a.png"; a URL with no slash makes substring(-1) throw. The bytes
		// at photoFilePath are copied to that name in the avatar directory. Copy errors are only
		// printed, and the contact record is updated with the URL either way.
		if (avatarUrl != null) {
			int lastIndexOf = avatarUrl.lastIndexOf("/");
			String substring = avatarUrl.substring(lastIndexOf);
			String replaceAll = substring.replaceAll("/", "");
			File sourseFile = new File(photoFilePath);
			File file = new File(avatarDir.getAbsolutePath() + File.separator + replaceAll);
			try {
				FileInputStream fileInputStream = new FileInputStream(sourseFile);
				byte[] buffer = new byte[1024];
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				int read = -1;
				// read returns -1 at end of file, which ends the loop; each pass writes only the
				// bytes actually read.
				while ((read = fileInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, read);
				}
				fileInputStream.close();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 修改联系人头像引用
			weixinService.updateWeixinPicByID(LoginUtil.getMemberID(ctx), avatarUrl, this);
		}
	}

	/**
	 * Request codes: 0 finishes the screen when the result code is 2, 1 is the camera, 2 is the
	 * MediaStore path, 3 is the crop, 4 is the picker and fontSizeRequestCode is the font screen.
	 * super is called after every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == 2) {
				finish();
			}
			break;
		case 1:// 摄像机拍图片返回
			if (resultCode != RESULT_OK) {
				break;
			}
			cropCapturedPhoto();
			break;
		case 2:// 相册选择返回
			handleGalleryResult(data, resultCode);
			break;
		case 3:// 裁剪结束后返回
			// data is checked here only for the bitmap save; handleGalleryResult then returns
			// early on its own for non-OK or null data.
			if (data != null) {
				saveCroppedBitmap(data);
			}
			handleGalleryResult(data, resultCode);
			break;
		case 4:
			// Closes any activity still open under request 4 before resolving the chosen URI.
			finishActivity(4);
			handlePickedUriResult(data, resultCode);
			break;
		case fontSizeRequestCode:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.more_person_photo_setting_iv) {
			showHeadImageDialog();
		} else if (id == R.id.more_change_password_rl) {
			intent.setClass(this, RevisePasswordActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_gestures) {
			intent.setClass(this, GesturesSetActivity.class);
			startActivity(intent);
		}else if(id == R.id.rl_font_size){
			intent.setClass(this, FontSizeSetActivity.class);
			startActivityForResult(intent,fontSizeRequestCode);
		}else if (id == R.id.rl_language_selection) {
			intent.setClass(this, LanguageSelectionActivity.class);
			startActivity(intent);
		} else if (id == R.id.rl_floatwindow) {
			intent.setClass(this, FloatWindowActivity.class);
			startActivity(intent);
		} else if (id == R.id.ll_cancel) {
			finish();
		} else if (id == R.id.more_empty_cache) {
			intent.setClass(this, ClearCacheActivity.class);
			startActivity(intent);
		} else if (id == R.id.about_v_rl) {
			intent.setClass(this, AboutVActivity.class);
			startActivity(intent);
		} else if (id == R.id.logout) {
			showLogoutPopup();
		} else if (id == R.id.rl_v_problem) {
			// The problem row and the update-log row open the same page with the member id and
			// phone number appended; they differ only in hideRight. The later app_name extra
			// replaces the empty one.
			String commonProblemUrl = URLConnect.createHtmlUrl("/h5/html/comProblem/index.html")
					+"&m_id="+LoginUtil.getMemberID()+"&m_telNum="+LoginUtil.getLN();
			Intent browserIntent = new Intent(this, UnifiedBrowserActivity.class);
			browserIntent.putExtra("app_name", "");
			browserIntent.putExtra("url", commonProblemUrl);
			browserIntent.putExtra("isUpload", true);
			browserIntent.putExtra("hideRight", false);
			browserIntent.putExtra("app_name", "常见问题");
			startActivity(browserIntent);
		} else if (id == R.id.rl_update_log) {
			String commonProblemUrl = URLConnect.createHtmlUrl("/h5/html/comProblem/index.html")
					+"&m_id="+LoginUtil.getMemberID()+"&m_telNum="+LoginUtil.getLN();
			Intent browserIntent = new Intent(this, UnifiedBrowserActivity.class);
			browserIntent.putExtra("app_name", "");
			browserIntent.putExtra("url", commonProblemUrl);
			browserIntent.putExtra("isUpload", true);
			browserIntent.putExtra("hideRight", true);
			browserIntent.putExtra("app_name", "常见问题");
			startActivity(browserIntent);
		} else if (id == R.id.more_tanping_set) {
			intent.setClass(this, TanpingSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.more_msg_remind_rl) {
			intent.setClass(this, RemindSetActivity.class);
			startActivity(intent);
		} else if(id == R.id.more_account_and_security_rl){
			intent.setClass(this, AccountAndSecurityActivity.class);
			startActivity(intent);
		} else if(id == R.id.all_sqlite_download_rl){

			UpdateSettingActivity.start(this,0);
		} else if(id == R.id.strange_discern){//陌生人识别
		}else if (id == R.id.rl_get_his_message) {//获取历史消息
			// The user must confirm before restoreHistoryMessages runs. The dialog cannot be
			// cancelled with back, and it is shown only while the activity is not finishing.
			AlertDialog.Builder alterDialog = new MyAlertDialog.Builder(this);
			alterDialog.setTitle(R.string.warm_prompt);
			alterDialog
					.setMessage(R.string.restore_recent_10_days_history_message)
					.setCancelable(false)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									restoreHistoryMessages();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									dialog.dismiss();
								}
							});
			Dialog alert = alterDialog.create();
			if (!isFinishing()) {
				alert.show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initLogoutPopup, initServices and initViews run in this order. initServices supplies
		// photoFilePath and loadingDialog to the flows that the view clicks start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initLogoutPopup();
		initServices();
		initViews();
		initPlaceholder();
		aCache = ACache.get(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with repeat count 0 finishes the screen. false is returned for every key,
		// and the superclass is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Refreshes the new-version badge and the language label each time the screen comes back
		// to the front.
		WorkUtil.setNewVersionVisibility(ctx,findViewById(R.id.show_icon_version));
		super.onResume();
		updateLanguageText();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Created on the UI thread by restoreHistoryMessages and read by messageHandler case 99 to add
	 * progress.
	 */
	MyDownloadDialog downloadDialog;

	/**
	 * Shared with the About row's touch listener: the press time and the single pending timer for
	 * the hidden upload.
	 */
	long touchDownTime =0;
	TimerTask touchTimerTask;
	Timer touchTimer ;

	/**
	 * Fetches all history on a new thread, then dismisses the loading dialog on the UI thread. A
	 * null packet or offline list ends with a "no history" toast. Otherwise the group list is
	 * synced and each message is saved in order, with progress posted as message 99. Afterwards
	 * NotifyMessageHandler gets message 16, the dialog closes, a toast shows and a type 3
	 * broadcast is sent.
	 */
	void restoreHistoryMessages() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				getBaseContext().getString(R.string.getting_history_message));
		loadingDialog.show();
		new Thread(new Runnable() {

			public void run() {
				final CustomPacket packet = ChatUtil.getInstance(ctx)
						.fetchAllHisMsg();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
				if (packet == null || packet.getOfflineList() == null) {
					runOnUiThread(new Runnable() {

						public void run() {
							showToast(getBaseContext().getString(R.string.no_history_message));
						}
					});
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						downloadDialog = new MyDownloadDialog(ctx,
								R.string.empty_string,
								R.string.processing_history_message);
						downloadDialog.show();
					}
				});
				ChatManager manager = new ChatManager(ctx);
				manager.syncGroupList(packet.getGroupList(), messageHandler);
				VWTProtocol.ImMessageList offlineList = packet.getOfflineList();
				int size = offlineList.getImMessagesCount();
				// 进度步长：消息多时每隔delay条加5%，消息少时每条加delay%
				int delay = 0;
				// Worked values: 200 messages give delay 11, so indexes 0, 11, up to 198 post 5
				// each (19 posts, 95 percent) and index 199 posts 100, capped by case 99. 10
				// messages give a step of 9 each, with the last one posting 100. Zero messages
				// skip the loop entirely.
				if (size == 0) {
					delay = 0;
				} else {
					if (size > 90) {
						delay = size / 18;
					} else
						delay = 90 / size;
				}

				// Progress is posted before each save, so the bar reaches 100 just before the last
				// message is stored.
				for (int i = 0; i < size; i++) {
					if(size>90){
						if(i%delay ==0){
							Message message = new Message();
							message.what = 99;
							if(i == size -1 ){
								message.arg1 = 100;
							}else{
								message.arg1 = 5;
							}
							messageHandler.sendMessage(message);
						}else{
							if(i == size -1){
								Message message = new Message();
								message.what = 99;
								message.arg1 = 100;
								messageHandler.sendMessage(message);
							}
						}
					}else{
						Message message = new Message();
						message.what = 99;
						if(i == size -1 ){
							message.arg1 = 100;
						}else{
							message.arg1 = delay;
						}
						messageHandler.sendMessage(message);
					}
					manager.saveMessage(offlineList.getImMessages(i));
				}
				NotifyMessageHandler.getInstance().sendEmptyMessage(16);
				runOnUiThread(new Runnable() {

					public void run() {
						if(downloadDialog != null && downloadDialog.isShowing()){
							downloadDialog.dismiss();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showToast(getBaseContext().getString(R.string.history_message_processing_complete));
								Intent intent = new Intent("com.bramero.vwechat.V2");
								intent.putExtra("type", 3);
								ctx.sendBroadcast(intent);
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Uploads the file at photoFilePath as the avatar field, with userId set to memberId. It uses
	 * HttpUtil.requestFile with the code 1601 and returns the raw response text to onPostExecute.
	 */
	class SavePersonPhotoTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userId", MoreActivity.this.memberId);
			File file = new File(photoFilePath);
			String httpPostResult = HttpUtil.getInstance().requestFile(paramsMap, "1601", "avatar",
					file.getAbsolutePath());
			return httpPostResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (loadingDialog.isShowing() && !isFinishing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!detect(MoreActivity.this)) {
				return;
			}
			if (result == null) {
				Toast.makeText(MoreActivity.this, getString(R.string.avatar_set_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.equals("offline")) {
				showOffLineTis(MoreActivity.this);
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result);
				String code = jsonResult.getString("response_code");
				if ("0000".equals(code)) {
					JSONObject bodyObject = new JSONObject(jsonResult.getString("response_body"));
					String imagePath = bodyObject.getString("avatar");
					saveAvatarFile(imagePath);
					photoBitmap = toRoundBitmap(photoBitmap);
					Intent intent = new Intent("com.bramero.WeixinAddressActivity");
					sendBroadcast(intent);
					Intent intent2 = new Intent("com.bramero.vwechat.V2");
					intent2.putExtra("type", 3);
					sendBroadcast(intent2);
					Toast.makeText(MoreActivity.this, getString(R.string.avatar_set_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MoreActivity.this, getString(R.string.avatar_set_failed), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Created as a field during construction on the UI thread, so it handles messages on the main
	 * looper. It takes messages from cropSelectedImage, ChatManager.syncGroupList and
	 * restoreHistoryMessages. Cases 2, 3 and 6 close loadingDialog before showing their toast.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 文件或文件夹不存在
				Toast.makeText(getApplicationContext(), getString(R.string.file_or_folder_not_exist), Toast.LENGTH_SHORT).show();
				break;
			case 1:// 删除成功
				Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				break;
			case 2:// 通讯录已是最新
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MoreActivity.this, getString(R.string.contacts_already_latest));
				break;
			case 3:// 网络异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MoreActivity.this, getString(R.string.network_exception));
				break;
			case 6:// 解析异常
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				UIHelper.showToast(MoreActivity.this, getString(R.string.parse_exception));
				break;
			case 7:// 请选择图片文件
				UIHelper.showToast(MoreActivity.this, getString(R.string.please_select_image_file));
				break;
			case 99:// 历史消息处理进度
				// arg1 is added to the dialog's current progress and capped at 100. At 95, a step
				// of 5 gives 100, and a final step of 100 also shows 100. Updates are dropped
				// while no dialog is showing.
				if(downloadDialog!=null && downloadDialog.isShowing()){
					 int a = msg.arg1;
					 int b = downloadDialog.getProgress();
					 int i = a + b;
					 if(i >= 100){
						 downloadDialog.updateProgress(100);
					 }else{
						 downloadDialog.updateProgress(i);
					 }
				}
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the Timer thread after the five-second hold. It logs the mail.db path and whether
	 * the file exists. Then, on the UI thread, it calls GetData with the enterprise id, the
	 * SqlcipherUtil key and the LoginUtil.getLN value, and passes the returned data to
	 * LogUpLoadingUtil.updateMeeting.
	 */
	class MyTimetask extends TimerTask {
		@Override
		public void run() {
			File database = ctx.getDatabasePath("mail.db");
			LogFileUtil.getInstance().writePhoneLog(database.getAbsolutePath()+",isHas："+database.exists());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GetData.getData(MoreActivity.this, URLConnect.getEnterpriseId(MoreActivity.this), SqlcipherUtil.getKey(MoreActivity.this), LoginUtil.getLN(MoreActivity.this), new  Result() {
						@Override
						public void doLoad(String data) {
							new LogUpLoadingUtil(MoreActivity.this).updateMeeting(data);
						}
					});
				}
			});

		}
	}
}
