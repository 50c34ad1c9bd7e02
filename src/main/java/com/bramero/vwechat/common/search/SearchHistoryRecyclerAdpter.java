/*
 * RecyclerView counterpart of the list adapter: it inflates common_search_history_item rows, shows
 * each history string in the record view and sends the tapped row's current text to the
 * OnItemClick callback. The holder keeps the bound text, so a recycled view reports what it now
 * shows.
 */
package com.bramero.vwechat.common.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;

import java.util.List;

/**
 * RecyclerView 适配器
 */
public class SearchHistoryRecyclerAdpter extends RecyclerView.Adapter {

    private final OnItemClick itemClickListener;
    /**
     * Raw list expected to hold Strings, since binding casts each item; null means no items.
     */
    private List items;

    public SearchHistoryRecyclerAdpter(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List items) {
        // Replaces the data without any notify call, so the caller must refresh the adapter.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is not called while items is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RecordHolder) holder).bind((String) items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_search_history_item, null));
    }

    private class RecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView recordView;
        String text;

        RecordHolder(@NonNull View itemView) {
            super(itemView);
            recordView = itemView.findViewById(R.id.record);
            // The whole row is the click target, not just the text view.
            itemView.setOnClickListener(this);
        }

        private void bind(String text) {
            this.text = text;
            recordView.setText(text);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                try {
                    itemClickListener.onItemClick2(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
