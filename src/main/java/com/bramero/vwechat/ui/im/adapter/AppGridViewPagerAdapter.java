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

    /**
     * Each page is one prebuilt GridView; the list is held as given and never copied.
     */
    private final List<GridView> views;

    public AppGridViewPagerAdapter(List<GridView> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        arg0.removeView(views.get(arg1));
    }

    @Override
    public int getCount() {
        if (views == null) {
            return 0;
        }
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup arg0, int arg1) {
        arg0.addView(views.get(arg1));
        return views.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the GridView itself as the page key, so identity comparison
        // matches a page to its view.
        return arg0 == arg1;
    }

}
