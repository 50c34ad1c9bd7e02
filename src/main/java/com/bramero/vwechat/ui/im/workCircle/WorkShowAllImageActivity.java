/*
 * Full-screen, swipeable viewer for a set of images. initPages reads a start index and two URL
 * lists (full and thumbnail), each wrapped in a Data extra, from the intent. It builds one
 * CommonLayout per full image URL, loading the thumbnail and full URL at the same index, and hands
 * these prebuilt views to a ViewPager through the inner adapter. Page changes call updatePage.
 * saveHandler reports image-save results with a toast and asks the media scanner to index a saved
 * file. The activity registers with ActivityManager on create and unregisters on destroy.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.CommonLayout;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示大图片
 * 
 */
public class WorkShowAllImageActivity extends Activity {

	private ViewPager viewPager; // 用来放置图片的ViewPager
	/**
	 * Entry i pairs with imageUrls and thumbUrls entry i.
	 */
	private List pageViews; // 用来放置图片的数组
	private MyPagerAdapter pagerAdapter; // ViewPager适配器
	private int startIndex; // 起始图片位置
	private ArrayList imageUrls;
	private ArrayList thumbUrls;
	private void setPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updatePage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initPages(){
		pagerAdapter = new MyPagerAdapter();
		titleView = (TextView)findViewById(R.id.detail_title);
		// 得到views容器以及PagerAdapater适配器
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);

		// 获取从上一个页面传递过来的值
		Intent intent = getIntent();
		// Defaults to the first image when no index is passed.
		startIndex = intent.getIntExtra("image_index", 0);
		Data data = (Data)getIntent().getSerializableExtra("image_urls");
		if(data!=null) {
			imageUrls = (ArrayList) data.getObject();
		}
		Data data1 = (Data)getIntent().getSerializableExtra("thumb_image_urls");
		if(data1!=null) {
			thumbUrls = (ArrayList) data1.getObject();
		}
		pageViews = new ArrayList();
	
		// thumbUrls must hold at least as many entries as imageUrls, because both are read at
		// index i.
		for (int i = 0; i < imageUrls.size(); i++) {
			CommonLayout layout = new CommonLayout(this);
			pageViews.add(layout);
			layout.loadImage((String)thumbUrls.get(i),(String)imageUrls.get(i));
		}

		// Keeps one page on each side of the current page attached.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startIndex);
		// The page listener is set only after initPages, so the start page is updated explicitly
		// here.
		updatePage(startIndex);
	}
	
	/**
	 * 计算当前页图片的文件名
	 * @param page
	 */
	void updatePage(int page){
		// Ignores out-of-range pages: with 3 URLs, page 3 fails because 2 < 3.
		if(imageUrls==null || imageUrls.size()-1<page) return;
		String url=(String)imageUrls.get(page);
		if(url!=null && url.length()!=0){
			// Text after the last slash, so "x/y/photo.jpg" gives "photo.jpg".
			String fileName=url.substring(url.lastIndexOf("/")+1);
		}
		Constant.filePath();
	}

	TextView titleView;

	/**
	 * what 1 carries the saved file path in obj and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE so
	 * the gallery picks up the file. what 2 reports that the image is missing, and other values
	 * are ignored.
	 */
	Handler saveHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(WorkShowAllImageActivity.this, "图片已保存到"+msg.obj.toString(), Toast.durationShort).show();

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File file = new File(msg.obj.toString());
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				WorkShowAllImageActivity.this.sendBroadcast(intent);
				break;
			case 2:
				Toast.makeText(WorkShowAllImageActivity.this, "图片不存在", Toast.durationShort).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_show_image_1);
		ActivityManager.addActivity(this);
		initPages();
		setPageListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held back key closes the viewer only once.
		// Other keys return false and are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	/**
	 * Creates no views; it adds and removes the prebuilt pageViews by position. isViewFromObject
	 * compares identity because instantiateItem returns the view itself.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			if (pageViews != null) {
				return pageViews.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView((View) pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
