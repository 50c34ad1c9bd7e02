/*
 * Extends ListView to load older chat items when the user scrolls to the top. When scrolling stops
 * at the first position, a hidden header holding a small spinner is shown and the
 * OnRefreshListener is called on a new background thread. The caller loads the items, reports them
 * through addNewItem or setNewItemCount, and then calls onLoadComplete. That call hides the header
 * and restores the scroll position, which is computed from the item counts and the page size.
 * setLoadOver(true) stops further loads.
 */
package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * The constructors do not register this view as its own scroll listener, so the scroll callbacks
 * below run only if a caller passes it to setOnScrollListener.
 */
public class ChatListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        /**
         * 当下拉刷新被触发时调用此方法 在此方法中去执行后台的刷新操作
         */
        public void onRefresh();
    }

    public OnRefreshListener refreshListener;

    /**
     * 当前第一条展现的Item位置下标
     */
    public int firstVisibleItem = -1;
    /**
     * 是否加载完所有条目
     */
    boolean loadOver = false;
    /**
     * headerLayout布局的高度，就是下拉刷新View的高度
     */
    int headerHeight = 0;


    /**
     * 每次加载的item个数
     */
    int defaultSize = 15;

    int allCount = 0;
    /**
     * 刷新页面和表格显示的个数差
     */
    private int newItemCount = 0;

    /**
     * 下拉刷新的布局
     */
    private LinearLayout headerLayout;
    /**
     * 刷新进度
     */
    private ProgressBar progressBar;
    Context context;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeaderView(context);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }


    /**
     * 获取刷新后显示位置<br>
     * 实际条目数按每次加载个数取余：整除时取每次加载个数加一，否则取余数加一
     */
    private int getShowPostion() {
        int postion;
        // Example: with 35 items, 5 new ones and a page size of 15, actualNum is 30, mod is 0 and
        // the position is 16. With 22 items and 0 new ones, mod is 7 and the position is 8. The +1
        // accounts for the header at index 0.
        int actualNum = getTrueCount() - newItemCount;
        int mod = actualNum % defaultSize;
        if (mod == 0) {
            postion = defaultSize + 1;
        } else {
            postion = mod + 1;
        }
        return postion;
    }


    /**
     * The header is added at construction so the list has it before an adapter is set, and it is
     * hidden until a load starts.
     */
    void initHeaderView(Context context) {
        headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerLayout.addView(progressBar, new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT));
        addHeaderView(headerLayout);
        headerLayout.setVisibility(GONE);
    }

    /**
     * 刷新线程执行后的回调
     */
    public void onLoadComplete(String... stings) {
        headerLayout.setVisibility(GONE);

        // With no arguments, the list restores the position computed above, offset by the header
        // height; with any argument, it jumps to the very top.
        if (stings.length == 0) {
            setSelectionFromTop(getShowPostion(), headerHeight + 1);
        } else {
            setSelectionFromTop(0, 0);
        }
    }



    /**
     * 新条目计数加一
     */
    public void addNewItem() {
        newItemCount++;
    }

    /**
     * 返回去掉头部的listview项目数
     */
    public int getTrueCount() {
        // The adapter returned here includes header rows, so they are subtracted to count only
        // chat items.
        return getAdapter().getCount() - getHeaderViewsCount();
    }


    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeaderView(context);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the list has come to rest on its first row and more items
        // remain.
        if (firstVisibleItem == 0 && !loadOver && scrollState == SCROLL_STATE_IDLE) {
            // Disabling transcript mode stops the list from jumping to the bottom while older
            // items are inserted above.
            setTranscriptMode(TRANSCRIPT_MODE_DISABLED);
            if (getHeaderViewsCount() == 0) {
                if (headerLayout != null) {
                    addHeaderView(headerLayout);
                }
            }

            headerLayout.setVisibility(View.VISIBLE);
            // Saved for onLoadComplete, which uses it as the top offset when restoring the
            // position.
            headerHeight = headerLayout.getMeasuredHeight();

            // The listener runs off the UI thread, so it must post view changes, including
            // onLoadComplete, back to the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    notifyRefresh();
                }
            }).start();


        }

    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setDefaultSize(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public void setLoadOver(boolean loadOver) {
        this.loadOver = loadOver;
    }


    public void setNewItemCount(int newItemCount) {
        // Adds to the running count instead of replacing it; calls with 2 and then 3 leave 5.
        this.newItemCount += newItemCount;
    }


    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }
}
