/*
 * Splits the "image_urls" extra on commas and pages through the pictures in a MyViewPager, loading
 * each one with Glide into a GestureImageView. The views array is shared with the pager.
 * instantiateItem fills a slot and destroyItem clears it, so the array holds only the pages
 * currently built.
 */
package com.bramero.vwechat.ui.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.webview.GestureImageView;
import com.bramero.vwechat.ui.im.webview.MyViewPager;
import com.bumptech.glide.Glide;

/**
 * The pictures of a web page, one a page (zoomable), starting at the one tapped: extras "image_urls"
 * (the addresses, comma separated) and "position".
 */
public class ShowWebImageActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String urls = getIntent().getStringExtra("image_urls");
        // A missing extra gives an empty pager instead of a null split.
        final String[] images = urls == null ? new String[0] : urls.split(",");
        final GestureImageView[] views = new GestureImageView[images.length];
        MyViewPager pager = new MyViewPager(this);
        pager.setGestureImages(views);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(ShowWebImageActivity.this).inflate(R.layout.web_image_item, container, false);
                views[position] = (GestureImageView) page.findViewById(R.id.image);
                page.findViewById(R.id.loading).setVisibility(View.GONE);
                // Each address is trimmed, so "a.jpg, b.jpg" loads "b.jpg" without the leading
                // space.
                Glide.with(ShowWebImageActivity.this).load(images[position].trim()).into(views[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                views[position] = null;
            }
        });
        setContentView(pager);
        // Set after the adapter is attached so the pager has pages to move to; a missing
        // "position" opens the first picture.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
