/*
 * Turns content shared from other apps into a draft work-circle post on the PostTalkActivity
 * screen. A user who fails the isWorkedUser check is sent to GuideActivity, with the intent parked
 * on the application. Otherwise handleShareIntent fills the screen, relying on the views bound in
 * initViews. Shared images are re-encoded into attachDir and added to photoPaths. Shared text
 * either fills the editor or, when image and link extras are present, builds a link card whose
 * data goes into sendParams. An intent without a type is read as an SDK request carrying an image
 * or a webpage.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTMediaMessage;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;
import com.bramero.vwechat.sdk.openapi.SendMessageToVWT;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.util.ShareImageUtils;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class PostTalkByShareActivity extends PostTalkActivity {
	LinearLayout imgAndAttachLayout;
	LinearLayout htmlLayout;

	ImageView linkImageView;
	TextView linkTextView;

	/**
	 * Applies the stored font scale, then notifies font observers with no argument.
	 */
	private void initFontSize() {
		FontSizeCacheUtil.applyFontScale(this, FontSizeCacheUtil.getFontSizeType());
		// 通知工作圈发送页面刷新
		FontSizeObservable.getInstance().notifyObservers(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFontSize();
		Intent intent = getIntent();
		if (!LoginUtil.isWorkedUser(ctx)) {
			// The intent is kept on the application and this screen closes; a handled intent
			// clears it below.
			VWeChatApplication.getInstance().setShareIntent(intent);
			Intent i = new Intent(this, GuideActivity.class);
			startActivity(i);
			finish();
		} else {
			launchedExternally = intent.getBooleanExtra("isShareByWebView", false);
			handleShareIntent(intent);
			VWeChatApplication.getInstance().setShareIntent(null);
		}
		// Set on both branches, including after finish.
		activityClassName = PostTalkByShareActivity.class.getName();
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.ll_fujian_des).setVisibility(View.GONE);

		imgAndAttachLayout = (LinearLayout) findViewById(R.id.img_and_fujian);
		htmlLayout = (LinearLayout) findViewById(R.id.ll_html);

		linkImageView = (ImageView) findViewById(R.id.linkHeadImageView);
		linkTextView = (TextView) findViewById(R.id.linkTextView);
	}

	private void handleShareIntent(Intent intent) {
		Bundle bundle = intent.getExtras();

		String action = intent.getAction();
		String type = intent.getType();

		if (type != null) {
			if (type.startsWith("image")) { // Handle shared images
				imgAndAttachLayout.setVisibility(View.VISIBLE);
				photoGrid.setVisibility(View.VISIBLE);

				htmlLayout.setVisibility(View.GONE);

				if (Intent.ACTION_SEND.equals(action)) {
					if (bundle.containsKey(Intent.EXTRA_STREAM)) {
						Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
						saveSharedImage(uri);
						refreshPhotoGrid();
					} else if (bundle.containsKey(Intent.EXTRA_TEXT)) {

					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && bundle.containsKey(Intent.EXTRA_STREAM)) {
					ArrayList<Uri> uriLists = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
					// At most 10 images are taken: 14 shared URIs keep the first 10, while 3 keep
					// all 3.
					int leastCount = uriLists.size() > 10
							? 10
							: uriLists.size();
					for (int i = 0; i < leastCount; i++) {
						saveSharedImage(uriLists.get(i));
					}
					refreshPhotoGrid();
				}
			} else if (type.startsWith("text")) {
				if (Intent.ACTION_SEND.equals(action)) {
					String sourceText = bundle.getString(Intent.EXTRA_TEXT);
					String description = intent.getStringExtra("content");
					String imgUrl = intent.getStringExtra("file");
					String pageLink = intent.getStringExtra("url");

					// Without both an image and a link there is no card: the content extra fills
					// the editor, or the shared text if content is empty.
					if (StringUtils.isEmpty(imgUrl) || StringUtils.isEmpty(pageLink)) {
						imgAndAttachLayout.setVisibility(View.GONE);
						photoGrid.setVisibility(View.GONE);
						htmlLayout.setVisibility(View.GONE);
						if (StringUtils.isEmpty(description)) {
							contentEdit.setText(sourceText);
						} else {
							contentEdit.setText(description);
						}
						return;
					}

					imgAndAttachLayout.setVisibility(View.GONE);
					photoGrid.setVisibility(View.GONE);
					htmlLayout.setVisibility(View.VISIBLE);
					String temp = intent.getStringExtra("title");
					if (StringUtils.isEmpty(temp)) {
						temp = "";
					}
					String title = temp;
					if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(sourceText)) {
						title = sourceText;
					}
					if (StringUtils.isEmpty(pageLink)) {
						pageLink = "";
					}
					if (StringUtils.isEmpty(imgUrl)) {
						imgUrl = "";
					}

					// Image and link are known to be non-empty here, so flag drops to 0 only when
					// the title extra and the shared text are both empty.
					String flag = "3";
					if ("".equals(title) || "".equals(pageLink) || "".equals(imgUrl)) {
						flag = "0";
					}

					Bitmap bitmap = ImageUtils.getBitmap(imgUrl, Constant.ImageValue.createRgbOptions());
					// When the image cannot be loaded, the bundled sharelink.png is shown and a
					// copy is written to cameraPath; sendParams still carries the original imgUrl.
					if (bitmap == null) {
						try {
							bitmap = BitmapFactory.decodeStream(getAssets().open("sharelink.png"));
							ImageUtils.save(bitmap, new File(Constant.ImageValue.cameraPath, "sharelink.png"), Bitmap.CompressFormat.JPEG, 10 * 1024);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					linkImageView.setImageBitmap(bitmap);
					linkTextView.setText(title);

					// The order is flag, image, title, link, matching the SDK webpage branch.
					sendParams = new String[]{flag, imgUrl, title, pageLink};
				}
			}
		} else if (bundle != null) {
			// A request without a media message leaves the screen unchanged.
			VWTMediaMessage mediaMessage = new SendMessageToVWT.Req(bundle).mediaMessage;
			if (mediaMessage == null) {
				return;
			}

			if (mediaMessage.mediaObject instanceof VWTImageObject) {
				// The image path is resolved off the main thread. The result is added and the grid
				// refreshed on the UI thread, and a null path adds nothing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String imgUrl = ShareImageUtils.resolveImagePath((VWTImageObject) mediaMessage.mediaObject);
						if (imgUrl != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									photoPaths.add(imgUrl);
									refreshPhotoGrid();
								}
							});
						}
					}
				}).start();
				return;
			}

			if (mediaMessage.mediaObject instanceof VWTWebpageObject) {
				String flag = "3";
				String pageLink = ((VWTWebpageObject) mediaMessage.mediaObject).webpageUrl;
				String description = mediaMessage.description;
				String title = mediaMessage.title;

				imgAndAttachLayout.setVisibility(View.GONE);
				photoGrid.setVisibility(View.GONE);
				htmlLayout.setVisibility(View.VISIBLE);

				Bitmap small = ImageUtils.getBitmap(mediaMessage.thumbData, 0);
				linkImageView.setImageBitmap(small);
				linkTextView.setText(title);

				contentEdit.setText(description);

				// The thumbnail is written as a PNG named by the current time, so it can be sent
				// as the card image.
				File f = new File(Constant.ImageValue.cameraPath, System.currentTimeMillis() + ".PNG");

				ImageUtils.save(small, f, Bitmap.CompressFormat.PNG);

				String imgUrl = f.getPath();
				sendParams = new String[]{flag, imgUrl, title, pageLink};

			}
		}
	}

	/**
	 * Resolves the URI to a file path, falling back to the document path, and reloads it through
	 * loadRotatedBitmap. It then stores a JPEG at quality 40 in attachDir, named by the current
	 * time. Any failure is logged and, because the path is added last, leaves photoPaths
	 * unchanged.
	 */
	void saveSharedImage(Uri uri) {
		try {
			String sourcePath = URIUtils.getRealPathFromUri(this, uri);
			if (StringUtils.isEmpty(sourcePath)) {
				sourcePath = URIUtils.resolveDocumentPath(uri);
			}


			String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";

			Bitmap bitmap = loadRotatedBitmap(new File(sourcePath));

			File newFile = new File(attachDir.getAbsolutePath() + File.separator + fileName);

			File parent = new File(attachDir.getAbsolutePath() + File.separator);

			// attachDir is created on demand before writing.
			if (!parent.exists()) {
				parent.mkdirs();
			}

			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, new FileOutputStream(newFile));
			bitmap.recycle();

			photoPaths.add(newFile.getAbsolutePath());
		} catch (Exception e) {
			Log.e(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}
}
