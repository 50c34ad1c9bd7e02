/*
 * Pages through images in a ViewPager. The four lists are parallel and read by position, and the
 * page count comes from titles. Pages are CommonIMLayout views: a destroyed page goes into a queue
 * and is reused before any new one is created. Every layout ever created is also kept in layouts,
 * so releaseLayouts can cancel each one's original-image download.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.CommonIMLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class IMShowImagePagerAdapter extends PagerAdapter {
    private final List titles;
    private final List imagePaths;
    private final List subtitles;
    private final List descriptions;
    private final IMShowImageActivity activity;

    /**
     * Layouts removed by destroyItem wait here until instantiateItem reuses them.
     */
    private final Queue recycledLayouts = new LinkedList();
    String cameraPath = Constant.filePath() + ".Camera/";
    /**
     * Holds every created layout, including those waiting in the recycle queue; nothing removes
     * them.
     */
    List layouts = new ArrayList();

    public IMShowImagePagerAdapter(List titles, List imagePaths, List subTitles, List descriptions, IMShowImageActivity activity) {
        this.titles = titles;
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.subtitles = subTitles;
        this.descriptions = descriptions;
    }

    private CommonIMLayout createLayout() {
        CommonIMLayout layout = new CommonIMLayout(this.activity);
        layouts.add(layout);
        return layout;
    }

    public void releaseLayouts() {
        Iterator iterator = layouts.iterator();
        while (iterator.hasNext()) {
            CommonIMLayout commonIMLayout = (CommonIMLayout) iterator.next();
            if (commonIMLayout != null) {
                commonIMLayout.cancelOriginalDownload();
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        recycledLayouts.add(object);
    }

    @Override
    public int getCount() {
        // A null titles list gives zero pages; the other three lists must be at least as long as
        // titles.
        return this.titles == null ? 0 : this.titles.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        CommonIMLayout layout;
        if ((this.recycledLayouts == null || this.recycledLayouts.isEmpty())) {
            layout = createLayout();
        } else {
            layout = (CommonIMLayout) this.recycledLayouts.poll();
        }

        ((ViewPager) container).addView(layout);
        String title = (String) this.titles.get(position);
        // A reused layout is given the new position's image and texts, replacing whatever it
        // showed before.
        layout.showImage((String) this.imagePaths.get(position), title, (String) this.subtitles.get(position), (String) this.descriptions.get(position));
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so comparing identity is enough.
        return view == object;
    }
}
