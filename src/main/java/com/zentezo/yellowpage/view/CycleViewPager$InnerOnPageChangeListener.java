/*
 * Forwards ViewPager page-change callbacks to an optional delegate, recording the selected
 * position first.
 */
package com.zentezo.yellowpage.view;

import android.support.v4.view.ViewPager;

class CycleViewPager$InnerOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private ViewPager.OnPageChangeListener delegate;
    /**
     * Last index passed to onPageSelected, and 0 until the first selection.
     */
    private int position;

    @Override
    public void onPageScrollStateChanged(int state) {
        // With a null delegate, every callback does nothing beyond the position update in
        // onPageSelected.
        if (delegate != null) {
            delegate.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position1, float positionOffset,
            int positionOffsetPixels) {
        if (delegate != null) {
            delegate.onPageScrolled(position1, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position1) {
        // Recorded whether or not a delegate is set.
        position = position1;
        if (delegate != null) {
            delegate.onPageSelected(position1);
        }
    }

    public CycleViewPager$InnerOnPageChangeListener(CycleViewPager pager,
            ViewPager.OnPageChangeListener delegate) {
        this.pager = pager;
        this.delegate = delegate;
    }

    final CycleViewPager pager;
}
