/*
 * Sets a GridView's or ListView's height to the total height of its adapter's item views. Each
 * item view is measured with no size limit and the total is written into the view's layout params.
 * A view without an adapter is left unchanged.
 */
package com.bramero.vwechat.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

public class ViewUtil {

    /**
     * 每5项计一行，按各行高度之和设置GridView的高度
     */
    public static void setGridViewHeight(GridView gridView) {
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Counts one row per five items and measures only the first item of each row. Twelve items
        // give i = 0, 5, 10, so three heights are added.
        for (int i = 0; i < listAdapter.getCount(); i += 5) {
            View listItem = listAdapter.getView(i, null, gridView);
            // A measure spec of 0 means UNSPECIFIED, so each view reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(8, 0, 8, 0);
        gridView.setLayoutParams(params);
    }

    /**
     * 设置listview的高度为自己内容的高度
     */
    public static void setListViewHeight(ListView listView) {

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A freshly built row may have no layout params, so WRAP_CONTENT params are set before
            // it is measured.
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds a divider between each pair of rows: four 50px rows with 2px dividers give 200 + 3
        // × 2 = 206.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
