/*
 * Pages through full-screen previews of the photos passed in the PhotoList extra, starting at the
 * position extra, with a title of the form (current/total). The delete button removes the shown
 * photo from disk and from the lists. The done button or the back key returns the remaining paths
 * with result code 100. screenWidth and screenHeight must be measured before initViewPager, which
 * sizes each page from them.
 */
package com.bramero.vwechat.ui.im.workCircle;

import com.bramero.vwechat.adapter.ViewPagerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.rennodor.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发图说大图页面
 * Description:外部发图说大图页面
 */

public class PostTalkPhotoDetailActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Parallel to photoPaths: index i in both lists is the same photo, so every removal must touch
     * both.
     */
    private final List<View> pageViews = new ArrayList<View>();
    private ViewPager viewPager;
    private List<String> photoPaths;
    private ViewPagerAdapter adapter;

    private TextView titleView;
    public int currentPage;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * A fresh adapter is built on each call and jumps to the position extra again, so after a
     * delete the caller selects the page itself.
     */
    private void setupAdapter() {
        adapter = new ViewPagerAdapter((ArrayList<View>) pageViews);
        viewPager.setAdapter(adapter);
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The PhotoList extra must be present; a null list fails in the loop below.
        photoPaths = getIntent().getStringArrayListExtra("PhotoList");
        titleView = (TextView) findViewById(R.id.detail_title);
        for (int i = 0; i < photoPaths.size(); i++) {
            ImageView imageView = new ImageView(this);
            String photoPath = photoPaths.get(i);
            // The third argument evaluates to 1572864 after the cast to long.
            Bitmap bm = ImageUtils.getBitmap(photoPath, Constant.ImageValue.createRgbOptions(), (long) (1024 * 1024 * 1.5));
            // 页面尺寸比屏幕略小
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(screenWidth - 40, screenHeight - 80);
            // On a 1080 by 1920 screen each page is 1040 by 1840.
            imageView.setLayoutParams(param);
            imageView.setImageBitmap(bm);
            pageViews.add(imageView);
        }
        // Registered before setupAdapter, so page changes from then on update the title.
        viewPager.setOnPageChangeListener(this);
    }

    private void initPhotoViews() {
        titleView.setText("(1" + "/" + photoPaths.size() + ")");
        findViewById(R.id.ll_deletes).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        setupAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_photo_detail);
        initViewPager();
        initPhotoViews();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are zero-based and the title is one-based: page 0 of 4 shows (1/4).
        currentPage = position;
        titleView.setText("(" + (position + 1) + "/" + photoPaths.size() + ")");
    }

    /**
     * 返回图片列表并关闭页面
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("PhotoList", (ArrayList<String>) photoPaths);
        // Returns result code 100 with the possibly shortened list under PhotoList.
        setResult(100, intent);
        finish();
    }

    /**
     * 删除选中图片
     */
    private void deleteCurrentPhoto() {
        // Deletes the file from disk, trims both lists and rebuilds the adapter. With 3 photos,
        // deleting index 2 leaves i equal to the new size 2, so the title becomes "(2/2)" on page
        // 1. Deleting index 0 shows "(1/2)" on page 0. Deleting the only
        // photo returns an empty list.
        int i = viewPager.getCurrentItem();
        File f = new File(photoPaths.get(i));
        // A file that is already gone is skipped; the list entries are removed either way.
        if (f.exists()) {
            f.delete();
        }
        pageViews.remove(i);
        photoPaths.remove(i);
        setupAdapter();
        if (i != pageViews.size()) {
            titleView.setText("(" + (i + 1) + "/" + photoPaths.size() + ")");
            viewPager.setCurrentItem(i);
        } else if (pageViews.size() == 0) {
            finishWithResult();
        } else {
            titleView.setText("(" + i + "/" + photoPaths.size() + ")");
            viewPager.setCurrentItem(i - 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_deletes:// 删除
                deleteCurrentPhoto();
                break;
            case R.id.btn_edit:// 完成
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event returns the list; repeated key events fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
