/*
 * A ListView whose height measure always uses a very large AT_MOST limit, so it reports the
 * combined height of all rows instead of scrolling.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 通过重写onMeasure()来展开全部高度的ListView，不必再在设置适配器的地方写setListViewHeightBasedOnChildren()方法
 */
public class MyCommentListView extends ListView {
    public MyCommentListView(Context context) {
        super(context);
    }

    public MyCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's top two bits hold the mode, so shifting right by two keeps the size within
        // range; AT_MOST makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
