/*
 * Supplies a ViewPager with a fixed list of GridView pages, adding a page's view to the container
 * when it is instantiated and removing it when destroyed; each page object is the view itself.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Description: 格子应用adapter
 */
public class AppGridViewPagerAdapter extends PagerAdapter {

    private final List<GridView> views;

    public AppGridViewPagerAdapter(List<GridView> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        if (views == null) {
            return 0;
        }
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the same GridView it added as
        // the page key.
        return view == object;
    }

}
