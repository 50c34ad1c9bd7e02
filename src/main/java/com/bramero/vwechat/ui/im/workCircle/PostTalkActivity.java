/*
 * Collects the text, photos and file attachments of one post, packs the files into a single zip
 * and uploads them with the post's fields. Photos arrive from the camera, the multi-image picker,
 * the gallery or the photo-detail screen, and attachments from the file selector, all through
 * onActivityResult. Each photo is saved as a compressed copy in mDirectory, and its path is added
 * to mPhotoUrl. The send button starts a chain: GetFileTask copies attachments, then ZipFileTask
 * builds mZipFile, then an optional confirmation dialog appears, and finally sendShuoShuo performs
 * the upload. mPhotoUrl, choiceFile, mZipFile, mDirectory and the shared dlg are read and changed
 * across these steps. titleRightBtn is disabled while a send is in progress.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.im.util.Image_Util;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.rennodor.utils.FileUtils;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.ImageUtils;
import com.bramero.vwechat.util.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, item-click and item-long-click listener. Each handler branches on
 * the id of the view or grid that fired.
 */
public class PostTalkActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener,
		OnItemLongClickListener {

	/**
	 * Compared with PostTalkActivity.class.getName() after a successful post. When they match, or
	 * when isShareByWebView is set, only this screen finishes. Otherwise every activity is
	 * finished through ActivityManager.
	 */
	protected String ACTIVITY_NAME = "com.bramero.vwechat.ui.im.workCircle.PostTalkActivity";
	private TextView mLimitTv;
	private GridView mPhotoGv, mFujianGv;
	private Button titleRightBtn;
	/**
	 * Holds paths of compressed image copies in mDirectory, plus the link thumbnail when sharing.
	 * The photo grid shows one more cell than this list, and onItemClick and getHeadFromAlbum
	 * together keep it at no more than 10 entries.
	 */
	protected List<String> mPhotoUrl = new ArrayList<String>();
	private PhotosAdapter mPhotosAdapter;
	private AttachAdapter mAttachAdapter;
	private TextView mLinkNameTv;
	/**
	 * The side of one grid column in pixels, set in onCreate. Image cells use it minus 20.
	 */
	private int mWidthColumn;
	private PopupWindow mPopuWindow;
	protected EditText mContentEt;
	/**
	 * The file the camera writes to. Its path is also stored in mCache under "circleImagePath".
	 */
	private File mPhotoFile;
	/**
	 * mDirectory is the working folder that deleteFile wipes. mZipFile is the upload archive built
	 * by ZipFileTask, and it lives outside mDirectory.
	 */
	protected File mDirectory, mZipFile;
	/**
	 * Chosen in onClick: 4 when there is both text and photos, 1 for text only, 2 for photos only,
	 * 3 for a share. It is sent as "sendType" only when linksInfo is null.
	 */
	private int mSendType;
	/**
	 * Selected recipients, each a '#'-separated string. Field 0 is shown as the name, and field 2
	 * is compared with mAccount and joined into "receiver".
	 */
	private ArrayList<String> mLinkPersonPhNum = new ArrayList<String>();
	private String linkNames = "";
	/**
	 * "1" after the first item of the limit dialog is chosen, "2" after the second (restricted to
	 * picked contacts). It is sent as "scope".
	 */
	private String mLimitType = "1";
	private List<String> mLimitReciverTelNum = new ArrayList<String>();
	private static final int CHOOSE_SENDER = 123;
	private String mFlag = "0";
	private AlertDialog.Builder builder;
	protected AlertDialog.Builder dialog = null;
	private String mTalkContent;
	protected boolean isShareByWebView;
	/**
	 * When not null, sending is treated as a share. It must have 4 elements with "3" first.
	 * Element 1 is added as a photo, element 2 becomes "reserve1" and element 3 becomes "urlLink".
	 */
	protected String[] linksInfo;
	private String mAccount;
	/**
	 * Stores the pending camera path across the camera round trip and supplies the
	 * "ENTERPRISE_INFO" value sent as pk_corp.
	 */
	ACache mCache;
	/**
	 * Progress dialog shared by the picker, file and zip tasks. sendShuoShuo replaces it with a
	 * new instance.
	 */
	private LoadingDialog dlg;

	/**
	 * The recipients dialog, kept so DestAddressAdapter can close it once the last recipient is
	 * removed.
	 */
	private AlertDialog mDialog;
	
	/**
	 * Used both as the request code and as the result code expected back from FileSelectActivity.
	 */
	int FILECODE = 17433;

	// 附件
	ArrayList<String> choiceFile = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up in initData, so initData must run before initView, which attaches
		// listeners to mPhotoGv and mContentEt.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_talk);
		mCache = ACache.get(this);
		// Five columns after 80 px of margin. For example, a 1080 px display gives (1080 - 80) / 5
		// = 200, so cells are 180 px square.
		mWidthColumn = (getWindowManager().getDefaultDisplay().getWidth() - 80) / 5;
		initTakePhotoPop();
		initData();
		initView();
		// Clears the working folder and any leftover zip each time the screen opens.
		deleteFile();
	}

	protected void initView() {
		// A long press opens the removable-recipients list only when the scope is restricted.
		findViewById(R.id.post_talk_limit_ll).setOnLongClickListener(
				new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (mLimitType.equals("2")) {
							deleteLimitPerson();
						}
						// Returning false leaves the long press unconsumed, so Android still
						// delivers the normal click on release, which opens the limit dialog.
						return false;
					}
				});
		mPhotoGv.setOnItemClickListener(this);
		findViewById(R.id.post_talk_link_ll).setOnClickListener(this);
		titleRightBtn = (Button) findViewById(R.id.ll_deletes);
		titleRightBtn.setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.post_talk_limit_ll).setOnClickListener(this);
		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps mTalkContent in step with the field. Sending reads mContentEt directly.
				mTalkContent = s.toString();

			}
		});

		Intent intent = getIntent();
		// A "path" extra seeds the attachment list before the first RefreshView, so the attachment
		// grid shows it at once.
		if (intent.hasExtra("path")) {
			String mailPath = intent.getStringExtra("path");
			if (mailPath.length() > 0 || mailPath != "") {
				choiceFile.add(mailPath);
			}
		}

		RefreshView();
	}

	private void initTakePhotoPop() {
		// The popup's three rows route to onClick as take_photo_ll, photo_album_ll and cancle_ll.
		View pContentView = LayoutInflater.from(this).inflate(
				R.layout.post_photo_popuwindow_layout, null);
		pContentView.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		pContentView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		pContentView.findViewById(R.id.cancle_ll).setOnClickListener(this);
		mPopuWindow = new PopupWindow(pContentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopuWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void deleteLimitPerson() {
		// Lists the current recipients through DestAddressAdapter. The shown dialog is stored in
		// mDialog so the adapter can dismiss it.
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("收件人");
		dialog.setAdapter(new DestAddressAdapter(), null);
		dialog.create();
		mDialog = dialog.show();
	}

	private void show() {
		// Pins the popup across the bottom of the root layout.
		mPopuWindow.showAtLocation((View) findViewById(R.id.post_talk_ll),
				Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		mPopuWindow.setFocusable(true);
		mPopuWindow.setTouchable(true);
		mPopuWindow.setOutsideTouchable(false);
	}

	private void initData() {
		// The caller may pass initial photo paths. A missing extra gives an empty list, so later
		// size() calls are safe.
		mPhotoUrl = getIntent().getStringArrayListExtra("PhotoUrl");
		if (mPhotoUrl == null) {
			mPhotoUrl = new ArrayList<String>();
		}
		mLimitTv = (TextView) findViewById(R.id.post_talk_limit_tv);
		mAccount = LoginUtil.getMemberID(ctx);
		dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		// The working folder sits under Constant.filePath(). mkdir creates only the last level, so
		// the parent must already exist.
		mDirectory = new File(Constant.filePath() + "ALLFILE/");
		if (!mDirectory.exists()) {
			mDirectory.mkdir();
		}
		mLinkNameTv = (TextView) findViewById(R.id.post_talk_link_name_tv);
		mContentEt = (EditText) findViewById(R.id.post_talk_content_et);
		mPhotoGv = (GridView) findViewById(R.id.post_talk_photos_gv);
		mFujianGv = (GridView) findViewById(R.id.post_fujian_gv);

		// The attachment grid gets both click and long-click listeners here. The photo grid's
		// click listener is set in initView.
		mFujianGv.setOnItemClickListener(this);

		mFujianGv.setOnItemLongClickListener(this);
	}

	/**
	 * Renders the drawable at its intrinsic size. A non-opaque drawable gets ARGB_8888 to keep
	 * alpha, and an opaque one gets RGB_565.
	 */
	public Bitmap drawable2Bitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap
				.createBitmap(
						width,
						height,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
								: Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales x and y independently, so the aspect ratio is not kept. For example, 400x300 scaled
	 * to 180x180 uses factors 0.45 and 0.6.
	 */
	public Bitmap initWidthAndHeight(Bitmap bitMap, int newWidth, int newHeight) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
				matrix, true);
		return newBitmap;
	}

	public void RefreshView() {
		// 清空附件缓存
		File filePath = new File(mDirectory.getAbsolutePath() + File.separator
				+ "attachment");
		if (filePath.exists()) {
			try {
				// Empties the attachment copy folder on every refresh, so GetFileTask starts from
				// nothing. If listFiles returns null, the resulting NullPointerException is
				// absorbed by the catch.
				File[] childFiles = filePath.listFiles();
				for (int i = 0; i < childFiles.length; i++) {
					File file = childFiles[i];
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The adapters read mPhotoUrl and choiceFile through the outer fields on every call.
		// Notifying them is therefore enough, even after those fields are reassigned in
		// onActivityResult.
		if (mPhotosAdapter == null) {
			mPhotosAdapter = new PhotosAdapter();
			mPhotoGv.setAdapter(mPhotosAdapter);
		} else {
			mPhotosAdapter.notifyDataSetChanged();
		}
		if (mAttachAdapter == null) {
			mAttachAdapter = new AttachAdapter();
			mFujianGv.setAdapter(mAttachAdapter);
		} else {
			mAttachAdapter.notifyDataSetChanged();
		}

	}

	private void getPhotoFromCamera() {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (sdPath == null) {
			Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
		} else {
			// The file is named by the current time in milliseconds, for example
			// 1700000000000.jpg.
			String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			if (!mDirectory.exists()) {
				mDirectory.mkdirs();
			}
			mPhotoFile = new File(mDirectory.getAbsolutePath(), fileName);
			// The path is cached because onActivityResult reads it back from mCache rather than
			// from mPhotoFile.
			mCache.put("circleImagePath", mDirectory.getAbsolutePath() + "/"
					+ fileName);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mPhotoFile));
			// Request code 1 is handled in the first branch of onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	private void getHeadFromAlbum() {
		Intent intent = new Intent(this, MultiImageFolderActivity.class);
		// Lets the picker take only the remaining room under the cap of 10. For example, 3 photos
		// already chosen allows 7 more.
		intent.putExtra("imageCount", 10 - mPhotoUrl.size());
		startActivityForResult(intent, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int ids = parent.getId();
		Intent intent = new Intent();
		if (ids == R.id.post_talk_photos_gv) {
			// The last cell (position == size) is the add tile.
			if (position == mPhotoUrl.size()) {
				// Photos below the cap open the source popup, and a full grid shows a toast.
				if (mPhotoUrl.size() < 10) {
					show();
				} else {
					Toast.makeText(this, "最多不能超过十张", Toast.LENGTH_SHORT).show();
				}
			} else {

				// Tapping an existing photo opens the detail screen with the full list. Returning
				// result 100 under request 3 replaces mPhotoUrl.
				intent.setClass(this, PostTalkPhotoDetailActivity.class);
				intent.putStringArrayListExtra("PhotoList",
						(ArrayList<String>) mPhotoUrl);
				intent.putExtra("position", position);
				startActivityForResult(intent, 3);
			}

		} else if (ids == R.id.post_fujian_gv) {
			// Any tap on the attachment grid reopens the selector with the current selection,
			// allowing up to 5 files and multiple choice.
			Intent intent1 = new Intent(this, FileSelectActivity.class);
			intent1.putExtra("MAX_COUNT", 5);
			intent1.putExtra("RESULT_CODE", FILECODE);
			intent1.putExtra("BUTTON_STR", "确定");
			intent1.putStringArrayListExtra("CHOICE_LIST", choiceFile);
			intent1.putExtra("IS_SINGLE", false);
			intent1.putExtra("IS_NULL_GO", true);

			startActivityForResult(intent1, FILECODE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.post_talk_link_ll) {
			Toast.makeText(this, "此功能正在开发", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.ll_deletes) {
			// Disabled at once to block repeated sends. Each early exit and each end of the send
			// chain turns it back on.
			titleRightBtn.setClickable(false);
			if (null == linksInfo) {
				// Whitespace-only text counts as empty. Attachments alone do not allow a send;
				// text or photos are required.
				if (mContentEt.getText().toString().trim().length() != 0
						&& mPhotoUrl.size() != 0) {
					mSendType = 4;
					dlg.show();
					// The message says files are being compressed when attachments exist.
					// GetFileTask then hands off to ZipFileTask.
					if (choiceFile.size() > 0) {
						dlg.setMessage("正在压缩文件...");

					} else {
						dlg.setMessage("请稍候...");

					}
					new GetFileTask().execute();
				} else if (mContentEt.getText().toString().trim().length() != 0) {
					mSendType = 1;
					dlg.show();
					if (choiceFile.size() > 0) {
						dlg.setMessage("正在压缩文件...");

					} else {
						dlg.setMessage("请稍候...");

					}
					new GetFileTask().execute();
				} else if (mPhotoUrl.size() != 0) {
					mSendType = 2;
					dlg.show();
					if (choiceFile.size() > 0) {
						dlg.setMessage("正在压缩文件...");

					} else {
						dlg.setMessage("请稍候...");

					}
					new GetFileTask().execute();
				} else {
					Toast.makeText(this, "请选择图片或者输入想说的话", Toast.LENGTH_SHORT)
							.show();
					titleRightBtn.setClickable(true);
				}

			} else {// 分享
				if (linksInfo.length == 4
						&& "3".equals(linksInfo[0])) {
					//分享圈子，缩略图为访问路径
					mPhotoUrl.add(linksInfo[1]);
					mSendType = 3;
					dlg.show();
					dlg.setMessage("请稍候...");
					new GetFileTask().execute();
				} else {
					showToast("分享失败");
				}
			}
		} else if (id == R.id.btn_edit) {
			finish();
		} else if (id == R.id.take_photo_ll) {
			getPhotoFromCamera();
		} else if (id == R.id.photo_album_ll) {
			getHeadFromAlbum();
		} else if (id == R.id.cancle_ll) {
			mPopuWindow.dismiss();
		} else if (id == R.id.post_talk_limit_ll) {
			mFlag = "1";
			selectLimit();
		}
	}

	private void gotoContanctsList() {
		Intent intent = new Intent(this,
				AddressMainSelectorActivity.class);
		intent.putStringArrayListExtra("sendName", mLinkPersonPhNum);
		intent.putExtra("type", 2);
		startActivityForResult(intent, CHOOSE_SENDER);
	}

	private void selectLimit() {
		// Items come from R.array.LimitList. Only positions 0 and 1 are handled.
		builder = new AlertDialog.Builder(this);
		builder.setTitle("")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(R.array.LimitList,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									mLimitTv.setText("公开");
									mLimitType = "1";
									dialog.cancel();
									break;
								case 1:
									// For restricted scope, the label is set later by
									// showLimitName once the contact picker returns.
									mLimitType = "2";
									gotoContanctsList();
									dialog.cancel();
									break;
								}

							}
						}).create().show();
	}

	public void sendShuoShuo() {

		dlg = new LoadingDialog(this, R.style.dialogNeed, "正在发送请稍候...");
		// The dialog is shown only while the activity is not finishing, since showing a dialog on
		// a finishing activity can fail.
		if (null == this || this.isFinishing()) {
		} else {
			dlg.show();
		}

		new AsyncTask<Void, Integer, String>() {
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				// The content is read from the EditText on the background thread at the moment of
				// sending.
				param.put("content", mContentEt.getText().toString());
				param.put("senderPhoneNumber", LoginUtil.getMemberID());
				String corpId = mCache.getAsString("ENTERPRISE_INFO");
				param.put("pk_corp", corpId);

				if (linksInfo == null) {
					param.put("sendType", mSendType + "");
				} else {
					if (linksInfo.length == 4
							&& "3".equals(linksInfo[0])) {
						param.put("sendType", linksInfo[0]);
						param.put("urlLink", linksInfo[3]);
						param.put("reserve1", linksInfo[2]);
					}else {
						showToast("分享失败");
						return null;
					}
				}

				if ("1".equals(mLimitType)) {
					param.put("scope", mLimitType);
				} else if ("2".equals(mLimitType)) {
					param.put("scope", mLimitType);
					// Puts the sender first, then field 2 of each recipient. For example, account
					// A with "Li#x#B" and "Wang#y#C" gives "A;B;C".
					String mLimitReciver = mAccount + "";
					for (int i = 0; i < mLinkPersonPhNum.size(); i++) {
						mLimitReciver += ";"
								+ mLinkPersonPhNum.get(i).split("#")[2];
					}
					param.put("receiver", mLimitReciver);
				}
				String zipUrl = null;
				// An archive is attached only if ZipFileTask left one on disk. An IOException
				// while hashing sends an empty "md5".
				if (mZipFile != null && mZipFile.exists()) {
					zipUrl = mZipFile.getAbsolutePath();
					String md5Str = "";
					try {
						md5Str = FileUtil.fileMD5(zipUrl);
					} catch (IOException e) {
					}
					param.put("md5", md5Str);
				}

				// zipUrl stays null when there is no archive and is passed to requestFile that
				// way.
				return HttpUtil.getInstance().requestFile(param,
						"1403", "fileName", zipUrl);
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed first so every outcome below leaves no progress dialog on
				// screen.
				if (dlg.isShowing()) {
					dlg.dismiss();
				}
				// When detect fails, only the button is re-enabled.
				if (!detect(PostTalkActivity.this)) {
					titleRightBtn.setClickable(true);
				} else if (result == null) {
					Toast.makeText(PostTalkActivity.this, "请求超时，请重试",
							Toast.LENGTH_SHORT).show();
					titleRightBtn.setClickable(true);
				} else if (result.equals("offline")) {
					showOffLineTis(PostTalkActivity.this);
				} else {
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("result");
						// "200" in the "result" field means success. The text, working files,
						// photo list and attachments are all reset before leaving.
						if ("200".equals(status)) {
							mContentEt.setText("");
							deleteFile();
							mPhotoUrl.clear();
							choiceFile.clear();
							RefreshView();
							if (dlg.isShowing()) {
								dlg.dismiss();
							}
							Toast.makeText(PostTalkActivity.this, "发表说说成功",
									Toast.LENGTH_SHORT).show();

							PostTalkActivity.this.setResult(RESULT_OK);
							// 区分从哪个Activity进入发表
							if (ACTIVITY_NAME.equals(PostTalkActivity.class
									.getName()) || isShareByWebView) {
								finish();
							} else {
								VWeChatApplication.getInstance().setGoBack(true);
								ActivityManager.finishAllActivity();
							}

						} else {
							// On a rejected post, the zip is removed so the next send rebuilds it.
							// The server's "resultMsg" is shown, or a default message when it is
							// empty.
							if (mZipFile != null && mZipFile.exists()) {
								mZipFile.delete();
							}
							RefreshView();
							String msgStr = response.getString("resultMsg");
							if (StringUtil.isEmpty(msgStr))
								msgStr = "发表说说失败";

							Toast.makeText(PostTalkActivity.this, msgStr,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(PostTalkActivity.this, "发表说说失败",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					titleRightBtn.setClickable(true);
				}
			}
		}.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the photo-source popup first. Only when the popup is hidden does it leave
		// and clean the working files.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPopuWindow.isShowing()) {
				mPopuWindow.dismiss();
			} else {
				finish();
				deleteFile();
			}
		}
		return false;
	}

	/**
	 * 调整被旋转的照片
	 * 
	 * @param photoFile
	 * @return
	 */
	public Bitmap redressPhoto(File photoFile) {
		// The EXIF angle is read from the original file, because the bitmap decoded by
		// ReducePhotoSize carries no orientation. rotaingImageView then applies that angle.
		int angle = ImageUtils.readPictureDegree(photoFile
				.getAbsolutePath());
		// 设置当前图片的大小
		Bitmap bitmap = ReducePhotoSize(photoFile);
		return rotaingImageView(bitmap, angle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Calendar calendar = Calendar.getInstance();
		// One timestamp name is computed up front and used by whichever branch saves a new photo.
		String name = calendar.getTimeInMillis() + ".jpg";
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The camera path comes from mCache, where getPhotoFromCamera stored it. The original
			// is compressed into a new file in mDirectory and then deleted, so only the copy is
			// listed.
			String fileStr = mCache.getAsString("circleImagePath");
			if (StringUtil.isEmpty(fileStr)) {

			} else {
				// 获取当前文件路径
				File file = new File(fileStr);
				if (file.exists()) {
					mPhotoFile = new File(fileStr);
					File photoFile = new File(mDirectory.getAbsolutePath()
							+ File.separator + name);
					String path = Image_Util.savePicByGZQ(
							mPhotoFile.getAbsolutePath(),
							photoFile.getAbsolutePath());
					mPhotoUrl.add(path);

					mPhotoFile.delete();

					RefreshView();
				}
			}
			if (mPopuWindow.isShowing()) {
				mPopuWindow.dismiss();
			}

		} else if (requestCode == 2) {
			// Resolves the returned content URI to a file path through the MediaStore DATA column,
			// then compresses that image into mDirectory like the camera branch does.
			finishActivity(2);
			if (2 == requestCode && resultCode == RESULT_OK) {
				if (data != null) {
					getContentResolver();
					Uri uri = data.getData();
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(uri, proj, null, null,
								null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						new File(path);
						File photoFile = new File(mDirectory.getAbsolutePath()
								+ File.separator + name);
						String pathStr = Image_Util.savePicByGZQ(path,
								photoFile.getAbsolutePath());
						mPhotoUrl.add(pathStr);
						RefreshView();

						if (mPopuWindow.isShowing()) {
							mPopuWindow.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == CHOOSE_SENDER && data != null) {
			// The picker's list replaces the old selection, and the user's own account (field 2
			// equal to mAccount) is dropped. This branch runs for any resultCode once data is
			// present.
			mLinkPersonPhNum.clear();
			linkNames = "";
			List<String> sendNames = data.getStringArrayListExtra("sendNames");
			for (int i = 0; i < sendNames.size(); i++) {
				String item = sendNames.get(i);
				if (!mAccount.equals(item.split("#")[2])) {
					mLinkPersonPhNum.add(item);
				}
			}

			showLimitName();
		} else if (requestCode == 3 && resultCode == 100) {
			// The detail screen returns the edited list under result code 100.
			mPhotoUrl = data.getStringArrayListExtra("PhotoList");
			RefreshView();
		} else if (requestCode == 0) {
			if (null != data && resultCode == RESULT_OK) {
				dlg.setMessage("请稍候...");
				dlg.show();
				// Picker results are compressed off the main thread in GetIntentDataTask, with the
				// progress dialog shown until it finishes.
				new GetIntentDataTask().execute(data);
			}
		} else if (requestCode == FILECODE && resultCode == FILECODE) {
			// The selector returns FILECODE as its result code, and its list replaces choiceFile
			// entirely.
			choiceFile = data.getStringArrayListExtra("CHOICE_LIST");
			RefreshView();
		}

	}

	public Bitmap ReducePhotoSize(File photoFile) {
		Options opts = new Options();
		// inPurgeable and inInputShareable ask for memory the system can reclaim. RGB_565 uses 2
		// bytes per pixel.
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// 设置位图的颜色数， 必须是RGB565或者是ARGB8888
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// The sample size is picked from the file size: under 50 KB uses 1, under 500 KB uses 2,
		// otherwise 4. For example, a 300 KB 4000x3000 photo decodes at 2000x1500.
		if (photoFile.length() < 50 * 1024) {// 小于50kb
			opts.inSampleSize = 1;
		} else if (photoFile.length() < 500 * 1024) {// 小于500kb
			opts.inSampleSize = 2;
		} else {
			opts.inSampleSize = 4;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(photoFile.getPath(), opts);
	}

	public void deleteFile() {
		// The zip sits in Constant.filePath(), outside mDirectory, so it needs its own delete
		// after the folder is cleared.
		FileUtil.DeleteFile(mDirectory);
		if (mZipFile != null) {
			if (mZipFile.exists()) {
				mZipFile.delete();
			}
		}
	}

	public boolean getNeedZip(File fileInfo) {
		// Returns true for any file; the argument is not inspected.
		return true;
	}

	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 * @param angle
	 * @return
	 */
	private android.graphics.Bitmap rotaingImageView(
			android.graphics.Bitmap bitmap, int angle) {
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Rotation by 90 or 270 degrees swaps the output width and height.
		matrix.postRotate(angle);
		android.graphics.Bitmap resizedBitmap = android.graphics.Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Has one cell more than mPhotoUrl, and the extra last cell is the add tile.
	 */
	class PhotosAdapter extends BaseAdapter {

		public PhotosAdapter() {

		}

		@Override
		public int getCount() {
			return mPhotoUrl.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built and the file decoded again on every call; convertView is
			// not reused.
			ImageView iv = new ImageView(PostTalkActivity.this);
			iv.setLayoutParams(new GridView.LayoutParams(mWidthColumn - 20,
					mWidthColumn - 20));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if (position < mPhotoUrl.size()) {
				Bitmap bitmap = BitmapFactory.decodeFile(mPhotoUrl
						.get(position));
				// A path that fails to decode shows the add-tile image at cell size instead of
				// leaving the cell blank.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.post_talk_add_img);
					iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn
							- 20, mWidthColumn - 20));
				} else {
					// Real photos are scaled to the full column width, and FIT_XY then squeezes
					// them into the 20 px smaller cell.
					iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn,
							mWidthColumn));

				}

			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.post_talk_add_img);
				iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn - 20,
						mWidthColumn - 20));
			}
			return iv;
		}

	}

	public void showLimitName() {
		linkNames = "";
		// An empty selection is labelled "仅自己". Otherwise field 0 of each entry is joined with
		// commas, for example "Li#x#B" and "Wang#y#C" give "Li,Wang".
		if (mLinkPersonPhNum.size() == 0) {
			mLimitTv.setText("仅自己");
		} else {
			for (int i = 0; i < mLinkPersonPhNum.size(); i++) {
				if (i == 0) {
					linkNames += mLinkPersonPhNum.get(i).split("#")[0];
				} else {
					linkNames += "," + mLinkPersonPhNum.get(i).split("#")[0];
				}
			}
			mLimitTv.setText(linkNames);
		}
	}

	/**
	 * Backs the recipients dialog directly on mLinkPersonPhNum, so removals here change what is
	 * sent.
	 */
	private class DestAddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLinkPersonPhNum.size();
		}

		@Override
		public Object getItem(int position) {
			return mLinkPersonPhNum.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(PostTalkActivity.this).inflate(
					R.layout.dest_address_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.del_name);
			name.setText(mLinkPersonPhNum.get(position).split("#")[0]);
			view.findViewById(R.id.del_arrow).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes by the position captured when the row was built. The label
							// and list then refresh, and the dialog closes once nothing is left.
							mLinkPersonPhNum.remove(position);
							if (mLinkPersonPhNum.size() == 0 && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							showLimitName();
							notifyDataSetChanged();
						}
					});
			return view;

		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		int ids = parent.getId();

		// Long presses on the photo grid do nothing.
		if (ids == R.id.post_talk_photos_gv) {

		} else if (ids == R.id.post_fujian_gv) {
			if (choiceFile.size() == 0) {

			} else {
				// The add tile (position equal to the list size) has no file behind it and is
				// ignored.
				if (choiceFile.size() == position) {

				} else {
					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							PostTalkActivity.this);
					// The dialog shows only the file name, taken from the part of the entry before
					// '#'.
					String filePath = choiceFile.get(position).split("#")[0];
					builder.setMessage(new File(filePath).getName());
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
								}
							});
					builder.setNegativeButton("删除附件",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Removes the first entry equal to the one at position, then
									// RefreshView updates the grid.
									choiceFile
											.remove(choiceFile.get(position));
									RefreshView();
								}

							});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		}

		return false;
	}

	/**
	 * Has one cell more than choiceFile. File cells show the image itself when it decodes, or
	 * otherwise an icon chosen by lower-case suffix.
	 */
	class AttachAdapter extends BaseAdapter {

		public AttachAdapter() {

		}

		@Override
		public int getCount() {
			return choiceFile.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(PostTalkActivity.this);
			iv.setLayoutParams(new GridView.LayoutParams(mWidthColumn - 20,
					mWidthColumn - 20));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap bitmap = null;
			// Positions at or past the end of choiceFile are the add tile.
			if (position >= choiceFile.size()) {

				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.post_talk_add_img);
				iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn - 20,
						mWidthColumn - 20));

			} else {

				String filePath = choiceFile.get(position).split("#")[0];
				bitmap = BitmapFactory.decodeFile(filePath);
				String sf = FileUtil.getSuffix(new File(filePath).getName())
						.toLowerCase();
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							FileUtil.getImageId(sf));
					iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn
							- 20, mWidthColumn - 20));
				} else {
					iv.setImageBitmap(initWidthAndHeight(bitmap, mWidthColumn,
							mWidthColumn));
				}

			}

			return iv;
		}

	}

	class GetIntentDataTask extends AsyncTask<Intent, Integer, String> {

		@Override
		protected String doInBackground(Intent... params) {
			// Reads the picker's "dataList" paths from the Intent's extras.
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) params[0]
					.getExtras().getSerializable("dataList");
			if (tDataList != null && tDataList.size() != 0) {
				for (int i = 0; i < tDataList.size(); i++) {
					try {
						String theLarge = tDataList.get(i);
						File oraginFile = new File(theLarge);
						// Missing files are skipped. Each existing one is compressed into a new
						// millisecond-named jpg in mDirectory.
						if (oraginFile.exists()) {
							Calendar calendar = Calendar.getInstance();
							String name = calendar.getTimeInMillis() + ".jpg";
							File photoFile = new File(
									mDirectory.getAbsolutePath()
											+ File.separator + name);
							String path = Image_Util.savePicByGZQ(
									oraginFile.getAbsolutePath(),
									photoFile.getAbsolutePath());
							// mPhotoUrl grows on the background thread. The grid is refreshed only
							// in onPostExecute.
							mPhotoUrl.add(path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Refreshes the grid and closes both the popup and the progress dialog after all paths
			// are processed.
			RefreshView();
			if (mPopuWindow.isShowing()) {
				mPopuWindow.dismiss();
			}
			if (dlg.isShowing()) {
				dlg.dismiss();
			}
		}

	}

	class GetFileTask extends AsyncTask<Intent, Integer, String> {

		@Override
		protected String doInBackground(Intent... params) {
			// The copies go to the attachment folder that RefreshView empties. The folder is
			// created even when there are no attachments, and is then added to the zip only if
			// choiceFile is not empty.
			File outFile = new File(mDirectory.getAbsolutePath()
					+ File.separator + "attachment" + File.separator);
			if (!outFile.exists()) {
				outFile.mkdirs();
			}
			File in = null;
			for (String filePath : choiceFile) {
				in = new File(filePath.split("#")[0]);
				// --文件复制
				FileUtil.fileChannelCopy(in, outFile.getAbsolutePath());

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Zipping starts only from here, so it always sees the finished copies.
			new ZipFileTask().execute();

		}

	}

	class ZipFileTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			// Result codes: 0 means zipped with attachments, 1 means nothing to zip, 2 means
			// zipping failed, 3 means zipped with photos only.
			int result = 0;// 0表示压缩成功
			if (mPhotoUrl.size() == 0 && choiceFile.size() == 0) {
				result = 1;
				// With no photos and no attachments, any old zip is removed and mZipFile is set to
				// null, so sendShuoShuo sends no file.
				if (mZipFile != null && mZipFile.exists()) {
					mZipFile.delete();
				}
				mZipFile = null;
			} else {
				String nowTime = Calendar.getInstance().getTimeInMillis() + "";

				// 设置压缩文件FileZip的名字
				String folderPath = mDirectory.getAbsolutePath();
				if (!new File(folderPath).exists()) {
					new File(folderPath).mkdirs();
				}

				// The archive is named after the member id and the current millisecond time, for
				// example "<memberId>_1700000000000.zip".
				mZipFile = new File(Constant.filePath() + File.separator
						+ LoginUtil.getMemberID() + "_" + nowTime + ".zip");
				ArrayList<File> zipFiles = new ArrayList<File>();
				for (int i = 0; i < mPhotoUrl.size(); i++) {
					File file = new File(mPhotoUrl.get(i));
					zipFiles.add(file);
				}
				// 压缩附件文件夹
				if (choiceFile.size() > 0) {
					// The whole attachment folder is added as one entry after the photos.
					zipFiles.add(new File(mDirectory.getAbsolutePath()
							+ File.separator + "attachment" + File.separator));
				}
				if (zipFiles.size() > 0) {
					try {
						ZipUtils.zipFiles(zipFiles, mZipFile);
						if (choiceFile.size() > 0) {
							result = 0;
						} else {
							result = 3;
						}
					} catch (IOException e) {
						e.printStackTrace();
						result = 2;
					}

				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The shared dialog is closed before any prompt or the upload step, and sendShuoShuo
			// then shows its own.
			if (dlg.isShowing()) {
				dlg.dismiss();
			}
			if (2 == result) {
				showToast("压缩文件失败，请重试！");
			}
			if (result == 0 || result == 1 || result == 3) {
				// Only uploads that include attachments ask for confirmation first. The prompt
				// shows the zip size formatted by FileUtils.getFileSize.
				if (result == 0) {
					// /提示

					AlertDialog.Builder builder = new MyAlertDialog.Builder(
							PostTalkActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage(
							"文件大小为："
									+ FileUtils.getFileSize(mZipFile.length())
									+ "，确定发表说说吗？")
							.setCancelable(false)
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											dialog.dismiss();
											// The upload goes ahead with the zip just built.
											sendShuoShuo();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											dialog.dismiss();
											// Declining re-enables the button and deletes the zip.
											// The attachment copies stay until the next
											// RefreshView.
											titleRightBtn.setClickable(true);
											if (mZipFile.exists()) {
												mZipFile.delete();
											}

										}
									});

					AlertDialog alert = builder.create();
					alert.show();

				} else {
					// Results 1 and 3 upload directly without a prompt.
					sendShuoShuo();
				}

			}
		}

	}
}
