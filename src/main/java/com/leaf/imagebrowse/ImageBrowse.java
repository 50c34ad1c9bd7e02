/*
 * Builds a full-screen PopupWindow that pages through images with a ViewPager, one prebuilt
 * ImageCommonLayout per URL in mData, and keeps a "current / total" label in step with the
 * selected page. getInstance must be called first: it stores the URLs, thumbnail URLs, start index
 * and type in fields, creates the popup and then runs initView, which reads all of them. Type 1
 * pages load the full image only and, for some package names, show a menu that offers to save the
 * current image. Type 2 pages also show a thumbnail first and hide the menu and top bar. Saving
 * downloads the URL over HTTP on an AsyncTask into ImageCommonLayout.picSavePath and asks the
 * media scanner to index the file.
 */
package com.leaf.imagebrowse;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowse implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager image_pager;//展示图片的viewpager
	private PopupWindow popupWindow;
	/**
	 * Full-size image URLs, one per page; the adapter's page count and the label total both come
	 * from its size.
	 */
	private List<String> mData = new ArrayList<>();
	/**
	 * Thumbnail URLs read only for type 2, at the same positions as mData, so it must then be at
	 * least as long as mData.
	 */
	private List<String> tempData = new ArrayList<>();
	/**
	 * Page views built once in initView and indexed by pager position; the adapter only attaches
	 * and detaches these.
	 */
	private List<View> mViews = new ArrayList<>();
	/**
	 * Start page given to getInstance and shown when the pager is first set up.
	 */
	private int index = 0;
	private Context context;
	private MyPagerAdater mAdapter;
	private TextView page_info; //第几张图片
	private LinearLayout top,h5_menu;
	/**
	 * Only 1 and 2 are handled; any other value leaves the menu in its layout default and gives
	 * pages no image data.
	 */
	private int type;

	//初始化View
	private void initView(View view){

		mAdapter = new MyPagerAdater();
		image_pager = (ViewPager) view.findViewById(R.id.all_iamge);
		page_info = (TextView) view.findViewById(R.id.page_info);
		top = (LinearLayout) view.findViewById(R.id.top);
		// The status-bar height is read by casting context to Activity, so for every other package
		// the context must be an Activity.
		if (!context.getPackageName().equals("com.bramero.shandong")) {
			top.setPadding(0, TitleBarUtils.getStatusHeight((Activity) context), 0, 0);
		}
		h5_menu = (LinearLayout) view.findViewById(R.id.h5_menu);
		switch (type){
			case 1:
				// The save menu is shown only when the package name matches one of these string
				// resources; otherwise it keeps its layout visibility and has no listener.
				if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))
						||context.getPackageName().equals(context.getResources().getString(R.string.ochat))
						||context.getPackageName().equals(context.getResources().getString(R.string.shengwei))
						||context.getPackageName().equals(context.getResources().getString(R.string.shengwei_jstx))) {
					h5_menu.setVisibility(View.VISIBLE);
					h5_menu.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Saves the image of the page showing at the moment of the tap, not
							// the start page.
							saveH5Img(mData.get(image_pager.getCurrentItem()));
						}
					});
				}
				break;
			case 2:
				// Type 2 saves by long press on the page instead, so the menu and the top bar with
				// the page label are hidden.
				h5_menu.setVisibility(View.INVISIBLE);
				top.setVisibility(View.GONE);
				break;
		}

		// Every page is created up front, so views exist for all images even before they are
		// shown, and each one starts its own image load.
		for (int i = 0 ; i < mData.size() ; i++){
			ImageCommonLayout mCommonLayout = new ImageCommonLayout(context);
			mViews.add(mCommonLayout);
			switch (type){
				case 1:
					// An empty thumbnail URL makes setViewData skip the thumbnail and load only
					// the full image.
					mCommonLayout.setViewData("",mData.get(i),popupWindow,type);
					break;
				case 2:
					mCommonLayout.setViewData(tempData.get(i), mData.get(i),popupWindow,type);
					break;
			}
		}
		// The listener keeps the label in step when the user swipes.
		image_pager.setOnPageChangeListener(this);
		image_pager.setAdapter(mAdapter);
		//点击取消区域关闭
		view.findViewById(R.id.ll_cancel).setOnClickListener(this);

		// setIndex is called directly as well, so the label is set without relying on a
		// page-change callback for the start page.
		image_pager.setCurrentItem(index);
		setIndex(index);
		mAdapter.notifyDataSetChanged();
	}


	/**
	 * 参数封装，加载图片，加载pageView
	 */
	public PopupWindow getInstance(Context c, List<String> llData, List<String> tempData, final int currIndex, final int type){
		// These fields must be set before initView runs, since it and the adapter read them.
		context = c;
		mData= llData;
		index=currIndex;
		this.type=type;
		this.tempData = tempData;
		LinearLayout bigLayout=(LinearLayout) LayoutInflater.from(context).inflate(R.layout.imagebrowse, null);

		// The popup fills the screen in both directions.
		popupWindow = new PopupWindow(bigLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The background colour depends on the package name; packages not matched here keep the
		// default background.
		if (context.getPackageName().equals(context.getResources().getString(R.string.v_wechat))){
			bigLayout.findViewById(R.id.top).setBackgroundColor(context.getResources().getColor(R.color.color_5da8de));
			bigLayout.findViewById(R.id.top_container).setBackgroundColor(context.getResources().getColor(R.color.color_5da8de));
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_5da8de)));
		}else if (context.getPackageName().equals("com.wondertek.jttxl")) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.title_btn)));
		} else if (context.getPackageName().equals("com.bramero.shandong")) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.sd_status_bar)));
			bigLayout.findViewById(R.id.top_container).setBackgroundColor(context.getResources().getColor(R.color.sd_status_bar));
		}
		//设置点击效果
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// Focusable plus outside-touchable lets the popup take key events and close on touches
		// outside its area.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
		popupWindow.update();
		bigLayout.setFocusableInTouchMode(true);
		// onClick acts only on the ll_cancel id, so a click on the root layout itself does
		// nothing.
		bigLayout.setOnClickListener(this);
		// Runs after the popup exists, because each page gets the popupWindow reference to dismiss
		// it on tap.
		initView(bigLayout);
		return popupWindow;
	}


	/**
	 * The file is named after the last path segment of the URL, so a URL ending in
	 * ".../photos/cat.jpg" is saved as "cat.jpg" in picSavePath.
	 */
	void loadImageFromUrl(final String imageUrl) {

		AsyncTask<Void, Void, Void> loadImageTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				String fileName = "";
				if (imageUrl != null && imageUrl.length() != 0) {
					fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				}

				File savePicFolder = new File(ImageCommonLayout.picSavePath);
				// Creates the whole folder chain on first save.
				if (!savePicFolder.exists()) {
					savePicFolder.mkdirs();
				}
				String filePath = ImageCommonLayout.picSavePath + fileName;
				File imagefile = new File(ImageCommonLayout.picSavePath, fileName);
				try {
					URL url = new URL(imageUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();

					// Writes straight to the final file name; if anything fails, the catch removes
					// what was written.
					FileOutputStream fileOutput = new FileOutputStream(imagefile);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutput);
					InputStream inputStream = urlConnection.getInputStream();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
					byte[] buffer = new byte[1024];
					int length = -1;
					// Copies in 1024-byte chunks until read returns -1 at the end of the stream,
					// writing only the bytes actually read.
					while ((length = bufferedInputStream.read(buffer)) != -1) {
						bufferedOutputStream.write(buffer, 0, length);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
					fileOutput.flush();
					fileOutput.close();
					inputStream.close();
					bufferedInputStream.close();
					urlConnection.disconnect();

					CommonUtils.showToast(context, "图片已保存到" + filePath);
					// Asks the media scanner to index the new file so gallery apps can list it.
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
				} catch (Exception e) {
					Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
					// Removes a partly written file so no truncated image stays under the final
					// name.
					File file = new File(ImageCommonLayout.picSavePath, fileName);
					if (file.exists()) {
						file = new File(ImageCommonLayout.picSavePath, fileName);
						file.delete();
					}
					CommonUtils.showToast(context, "图片保存失败");
				}
				return null;
			}
		};
		loadImageTask.execute();
	}

	//根据每张图中，第几张图片为判断
	private void setIndex(int index){
		// The zero-based pager position is shown one-based: position 2 of 5 images reads "3 / 5".
		int size = mData.size();
		page_info.setText(index + 1 + " / " + size);
	}

    //H5保存图片
	public void saveH5Img(final String filePath) {
		String content = "保存图片;取消";
		// Splitting gives two entries; the dialog compares the tapped label, so the first starts
		// the download and the second only dismisses.
		final String[] options = content.split(";");

		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (options[which].equals("保存图片")) {
					loadImageFromUrl(filePath);
				} else if (options[which].equals("取消")) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the label in step with the page the user lands on.
		setIndex(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	//取消
	@Override
	public void onClick(View v) {
		// Only the cancel area closes the popup; other clicked views are ignored.
		if (v.getId()==R.id.ll_cancel) {
			popupWindow.dismiss();
		}

	}


	/**
	 * Serves the prebuilt views from mViews rather than creating new ones, so mViews must have one
	 * view for every entry in mData.
	 */
	class MyPagerAdater extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a plain identity check matches a
			// view to its page.
			return view == object;
		}

	}
}
