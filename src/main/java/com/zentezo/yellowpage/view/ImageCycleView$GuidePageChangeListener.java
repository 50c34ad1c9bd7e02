/*
 * Keeps the ad pager's dot indicators in step with the selected page and restarts automatic
 * cycling when the pager comes to rest.
 */
package com.zentezo.yellowpage.view;

import android.support.v4.view.ViewPager;

import com.zentezo.yellowpage.main.R;

final class ImageCycleView$GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    ImageCycleView$GuidePageChangeListener(ImageCycleView imageCycleView) {
        this.imageCycleView = imageCycleView;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Cycling restarts only once the pager has settled.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.imageCycleView.startImageCycle();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // position must be a valid index into indicators. The selected dot gets the focus
        // drawable.
        imageCycleView.indicators[position].setBackgroundResource(R.drawable.asp_yp_ads_dot_focus);
        // Every other dot is set to blur, and the loop skips the selected one so its focus
        // drawable stays. With three dots and position 1, dots 0 and 2 blur.
        for (int i = 0; i < this.imageCycleView.indicators.length; i++) {
            if (position != i) {
                this.imageCycleView.indicators[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
            }
        }
    }
    final ImageCycleView imageCycleView;
}
