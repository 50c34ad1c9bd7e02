/*
 * Page change listener that keeps the activity's indicator text in step with the selected page,
 * filling the viewpager_indicator string with the position and the adapter's page count.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.support.v4.view.ViewPager;

import com.bramero.vwechat.R;

class ImagePagerActivity$1 implements ViewPager.OnPageChangeListener {
    final ImagePagerActivity activity;

    ImagePagerActivity$1(ImagePagerActivity pagerActivity) {
        super();
        activity = pagerActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position is zero-based, so selecting page 0 of 5 formats the string with the arguments 1
        // and 5.
        String s = activity.getString(R.string.viewpager_indicator, new Object[] {
                Integer.valueOf(position + 1), Integer.valueOf(activity.pager.getAdapter().getCount())
        });
        activity.indicator.setText(s);
    }
}
