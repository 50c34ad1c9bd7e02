package com.bramero.vwechat.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Pages that are ready-made views.
 */
public class ViewPagerAdapter extends GuideViewPagerAdapter {

    public ViewPagerAdapter(List<View> views) {
        super(views);
    }

    /** The pager is the one the pages go in (its transition works on the views themselves). */
    public ViewPagerAdapter(List<View> views, ViewPager viewPager) {
        super(views);
    }
}
