/*
 * Attaches a PagerSnapHelper so flings settle on one item. Each time scrolling goes idle, it
 * reports the first fully visible position if that differs from the last one reported.
 */
package com.bramero.emotionpage.emview.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal RecyclerView of full-width pages turn one page at a time and tells which page
 * shows.
 */
public class PagingScrollHelper {
    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView recyclerView;
    private onPageChangeListener listener;
    /**
     * Starts at -1 so the first settled page, even page 0, is reported.
     */
    private int currentPage = -1;

    public void setUpRecycleView(RecyclerView view) {
        recyclerView = view;
        new PagerSnapHelper().attachToRecyclerView(view);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Layout managers other than LinearLayoutManager are ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int page = ((LinearLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    // -1 (no fully visible item) and repeats of the current page are ignored.
                    if (page >= 0 && page != currentPage) {
                        currentPage = page;
                        if (listener != null) {
                            listener.onPageChange(page);
                        }
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows page pos at once. */
    public void removeTo(int pos) {
        if (recyclerView != null) {
            // Set first, so that settling on this page later isn't reported as a change.
            currentPage = pos;
            recyclerView.scrollToPosition(pos);
        }
    }
}
