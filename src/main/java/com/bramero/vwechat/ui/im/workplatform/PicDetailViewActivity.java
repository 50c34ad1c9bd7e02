/*
 * Builds a pager whose adapter makes one ImageView per URL on demand, loads the picture into it,
 * and removes the view when the pager drops that page. A missing "urls" extra becomes an empty
 * list, which leaves the pager with no pages. The start index is clamped, selected, and then
 * passed to the page listener directly, so the indicator is also set when the start page is 0,
 * where setCurrentItem reports no change.
 */
package com.bramero.vwechat.ui.im.workplatform;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;

import java.util.ArrayList;

/**
 * An app's screenshots full screen, one a page (extras "urls", and "index" the one to open at), with "n/total"
 * under them; a tap closes it.
 */
public class PicDetailViewActivity extends Activity {

	TextView pageIndicatorText;
	ArrayList<String> pictureList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_detail_view);
		pictureList = getIntent().getStringArrayListExtra("urls");
		if (pictureList == null) {
			pictureList = new ArrayList<String>();
		}
		pageIndicatorText = (TextView) findViewById(R.id.pic_detail_index);
		ViewPager pager = (ViewPager) findViewById(R.id.pic_detail_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictureList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so identity is the whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PicDetailViewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				CommonGlide.getInstance(PicDetailViewActivity.this).load(pictureList.get(position)).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		PageChangeListener listener = new PageChangeListener(this);
		pager.addOnPageChangeListener(listener);
		// Clamped into 0..size-1: index 7 with 3 pictures opens page 2. With an empty list, size-1
		// is -1, min gives -1, and max lifts it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), pictureList.size() - 1));
		pager.setCurrentItem(index);
		listener.onPageSelected(index);
	}
}
