/*
 * Splits an app list into ViewPager pages of eight grid cells each, where each page is an
 * AutoGridView driven by a DragAdapterUn over that page's slice. setItems copies the list and
 * calls the overridden notifyDataSetChanged. That call makes the next pageViewCount calls to
 * getItemPosition answer POSITION_NONE, so every attached page is destroyed and rebuilt from the
 * new data. pageViewCount is kept in step by instantiateItem and destroyItem.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.view.AutoGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 置顶应用分页适配器
 */
public class TopAppAdpter extends PagerAdapter {

    /**
     * Stays null until setItems is first called, and getCount returns 0 until then.
     */
    private List items;

    private OnItemClick itemClickListener;
    /**
     * Page size shared by getCount and getPageSlice.
     */
    private final int GridItemNumber = 8;
    /**
     * How many of the next getItemPosition calls must still answer POSITION_NONE.
     */
    private int refreshCount=0;
    private int pageViewCount=0;
    /**
     * Returns items from pageNum*8 up to the end of the list, capped at eight; with 19 items, page
     * 2 is indices 16 to 18. The result is a subList view backed by items.
     */
    private List getPageSlice(int pageNum) {
        int startIndex = pageNum * GridItemNumber;
        int stopIndex = startIndex + GridItemNumber;
        if (stopIndex > items.size()) {
            stopIndex = items.size();
        }
        return items.subList(startIndex, stopIndex);
    }

    public void setItems(List list) {
        // Copies the caller's list, so later changes to that list do not reach the pages.
        items = new ArrayList(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClick listener) {
        itemClickListener=listener;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageViewCount--;
    }

    /**
     * 此方法用来判断显示多少页
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            // Rounds up: 17 items give 17/8 = 2, plus 1 for the remainder, which makes 3 pages.
            int pageNum = items.size() / GridItemNumber;
            if (items.size() % GridItemNumber != 0) {
                pageNum++;
            }
            count = pageNum;
        }

        return count;
    }

    @Override
    public int getItemPosition(Object object) {

        // Each call uses up one forced refresh and then falls back to the default answer.
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * 为当前页创建一个AutoGridView，并设置该页应用的Adapter
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added to the container by hand.
        AutoGridView view = (AutoGridView) LayoutInflater.from(container.getContext()).inflate(R.layout.top_app_grid, null);
        DragAdapterUn grid = new DragAdapterUn(view.getContext(),getPageSlice(position), itemClickListener);
        view.setAdapter(grid);
        container.addView(view);
        pageViewCount++;
        return view;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 通知更新数据
     */
    @Override
    public void notifyDataSetChanged() {
        // Set before super, because super makes the ViewPager ask getItemPosition about each live
        // page.
        refreshCount=pageViewCount;
        super.notifyDataSetChanged();
    }

}
