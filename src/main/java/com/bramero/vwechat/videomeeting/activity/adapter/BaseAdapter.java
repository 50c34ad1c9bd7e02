/*
 * Keeps the rows' items in one list that subclasses bind from, so a subclass supplies only the
 * views and calls listener on a tap. The row count is always the list's size, and appendData grows
 * the list by a page.
 */
package com.bramero.vwechat.videomeeting.activity.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over dataSet whose rows report a tap to the listener.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<T> dataSet = new ArrayList<T>();
    protected onClickListener<T> listener;

    public interface onClickListener<T> {
        void onClick(T item);
    }

    public void setOnclickListener(onClickListener<T> listener) {
        this.listener = listener;
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    /**
     * A null page adds nothing but still redraws the list.
     */
    public void appendData(List<T> items) {
        if (items != null) {
            dataSet.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
