/*
 * Wraps an inner adapter and adds one footer row holding a spinner while hasMoreData is true.
 * Binding the footer calls onLoad.load once and sets loading. setHasMoreData clears loading, so
 * the caller must call it after each page arrives: true to keep the footer, false to drop it.
 * Otherwise no further load starts. Whole-list changes in the inner adapter are relayed to the
 * wrapper.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Shows the rows of another adapter and, while there is more data, a loading row after them;
 * showing that row asks for the next page (once, until setHasMoreData tells again).
 */
public class LoadMoreAdapterWrapper extends BaseAdapter<Object> {
    /**
     * The inner adapter must not use -1 as a view type, or onCreateViewHolder would give its rows
     * a spinner.
     */
    private static final int TYPE_FOOTER = -1;
    private final BaseAdapter<?> adapter;
    private final OnLoad onLoad;
    private boolean hasMoreData = true;
    private boolean loading;

    public interface OnLoad {
        void load();
    }

    public LoadMoreAdapterWrapper(BaseAdapter<?> adapter, OnLoad onLoad) {
        this.adapter = adapter;
        this.onLoad = onLoad;
        // Only the full onChanged is relayed, so the inner adapter must signal with
        // notifyDataSetChanged, as BaseAdapter.appendData does.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasMoreData ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the inner count pass through unchanged. With 10 inner rows, positions 0
        // to 9 are inner rows and position 10 is the footer.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(new ProgressBar(parent.getContext())) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            if (!loading) {
                loading = true;
                onLoad.load();
            }
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }
}
