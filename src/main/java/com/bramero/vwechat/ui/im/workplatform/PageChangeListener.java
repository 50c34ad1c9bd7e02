/*
 * Keeps a picture viewer's page counter in step with its ViewPager by rewriting the activity's
 * indicator text each time a page is selected.
 */
package com.bramero.vwechat.ui.im.workplatform;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final PicDetailViewActivity activity;
   PageChangeListener(PicDetailViewActivity activity) {
		this.activity=activity;
	}

   
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Position is zero-based, so the second of five pictures shows "2/5".
		activity.pageIndicatorText.setText(position+1 + "/" +  activity.pictureList.size());
	}
}
