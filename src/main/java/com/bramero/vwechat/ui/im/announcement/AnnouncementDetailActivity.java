/*
 * Shows one announcement passed in the announcementInfo intent extra: title, body, department,
 * sender, publish and stop dates, and an optional picture. Fields are read first, then views are
 * bound and filled. The picture is looked up in the app-wide imagesCache by URL. On a miss, a
 * placeholder bitmap is shown while PictureAsync downloads the picture, caches it and redraws the
 * view. Both resume and pause clear remind marker "2".
 */
package com.bramero.vwechat.ui.im.announcement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.bramero.vwechat.util.URLConnect;

import java.io.InputStream;
import java.net.URL;

public class AnnouncementDetailActivity extends BaseActivity implements View.OnClickListener {
	public TextView titleTextView;
	public TextView contentTextView;

	public TextView tv_department;

	public TextView tv_name;

	public TextView tv_start_time;

	public TextView tv_end_time;
	public ImageView imageImageView;
	public String title;
	public String content;
	public String imageUrl;
	public String sendName;
	public String sendPart;
	public String sendDate;
	public String stopDate;
	LinearLayout backBtn;
	private LinearLayout queryBtn;
	public TextView titleTv;

	/**
	 * Set in onCreate before fillData, which sizes the picture to this width less 20 pixels.
	 */
	int screen_width = 0;
	Bitmap image = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_image_detail);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screen_width = metric.widthPixels; // 屏幕宽度（像素）

		getBundler();
		initView();
		initListen();
		fillData();
	}

	/**
	 * If the extra or the announcement is missing, every field stays null.
	 */
	private void getBundler() {
		Intent intent = getIntent();
		if (intent != null) {
			AnnouncementInfo announcement = (AnnouncementInfo) intent.getSerializableExtra("announcementInfo");
			if (announcement != null) {
				title = announcement.getAnnounceTitle();
				content = announcement.getContent();
				imageUrl = announcement.getPicUrl();

				sendDate = announcement.getSendTime();
				stopDate = announcement.getStopTime();

				sendPart = announcement.getSendOrgName();
				// Only the last slash-separated segment of the organisation path is kept, e.g.
				// "HQ/Sales/East" becomes "East".
				if (sendPart != null && !"".equals(sendPart)){
					sendPart = sendPart.split("/")[sendPart.split("/").length-1];
				}
				sendName = announcement.getSendName();
			}
		}
	}

	private void initListen() {
		backBtn.setOnClickListener(this);
	}

	/**
	 * 作用:控件初始化
	 */
	private void initView() {
		backBtn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		queryBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		queryBtn.setVisibility(View.INVISIBLE);
		titleTv = (TextView) findViewById(R.id.a_topbar_title_text);
		titleTv.setText("公告详情");
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		imageImageView = (ImageView) findViewById(R.id.imageImageView);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);

	}

	private void fillData() {
		titleTextView.setText(title);
		contentTextView.setText(content);

		String partInfo = StringUtil.doEmpty(sendPart);
		tv_department.setText("发布部门：" +  ( "".equals(partInfo) ? "暂无" : partInfo ));
		tv_name.setText("发布人：" + ( StringUtil.isEmpty(sendName) ? "暂无" : sendName));
		tv_start_time.setText("发布日期：" + sendDate);
		tv_end_time.setText("截止日期：" + stopDate);


		// An empty or missing URL hides the picture view entirely.
		if (!"".equals(StringUtil.doEmpty(imageUrl))){
			image = VWeChatApplication.getInstance().imagesCache.get(imageUrl);
			// On a cache miss the placeholder's bitmap is used for the first layout, so the view
			// takes the placeholder's proportions until onPostExecute resizes it to the downloaded
			// picture.
			if (image == null) {
				BitmapDrawable bitD = (BitmapDrawable) getResources().getDrawable(R.drawable.picture_of_a_landscape);
				image = bitD.getBitmap();
				synchronized (this) {
					new PictureAsync().execute(imageUrl);
				}
			}
			if (image != null) {
				ViewGroup.LayoutParams params = imageImageView.getLayoutParams();
				params.width = screen_width - 20;
				// 动态计算最终的高度
				params.height = FileUtil.finalHeight(params.width,image.getWidth(),image.getHeight());
				imageImageView.setLayoutParams(params);
				imageImageView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), image));
			} else {
				imageImageView.setBackgroundResource(R.drawable.picture_of_a_landscape);
			}
		}
		else{
			imageImageView.setVisibility(View.GONE);	
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		}
	}

	/**
	 * The download runs on a worker thread and the view update runs on the UI thread. The result
	 * is stored under the same URL key that fillData looks up, so a later visit skips the
	 * download.
	 */
	class PictureAsync extends AsyncTask<Object, Integer, Bitmap> {
		private String imagePath;

		@Override
		protected Bitmap doInBackground(Object... params) {
			imagePath = (String) params[0];
			Bitmap image = getResizedImage(imagePath, 600);
			VWeChatApplication.getInstance().imagesCache.put(imagePath, image);
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download yields null, which leaves the placeholder in place.
			if (result != null) {
				ViewGroup.LayoutParams params = imageImageView.getLayoutParams();
				params.width = screen_width - 20;
				// 动态计算最终的高度
				params.height = FileUtil.finalHeight(params.width,result.getWidth(),result.getHeight());
				imageImageView.setLayoutParams(params);
				imageImageView.setBackgroundDrawable(new BitmapDrawable(AnnouncementDetailActivity.this.getResources(), result));

			}
		}
	}

	public Bitmap getResizedImage(String url, int targetWidth) {
			// A URL without "http" is treated as a relative path and prefixed with the file base
			// URL from URLConnect.
			if(!url.contains("http")){
				url = URLConnect.getFileUrl(this.getApplicationContext())+url;
			}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the bounds, which reads the picture's width without
		// allocating pixels.
		options.inJustDecodeBounds = true;

		Bitmap resizedBitmap = null;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int width = options.outWidth;

			int scale = sampleSize(width, targetWidth);
			// The bounds pass consumed the stream, so the URL is opened again for the real decode.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			// RGB_565 stores two bytes per pixel instead of four, halving memory at the cost of
			// transparency.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = false;
			in = new URL(url).openStream();
			resizedBitmap = BitmapFactory.decodeStream(in, null, opts);

		} catch (Exception e) {
			// Any network or decode error is printed and null is returned.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
			}
		}
		return resizedBitmap;
	}

	private int sampleSize(int srcWidth, int targetWidth) {
		return 1;
	}

	@Override
	protected void onResume() {
		// The announcements' red dot (work bench entry 1004, remind 2) is cleared on both resume and pause.
		WorkRemindModel.clearRemindRead("2");
		super.onResume();
	}

	@Override
	protected void onPause() {
		WorkRemindModel.clearRemindRead("2");
		super.onPause();
	}
}
