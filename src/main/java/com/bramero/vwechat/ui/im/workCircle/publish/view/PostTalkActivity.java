/*
 * Composes and publishes a work-circle post made of text, photos, up to five file attachments, a
 * list of restricted viewers and a list of up to ten members to remind. Photos from the camera,
 * the album or the launching intent are run through ThumbnailUtils.saveThumbnail into a scratch
 * folder and listed in photoPaths, which the inner grid adapter draws. Attachments live as
 * FileBean entries in selectedFiles, and the first two are mirrored in previewFiles for the
 * collapsed list. Member pickers return "name#phone#id##" strings that fill intimateNames and
 * remindNames. Publishing hands everything to PublishPresenter, which answers through the
 * IPublishView overrides at the end; every change to text, photos or files recomputes whether the
 * publish button is clickable.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.bean.FileBean;
import com.bramero.vwechat.adapter.workCircle.FileListAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.util.FileIconUtils;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PostTalkPhotoDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SelPersonPreActivity;
import com.bramero.vwechat.ui.im.workCircle.publish.presenter.IPublishPresenter;
import com.bramero.vwechat.ui.im.workCircle.publish.presenter.PublishPresenter;
import com.bramero.vwechat.util.MathUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.ViewUtil;
import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTalkActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, IPublishView {

	/**
	 * Compared in showProgress with this class's name. While it holds that name, a successful
	 * publish finishes only this activity; any other value makes it call
	 * ActivityManager.finishActivities instead.
	 */
	protected String activityClassName = "com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity";
	/**
	 * Image paths in display order. initData and the photo-detail result replace this list object
	 * outright. sendPost hands this same list to the presenter.
	 */
	protected List photoPaths = new ArrayList();
	protected GridView photoGrid;
	protected EditText contentEdit;
	/**
	 * Scratch folder for compressed photos and camera captures. clearAttachDir deletes it on
	 * create, on leaving, and after a successful publish.
	 */
	protected File attachDir;

	/**
	 * This class never assigns it; sendPost forwards it to presenter.publish as is.
	 */
	protected String[] sendParams;
	/**
	 * When true, a successful publish finishes only this activity, whatever activityClassName
	 * holds.
	 */
	protected boolean launchedExternally;
	private Button publishButton;
	private TextView limitText;
	/**
	 * Cell side in pixels: one fifth of the screen width after taking 80 px off. For example, a
	 * 1080 px wide screen gives (1080 - 80) / 5 = 200.
	 */
	private int photoSize;
	private ImageView remindIcon;
	private ImageView intimateIcon;
	/**
	 * Selected restricted viewers as "name#phone#id##" strings. The current user's id is filtered
	 * out when the list is filled.
	 */
	private final ArrayList intimateNames = new ArrayList();
	private final ArrayList remindNames = new ArrayList();
	/**
	 * Comma-joined display names, rebuilt by updateIntimateNames.
	 */
	private String intimateNamesText = "";
	private String remindNamesJoined = "";
	/**
	 * Mirror of the edit text, kept by the text watcher so updatePublishButton can read it.
	 */
	private String contentText = "";
	private LoadingDialog loadingDialog;
	private PopupWindow popupWindow;
	private TextView remindNamesText;
	private File cameraFile;
	protected AlertDialog.Builder dialogBuilder = null;
	public FileListAdapter fileAdapter;
	/**
	 * Sent to FileSelectActivity as its "RESULT_CODE" extra and also used as the request code.
	 * onActivityResult accepts the selection only when the result code equals this value too.
	 */
	private final int fileRequestCode = 17433;
	/**
	 * onActivityResult and openIntimateSelector use the literal 1002, so this field must keep that
	 * value.
	 */
	private final int intimateRequestCode = 1002;
	/**
	 * onActivityResult and openRemindSelector use the literal 1003, so this field must keep that
	 * value.
	 */
	private final int remindRequestCode = 1003;

	/**
	 * takePhoto stores the capture path under "circleImagePath", and the camera branch of
	 * onActivityResult reads it back from here rather than from cameraFile.
	 */
	private ACache cache;
	private String memberId;

	private IPublishPresenter presenter;
	private PhotosAdapter photosAdapter;
	private ListView fileListView;

	/**
	 * Every chosen attachment. Each FileBean's path keeps its trailing "#size" suffix, and that
	 * full string is what gets published.
	 */
	public ArrayList selectedFiles = new ArrayList();
	private RelativeLayout addFileLayout;
	private ImageView addFileIcon;
	private TextView addFileText;
	private TextView extendText;
	/**
	 * At most the first two attachments, shown while the list is collapsed.
	 */
	public ArrayList previewFiles = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_talk);
		// Screen metrics are read here only to size the photo cells.
		cache = ACache.get(this);
		DisplayMetrics h_dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(h_dm);
		photoSize = (h_dm.widthPixels - 4 * 20) / 5;
		// initData must run before initViews, because initViews uses the grid, the edit text and
		// the loading dialog that initData sets up. clearAttachDir also needs the attachDir that
		// initData assigns.
		initPopupWindow();
		initData();
		initViews();
		clearAttachDir();
		presenter = new PublishPresenter(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Removes the scratch folder with FileUtils.deleteQuietly. Callers are onCreate, confirmExit
	 * and the success path of showProgress.
	 */
	public void clearAttachDir() {
		FileUtils.deleteQuietly(attachDir);
	}

	/**
	 * init views
	 */
	protected void initViews() {
		photoGrid.setOnItemClickListener(this);
		findViewById(R.id.rl_remind).setOnClickListener(this);
		publishButton = (Button) findViewById(R.id.btn_publish);
		publishButton.setOnClickListener(this);
		// The button stays unclickable until updatePublishButton runs, first through the refresh
		// calls at the end of this method.
		setPublishEnabled(false);
		remindNamesText = (TextView) findViewById(R.id.tv_remind_names);
		intimateIcon = (ImageView) findViewById(R.id.iv_initmate);
		remindIcon = (ImageView) findViewById(R.id.iv_remind);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.rl_intimate).setOnClickListener(this);

		fileListView = (ListView) findViewById(R.id.lv_fujian);
		fileListView.setOnItemClickListener(this);
		fileListView.setOnItemLongClickListener(this);
		addFileLayout = (RelativeLayout) findViewById(R.id.rl_add_fujian);
		addFileLayout.setOnClickListener(this);
		addFileIcon = (ImageView) findViewById(R.id.iv_add_fujian);
		addFileText = (TextView) findViewById(R.id.tv_add_fujian);
		extendText = (TextView) findViewById(R.id.tv_extend);
		// Switches the file list between all attachments and the two-item preview, and records the
		// choice in filesExpanded so refreshFileList rebuilds the same view. The branches compare
		// the label with two literal texts, while the label is set from R.string.collapse and
		// R.string.expand; those resources must render exactly these texts, or neither branch
		// runs.
		extendText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (extendText.getText().toString().equals("展开")) {
					extendText.setText(R.string.collapse);
					filesExpanded = true;
					fileAdapter = new FileListAdapter(PostTalkActivity.this, selectedFiles);
				} else if (extendText.getText().toString().equals("收起")) {
					extendText.setText(R.string.expand);
					filesExpanded = false;
					fileAdapter = new FileListAdapter(PostTalkActivity.this, previewFiles);
				}
				fileListView.setAdapter(fileAdapter);
				// Called after the adapter swap so the list height is recomputed from the new
				// rows.
				ViewUtil.setListViewHeight(fileListView);
			}
		});

		//content edittext watcher.
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				contentText = s.toString();
				updatePublishButton();
			}
		});

		// An optional "path" extra preloads one attachment. Name and size come from the part
		// before the first "#", while the whole string is kept as the path. For example,
		// "/sdcard/a.pdf#2048" reads name and length from /sdcard/a.pdf and keeps
		// "/sdcard/a.pdf#2048". Here the size is the raw byte count from File.length, not a
		// formatted string.
		Intent intent = getIntent();
		if (intent.hasExtra("path")){
			String file = intent.getStringExtra("path");
			if (file.length() > 0 || file != ""){
				FileBean fileBean = new FileBean();
				File resFile;
				if (file.split("#").length > 1){
					resFile = new File(file.split("#")[0]);
				}else {
					resFile = new File(file);
				}
				fileBean.setFileName(resFile.getName());
				fileBean.setFilePath(file);
				fileBean.setFileSize("" + resFile.length());
				fileBean.setImgId(FileIconUtils.getIconResId(resFile.getName()));
				selectedFiles.add(fileBean);
				// Keeps the preview list at no more than two entries.
				if (previewFiles.size() < 2){
					previewFiles.add(fileBean);
				}
			}
		}

		// The first refreshPhotoGrid call creates and attaches the grid adapter.
		refreshPhotoGrid();
		refreshFileList();
	}

	/**
	 * Reads photoPaths directly each time it is asked, so a replaced list shows after
	 * notifyDataSetChanged. Each cell is a fresh ImageView, and its image is decoded from the file
	 * on every getView call.
	 */
	class PhotosAdapter extends BaseAdapter {

		public PhotosAdapter() {

		}

		@Override
		public int getCount() {
			// fewer than 10 photos: add an "add photo" item.
			if (photoPaths.size() == 10) {
				return photoPaths.size();
			} else {
				return photoPaths.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(PostTalkActivity.this);
			// Cells are photoSize - 20 pixels square, e.g. 180 for a 200 px photoSize. Photos are
			// scaled to the full photoSize, and FIT_XY fits them into the cell.
			imageView.setLayoutParams(new AbsListView.LayoutParams(photoSize - 20, photoSize - 20));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// show photo.
			if (position < photoPaths.size()) {
				Bitmap bitmap = BitmapFactory.decodeFile((String) photoPaths.get(position));
				// A file that cannot be decoded is drawn with the add-image drawable at cell size.
				if (bitmap == null) {
					Bitmap bitmapSrc = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
					imageView.setImageBitmap(scaleBitmap(bitmapSrc, photoSize - 20, photoSize - 20));

				} else {
					imageView.setImageBitmap(scaleBitmap(bitmap, photoSize, photoSize));

				}
			} else {
				// adding photo.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.post_talk_add_img);
				imageView.setImageBitmap(scaleBitmap(bitmap, photoSize - 20, photoSize - 20));
			}
			return imageView;
		}

	}

	/**
	 * Scales width and height by separate factors, so the aspect ratio can change. For example,
	 * 400x300 to 200x200 uses factors 0.5 and about 0.667. createBitmap is called with filtering
	 * on.
	 */
	public Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		return newBM;
	}

	/**
	 * Reads the rotation stored for the file through ImageUtils.getRotateDegree, decodes a
	 * downsampled copy, then rotates it by that angle.
	 */
	public Bitmap loadRotatedBitmap(File src) {
		Bitmap bitmap = null;
		final int degree = ImageUtils.getRotateDegree(src.getAbsolutePath());
		bitmap = decodeSampledBitmap(src);
		bitmap = rotateBitmap(bitmap, degree);
		return bitmap;
	}

	/**
	 * Rotates about the origin, and createBitmap sizes the output to the rotated bounds.
	 */
	private Bitmap rotateBitmap(Bitmap src, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
	}

	/**
	 * Picks the sample size from the file's byte length: under 50 KB full size, under 500 KB half,
	 * otherwise a quarter. For example, a 300 KB 4000x3000 JPEG decodes to 2000x1500. RGB_565 uses
	 * two bytes per pixel.
	 */
	public Bitmap decodeSampledBitmap(File src) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		if (src.length() < 50 * 1024) { // 50KB
			options.inSampleSize = 1;
		} else if (src.length() < 500 * 1024) { // 500KB
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 4;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(src.getPath(), options);
	}

	/**
	 * on back: ask before discarding the edited content.
	 */
	private void confirmExit() {
		// Asks only when text, photos or files exist; chosen members alone do not trigger the
		// dialog.
		if (contentEdit.getText().toString().length() > 0 || photoPaths.size() > 0 || selectedFiles.size() > 0) {
			android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle(getString(R.string.friendly_reminder));
			String filePath = getString(R.string.exit_edit);
			builder.setMessage(filePath).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// close the key board.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
					finish();
					clearAttachDir();
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			// Shows the dialog only while the activity is not finishing; any exception from show
			// is printed and ignored.
			if (!isFinishing()) {
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			finish();
			clearAttachDir();
		}
	}

	/**
	 * publish the content, photos and attachments.
	 */
	protected void sendPost() {
		// Made unclickable first so repeated taps do nothing until a presenter callback or the
		// dialog cancel listener re-enables it.
		setPublishEnabled(false);

		// setContent
		String content = contentEdit.getText().toString();

		// The presenter receives the live photoPaths and member lists, not copies.
		List photos = photoPaths;

		List filesList = new ArrayList<>();
		// Paths are sent with their "#size" suffix as stored.
		for (FileBean fileBean : (ArrayList<FileBean>) selectedFiles){
			filesList.add(fileBean.getFilePath());
		}

		ArrayList toMemberNames = intimateNames;
		ArrayList atMemberNames = remindNames;

		presenter.publish(content, photos,filesList, toMemberNames, atMemberNames, sendParams);
	}

	/**
	 * Posted to the main thread after album compression. It refreshes both lists and closes the
	 * popup and the loading dialog opened for request 0.
	 */
	private void clearAndRefresh() {
		refreshFileList();
		refreshPhotoGrid();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Runs on the background executor. Each album path that exists on disk is compressed into
	 * attachDir under a millisecond-timestamp name and appended to photoPaths. A failure on one
	 * file is printed and the loop goes on. The UI refresh is always posted back through the
	 * handler, including when the album returns nothing.
	 */
	private void compressSelectedPhotos(Intent data, Handler handler) {
		List<String> paths = Album.parseResult(data);
		if (paths == null || paths.size() == 0) {
			handler.post(() -> clearAndRefresh());
			return;
		}

		for (int i = 0; i < paths.size(); i++) {
			try {
				String path = paths.get(i);
				File srcFile = new File(path);
				if (srcFile.exists()) {
					String tempName = Calendar.getInstance().getTimeInMillis() + ".jpg";
					File tempFile = new File(attachDir.getAbsolutePath() + File.separator + tempName);
					String compressedPath = ThumbnailUtils.saveThumbnail(srcFile.getAbsolutePath(), tempFile.getAbsolutePath(), 960, 1024 * 1024L);
					photoPaths.add(compressedPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		handler.post(() -> clearAndRefresh());
	}

	private void compressInBackground(Intent data) {
		// A new single-thread executor is created for each album result.
		Executor executorService = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());
		executorService.execute(() -> compressSelectedPhotos(data, handler));
	}

	/**
	 * init popup window.
	 */
	private void initPopupWindow() {
		// The three popup rows share onClick as their listener.
		View view = LayoutInflater.from(this).inflate(R.layout.post_photo_popuwindow_layout, null);
		view.findViewById(R.id.take_photo_ll).setOnClickListener(this);
		view.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		view.findViewById(R.id.cancle_ll).setOnClickListener(this);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * show the popup window below.
	 */
	private void showPhotoPopup() {
		// Focus and touch flags are set after showing; the window is shown at the bottom of the
		// root layout.
		View rootView = findViewById(R.id.post_talk_ll);
		// bottom, full width
		popupWindow.showAtLocation(rootView, 87, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * do some small initiations.
	 */
	private void initData() {
		// The "PhotoUrl" extra may preload photos; a missing extra yields an empty list, so
		// photoPaths is never null after this.
		photoPaths = (this.getIntent().getStringArrayListExtra("PhotoUrl"));
		if (photoPaths == null) {
			photoPaths = new ArrayList<String>();
		}
		limitText = (TextView) findViewById(R.id.post_talk_limit_tv);
		memberId = LoginUtil.getMemberID(ctx);

		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getBaseContext().getString(R.string.please_wait));
		// Cancelling the wait dialog stops the presenter's work and lets the user press publish
		// again.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				presenter.cancel();
				setPublishEnabled(true);
			}
		});

		// mkdir creates only the last folder level, so it relies on Constant.filePath() already
		// existing.
		attachDir = new File(Constant.filePath() + "ALLFILE/");
		if (!attachDir.exists()) {
			attachDir.mkdir();
		}

		contentEdit = ((EditText) findViewById(R.id.post_talk_content_et));
		photoGrid = ((GridView) findViewById(R.id.post_talk_photos_gv));
	}

	/**
	 * called back by camera, album, photo detail, member and file selectors.
	 *
	 * @param requestCode request code.
	 * @param resultCode  result code.
	 * @param data        the data return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One timestamp name is made per result and shared by the camera and gallery branches.
		String tempName = Calendar.getInstance().getTimeInMillis() + ".jpg";
		// Camera result: the capture path comes from the cache. The capture is compressed into a
		// new scratch file, then the original capture is deleted.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = cache.getAsString("circleImagePath");
			if (!StringUtils.isEmpty(path) && new File(path).exists()) {
				cameraFile = new File(path);
				File tempFile = new File(attachDir.getAbsolutePath() + File.separator + tempName);
				String compressedPath = ThumbnailUtils.saveThumbnail(cameraFile.getAbsolutePath(), tempFile.getAbsolutePath(), 960, 1024 * 1024L);
				photoPaths.add(compressedPath);
				cameraFile.delete();
				refreshFileList();
				refreshPhotoGrid();
			}
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

		} else if (requestCode == 2) {
			finishActivity(2);
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				try {
					Uri uri = data.getData();
					String[] proj={MediaStore.Images.Media.DATA};
					Cursor cursor=managedQuery(uri, proj, null, null, null);
					int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String url =cursor.getString(column_index);
					File tempFile = new File(attachDir.getAbsolutePath() + File.separator + tempName);
					String compressedPath = ThumbnailUtils.saveThumbnail(url, tempFile.getAbsolutePath(), 960, 1024 * 1024L);
					photoPaths.add(compressedPath);
					refreshPhotoGrid();
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1002) {
			if (data == null) {
				return;
			}
			intimateNames.clear();
			intimateNamesText = "";
			List<String> names =  data.getStringArrayListExtra("sendNames");
			for (int i = 0; i < names.size(); ++i) {
				String s = names.get(i);
				String id = s.split("#")[2];
				if (!memberId.equals(id)) {
					intimateNames.add(s);
				}
			}
			limitText.setText(intimateNamesText);
			updateIntimateNames();
		} else if (requestCode == 1003) {
			if (data == null) {
				return;
			}
			List<String> names =  data.getStringArrayListExtra("sendNames");
			// Eleven or more returned names, counted before removing the current user, are
			// rejected with a toast, and the previous selection stays.
			if (names.size() > 10) {
				Toast.makeText(this, getString(R.string.max_remind_10_people), Toast.LENGTH_LONG).show();
				return;
			}
			remindNames.clear();
			remindNamesJoined = "";
			for (int i = 0; i < names.size(); ++i) {
				String s = names.get(i);
				String id = s.split("#")[2];
				if (!memberId.equals(id)) {
					remindNames.add(s);
				}
			}
			updateRemindNames();
		} else if (requestCode == 3 && resultCode == 100) {// photo list edited in the detail page.
			photoPaths = data.getStringArrayListExtra("PhotoList");
			refreshFileList();
			refreshPhotoGrid();
		} else if (requestCode == 0) {
			if (data == null) {
				return;
			}

			if (resultCode == RESULT_OK) {
				loadingDialog.setMessage(getString(R.string.please_wait));
				loadingDialog.show();
				compressInBackground(data);
			}
		} else if(requestCode == fileRequestCode){
			// The selector returns the whole selection, since it received the current paths as
			// CHOICE_LIST. Both lists are therefore rebuilt from scratch rather than appended.
			if (resultCode == fileRequestCode){
				ArrayList<String> pathList = data.getStringArrayListExtra("CHOICE_LIST");
				selectedFiles.clear();
				previewFiles.clear();
				// Each entry is the full path with "#" and the byte size appended. For
				// "/sdcard/doc/report.pdf#20480" the name is "report.pdf" and the size is
				// formatted from 20480. The whole string, suffix included, is kept as the file
				// path and sent on publish. The size follows the last "#", so a name may itself
				// contain "#".
				for (String s:pathList){
					String filePath = s;
					String temp = s.substring(s.lastIndexOf(File.separator) + 1);
					String fileSize = MathUtil.formatFileSize(Long.parseLong(temp.substring(temp.lastIndexOf("#") + 1)));
					String fileName = temp.substring(0, temp.lastIndexOf("#"));
					FileBean fileBean = new FileBean();
					fileBean.setFileName(fileName);
					fileBean.setFilePath(filePath);
					fileBean.setFileSize(fileSize);
					fileBean.setImgId(FileIconUtils.getIconResId(fileName));

					selectedFiles.add(fileBean);
					if (previewFiles.size() < 2){
						previewFiles.add(fileBean);
					}
				}
				refreshFileList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.rl_remind) {
			openRemindSelector();
		} else if (viewId == R.id.btn_publish) {
			sendPost();
		} else if (viewId == R.id.btn_back) {
			confirmExit();
		} else if (viewId == R.id.take_photo_ll) {
			takePhoto();
		} else if (viewId == R.id.photo_album_ll) {
			openAlbum();
		} else if (viewId == R.id.cancle_ll) {
			popupWindow.dismiss();
		} else if (viewId == R.id.rl_intimate) {
			openIntimateSelector();
		} else if (viewId == R.id.rl_add_fujian) {
			// Current paths, suffix included, go to the selector so it can preselect them.
			// MAX_COUNT 5 matches the limit at which refreshFileList hides the add entry.
			ArrayList<String> selectedPaths = new ArrayList<String>();
			for (FileBean f : (ArrayList<FileBean>) selectedFiles){
				selectedPaths.add(f.getFilePath());
			}
			Intent intent = new Intent(this, FileSelectActivity.class);
			intent.putExtra("MAX_COUNT", 5);
			intent.putExtra("RESULT_CODE", fileRequestCode);
			intent.putExtra("BUTTON_STR", "确定");
			intent.putStringArrayListExtra("CHOICE_LIST", selectedPaths);
			intent.putExtra("IS_SINGLE", false);
			intent.putExtra("IS_NULL_GO", true);
			startActivityForResult(intent, fileRequestCode);
		}
	}

	/**
	 * show and select all names will be talk to.
	 */
	private void openIntimateSelector() {
		// With nothing chosen, the full contact picker opens, and SelLimitMemberCallback fills
		// intimateNames directly. Otherwise SelPersonPreActivity shows the current names, and its
		// result arrives as request 1002.
		if (intimateNames == null || intimateNames.size() <= 0) {
			new ContactsBuilder().addFlag(2).addFlag(16).addFlag(32).setTag("search_history_work").addFlag(4096).putExtra("needGroup", true).setKeyword(
					LoginUtil.getCorpID()).setCallback(new SelLimitMemberCallback()).setItemProvider(new ContactsItemProviderImpl() {
				@Override
				public ContactItem createItem(WeixinInfo bean, PickMode mode) {
					final ContactItem contactItem = new ContactItem(bean, mode);
					// The current user's own entry is marked with setDisNeedSelf(true).
					if (bean.getId().equals(LoginUtil.getMemberID())) {
						contactItem.setDisNeedSelf(true);
					}
					return contactItem;
				}
			}).start(ctx);
		} else {
			Intent intent = new Intent(this, SelPersonPreActivity.class);
			intent.putStringArrayListExtra("sendName", intimateNames);// this list are names selected before.
			intent.putExtra("from", 1);// means the selector method is from intimate select.
			startActivityForResult(intent, 1002);
		}
	}

	/**
	 * name remind selector from within company members.
	 */
	private void openRemindSelector() {
		// Same two routes as openIntimateSelector, using SelRemindMemberCallback and request 1003.
		if (remindNames == null || remindNames.size() <= 0) {
			new ContactsBuilder().addFlag(2).addFlag(16).addFlag(4096).setTag("search_history_work").setItemProvider(new ContactsItemProviderImpl() {
				@Override
				public ContactItem createItem(WeixinInfo bean, PickMode mode) {
					final ContactItem contactItem = new ContactItem(bean, mode);
					if (bean.getId().equals(LoginUtil.getMemberID())) {

						contactItem.setDisNeedSelf(true);
					}
					return contactItem;
				}
			}).putExtra("mLimit", 10).putExtra("needGroup", true).setKeyword(LoginUtil.getCorpID()).setCallback(new SelRemindMemberCallback()).start(ctx);
		} else {
			Intent intent = new Intent(this, SelPersonPreActivity.class);
			intent.putStringArrayListExtra("sendName", remindNames);
			intent.putExtra("from", 2);
			startActivityForResult(intent, 1003);
		}
	}

	/**
	 * make send enable or disable.
	 *
	 * @param enable true or false.
	 */
	private void setPublishEnabled(boolean enable) {
		// Only clickability changes; the button's look is left untouched.
		publishButton.setClickable(enable);
	}

	/**
	 * Receives the contact picker's choice for restricted viewers. It builds the same
	 * "name#phone#id##" strings that onActivityResult parses, drops the current user, updates the
	 * views through runOnUiThread, then counts down the latch the caller waits on.
	 */
	private class SelLimitMemberCallback extends ContactCallback.ContactCallbackImpl {
		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public boolean acceptInList(WeixinInfo bean, List weixinInfos) {
			// The current user can never be picked.
			if (bean.getId().equals(LoginUtil.getMemberID(null))) {
				return false;
			}
			return true;
		}

		@Override
		public boolean waitAndCountDown(List weixinInfo, final CountDownLatch latch) {
			List<String> sttcceMember = new ArrayList<String>();
			for (WeixinInfo member : (List<WeixinInfo>) weixinInfo) {
				String m = member.getMemberName() + "#" + member.getTelNum() + "#" + member.getId() + "##";
				sttcceMember.add(m);
			}

			intimateNames.clear();
			intimateNamesText = "";
			for (int i = 0; i < sttcceMember.size(); ++i) {
				String s = sttcceMember.get(i);
				String id = s.split("#")[2];
				if (!memberId.equals(id)) {
					intimateNames.add(s);
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//show the selected names.
					updateIntimateNames();
				}
			});

			latch.countDown();
			return true;
		}
	}

	/**
	 * Remind variant of the picker callback. It writes remindNames and refuses further picks once
	 * ten are chosen.
	 */
	private class SelRemindMemberCallback extends ContactCallback.ContactCallbackImpl {
		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public boolean acceptInList(WeixinInfo bean, List weixinInfos) {
			// Rejects a pick when ten or more are already chosen. For example, with ten chosen,
			// size 10 > 9 shows the toast and refuses the eleventh.
			if (weixinInfos != null && weixinInfos.size() > 9) {
				Context context = PostTalkActivity.this;
				android.widget.Toast.makeText(context, context.getString(R.string.max_remind_10_people), android.widget.Toast.LENGTH_SHORT).show();
				return false;
			}
			if (bean.getId().equals(LoginUtil.getMemberID(null))) {
				return false;
			}
			return true;
		}

		@Override
		public boolean waitAndCountDown(List weixinInfo, final CountDownLatch latch) {
			List<String> sttcceMember = new ArrayList<String>();
			for (WeixinInfo member : (List<WeixinInfo>) weixinInfo) {
				String m = member.getMemberName() + "#" + member.getTelNum() + "#" + member.getId() + "##";
				sttcceMember.add(m);
			}
			remindNames.clear();
			remindNamesJoined = "";
			for (int i = 0; i < sttcceMember.size(); ++i) {
				String s = sttcceMember.get(i);
				String id = s.split("#")[2];
				if (!memberId.equals(id)) {
					remindNames.add(s);
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//show the selected names.
					updateRemindNames();
				}
			});

			latch.countDown();
			return true;
		}
	}

	private void takePhoto() {
		// A null document directory stops the camera with a toast.
		if (VWeChatApplication.getInstance().commonDocumentDirPath() == null) {
			Toast.makeText(PostTalkActivity.this, getBaseContext().getString(R.string.sdcard_not_exists_cannot_take_photo), Toast.LENGTH_LONG).show();
		} else {
			if (PhoneRightsUtils.checkCameraPermission(PostTalkActivity.this)) {
				String tempName = Calendar.getInstance().getTimeInMillis() + ".jpg";
				if (!attachDir.exists()) {
					attachDir.mkdirs();
				}
				cameraFile = new File(attachDir.getAbsolutePath(), tempName);
				// The path is also stored in the cache because the camera branch of
				// onActivityResult reads it from there.
				cache.put("circleImagePath", attachDir.getAbsolutePath() + "/" + tempName);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The authority must match a FileProvider declared in the app manifest, or
				// getUriForFile throws.
				Uri imageUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", cameraFile);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 1);
			}
		}
	}

	private void openAlbum() {
		if (PhoneRightsUtils.checkStoragePermissionWithDialog(PostTalkActivity.this)){
			// Album request code 0, allowing 9 - photoPaths.size() picks; for example, with four
			// photos, five more.
			Album.startAlbum(this, 0, 9 - photoPaths.size(), 4, Album.IOSTYPE,false);
		}
	}

	/**
	 * set send button can be clicked status.
	 */
	private void updatePublishButton() {
		// The length of the linkTextView text counts too, so linked content alone can enable
		// publishing.
		int featureLen = ((TextView) findViewById(R.id.linkTextView)).length();
		boolean canPublish = (contentText.length() != 0) || selectedFiles.size() != 0 || photoPaths.size() != 0 || featureLen != 0;
		setPublishEnabled(canPublish);
	}

	/**
	 * Joins the first "#" segment of each entry with commas. For example, ["A#1#7##","B#2#8##"]
	 * shows "A,B", and the icon switches to the selected variant. An empty list restores the plain
	 * icon and leaves the text empty.
	 */
	private void updateIntimateNames() {
		limitText.setText("");
		if (intimateNames.size() == 0) {
			intimateIcon.setImageResource(R.drawable.intimate_circle_icon);
			return;
		}
		intimateNamesText = "";
		intimateIcon.setImageResource(R.drawable.intimate_circle_b_icon);
		for (int i = 0; i < intimateNames.size(); ++i) {
			if (i == 0) {
				intimateNamesText += ((String) intimateNames.get(i)).split("#")[0];
			} else {
				intimateNamesText += "," + ((String) intimateNames.get(i)).split("#")[0];
			}
		}
		limitText.setText(intimateNamesText);
	}

	/**
	 * Same joining as updateIntimateNames, for the remind list and its own label and icon.
	 */
	private void updateRemindNames() {
		remindNamesText.setText("");
		if (remindNames.size() == 0) {
			remindIcon.setImageResource(R.drawable.remind_icon);
			return;
		}
		remindNamesJoined = "";
		remindIcon.setImageResource(R.drawable.remind_b_icon);
		for (int i = 0; i < remindNames.size(); ++i) {
			if (i == 0) {
				remindNamesJoined += ((String) remindNames.get(i)).split("#")[0];
			} else {
				remindNamesJoined += "," + ((String) remindNames.get(i)).split("#")[0];
			}
		}
		remindNamesText.setText(remindNamesJoined);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int parentId = parent.getId();
		Intent intent = new Intent();
		if (parentId == R.id.post_talk_photos_gv) {
			// The add cell is at position photoPaths.size(). Any other cell opens the detail page
			// as request 3 with the list and the tapped index.
			if (position == photoPaths.size()) {
				if (photoPaths.size() < 10) {
					//add photo.
					showPhotoPopup();
				} else {
					Toast.makeText(this, getString(R.string.max_ten_photos), Toast.LENGTH_LONG).show();
				}
			} else {
				// open the photo detail.
				intent.setClass(this, PostTalkPhotoDetailActivity.class);
				intent.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
				intent.putExtra("position", position);
				startActivityForResult(intent, 3);
			}
		} else if (parentId == R.id.lv_fujian){
			// Tapping an attachment reopens the file selector with the current choices, as the add
			// entry does.
			if (PhoneRightsUtils.checkStoragePermissionWithDialog(PostTalkActivity.this)){
				ArrayList<String> selectedPaths = new ArrayList<String>();
				for (FileBean f : (ArrayList<FileBean>) selectedFiles){
					selectedPaths.add(f.getFilePath());
				}
				Intent j = new Intent(this, FileSelectActivity.class);
				j.putExtra("MAX_COUNT", 5);
				j.putExtra("RESULT_CODE", fileRequestCode);
				j.putExtra("BUTTON_STR", "确定");
				j.putStringArrayListExtra("CHOICE_LIST", selectedPaths);
				j.putExtra("IS_SINGLE", false);
				j.putExtra("IS_NULL_GO", true);
				startActivityForResult(j, fileRequestCode);
			}
		}
	}

	/**
	 * Empties the "attachment" subfolder of attachDir, not the compressed photos stored directly
	 * in attachDir. If listFiles returns null, the resulting exception is caught and printed.
	 */
	public void refreshPhotoGrid() {
		//clear temp path files.
		File attachmentDir = new File(attachDir.getAbsolutePath() + File.separator + "attachment");
		if (attachmentDir.exists()) {
			try {
				File files[] = attachmentDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter is created and attached once; later calls only notify it.
		if (photosAdapter == null) {
			photosAdapter = new PhotosAdapter();
			photoGrid.setAdapter(photosAdapter);
		} else {
			photosAdapter.notifyDataSetChanged();
		}
		ViewUtil.setGridViewHeight(photoGrid);
		updatePublishButton();
	}

	/**
	 * Rebuilds the attachment list from selectedFiles when expanded or previewFiles when
	 * collapsed, creating a new adapter each time.
	 */
	public void refreshFileList(){
		ViewUtil.setListViewHeight(fileListView);
		// At five attachments the add entry is hidden and stops taking clicks.
		if (selectedFiles.size() == 5){
			addFileIcon.setVisibility(View.INVISIBLE);
			addFileText.setVisibility(View.INVISIBLE);
			addFileLayout.setClickable(false);
		}else {
			addFileIcon.setVisibility(View.VISIBLE);
			addFileText.setVisibility(View.VISIBLE);
			addFileLayout.setClickable(true);
		}

		if (filesExpanded){
			// The expand/collapse toggle appears only with more than two attachments.
			if (selectedFiles.size() <= 2){
				extendText.setText(getString(R.string.expand));
				extendText.setVisibility(View.GONE);
			}else {
				extendText.setText(getString(R.string.collapse));
				extendText.setVisibility(View.VISIBLE);
			}
			fileAdapter = new FileListAdapter(this, selectedFiles);
			fileListView.setAdapter(fileAdapter);
		}else {
			if (selectedFiles.size() <= 2){
				extendText.setVisibility(View.GONE);
			}else {
				extendText.setVisibility(View.VISIBLE);
			}
			fileAdapter = new FileListAdapter(this, previewFiles);
			fileListView.setAdapter(fileAdapter);
		}
		updatePublishButton();
	}
	//file list expand or not.
	private boolean filesExpanded = false;

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, final int position, long id) {
		int parentId = parent.getId();
		// Only long presses on the attachment list act; the event is consumed for every list.
		if (parentId != R.id.post_talk_photos_gv && parentId == R.id.lv_fujian) {
			// file list item long press.
			if (selectedFiles.size() != 0 && selectedFiles.size() != position) {
				android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
				String filePath = ((FileBean) selectedFiles.get(position)).getFilePath();
				// The text after the last "#" is cut off before taking the name. For example,
				// "/sdcard/a.pdf#2048" shows "a.pdf".
				filePath = filePath.substring(0, filePath.lastIndexOf("#"));
				File file = new File(filePath);
				builder.setMessage(file.getName());

				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).setNegativeButton(getString(R.string.delete_attachment), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Removes the entry from selectedFiles only, then refreshes the list.
						selectedFiles.remove(selectedFiles.get(position));
						refreshFileList();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the photo popup if it is open; otherwise it goes through confirmExit.
		// The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				confirmExit();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void clearContent() {
		Toast.makeText(PostTalkActivity.this, getBaseContext().getString(R.string.please_select_image_or_input_text), Toast.LENGTH_LONG).show();
		publishButton.setClickable(true);
	}

	@Override
	public void showPhoto(final File file) {
		android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle(getString(R.string.friendly_reminder));
		String filePath = getString(R.string.file_size_is) + FileUtils.byteCountToDisplaySize(file.length()) + getString(R.string.confirm_publish_talk);
		builder.setMessage(filePath).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				presenter.init();
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				dialog.dismiss();
				publishButton.setClickable(true);
				if (file.exists()) {
					file.delete();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@Override
	public void showError(String error) {
		loadingDialog.show();
		loadingDialog.setMessage(error);
	}

	@Override
	public void onPublishSuccess() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void showProgress(String json) {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (!detect(PostTalkActivity.this)) {
			publishButton.setClickable(true);
			return;
		}
		if (json == null) {
			Toast.makeText(PostTalkActivity.this, getString(R.string.request_timeout_please_retry), Toast.LENGTH_LONG).show();
			publishButton.setClickable(true);
		} else if (json.equals("offline")) {
			showOffLineTis(PostTalkActivity.this);
		} else {
			try {
				JSONObject ret = new JSONObject(json);

				if ("0000".equals(ret.getString("response_code"))) {
					contentEdit.setText("");
					clearAttachDir();
					photoPaths.clear();
					selectedFiles.clear();
					refreshFileList();
					refreshPhotoGrid();
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(PostTalkActivity.this, getString(R.string.publish_talk_success), Toast.LENGTH_LONG).show();
					setResult(RESULT_OK);
					// Finishes just this activity, or every activity that
					// ActivityManager.finishActivities closes.
					if (activityClassName.equals(PostTalkActivity.class.getName()) || launchedExternally) {
						finish();
					} else {
						ActivityManager.finishActivities();
					}
				} else {
					refreshFileList();
					refreshPhotoGrid();
					String errorMsg = ret.getString("response_desc");
					// Uses the server's "response_desc" when it is not empty, else the generic
					// failure text.
					Toast.makeText(PostTalkActivity.this, StringUtils.isEmpty(errorMsg) ? getString(R.string.publish_talk_failed) : errorMsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(PostTalkActivity.this, getString(R.string.publish_talk_failed), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			publishButton.setClickable(true);
		}
	}

	@Override
	public void showContent(String error) {
		showToast(error);
	}

	@Override
	public void hideProgress() {
		// Replaces loadingDialog with a new non-cancellable "sending" dialog. The cancel listener
		// set in initData is not attached to this new instance.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getBaseContext().getString(R.string.sending_please_wait));
		if (!isFinishing()) {
			loadingDialog.show();
			loadingDialog.setCancelable(false);
		}
	}

}
