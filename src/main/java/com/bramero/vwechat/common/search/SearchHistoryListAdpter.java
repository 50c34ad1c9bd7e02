/*
 * Adapts a list of history strings to ListView rows, each inflated from common_search_history_item
 * with its text shown in the record view. Rows are recycled through a holder stored as the view's
 * tag. A tap on a row passes that row's current text to the OnItemClick callback.
 */
package com.bramero.vwechat.common.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;

import java.util.List;

/**
 * ListView适配器
 */
public class SearchHistoryListAdpter extends BaseAdapter {

    private final OnItemClick itemClickListener;
    /**
     * Raw list expected to hold Strings, since getView casts each item; null means no rows.
     */
    private List items;

    public SearchHistoryListAdpter(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List items) {
        // Only swaps the reference; the caller still has to notify the list of the change.
        this.items = items;
    }

    public void setRecords(List items) {
        setItems(items);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row while items is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Reuses a recycled row and its holder when one is given, saving another inflation and
        // view lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_search_history_item, null);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        try {
            // A non-String item makes the cast throw; the exception is logged and the row keeps
            // its previous text.
            holder.bind((String) getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class RecordViewHolder implements View.OnClickListener {

        TextView recordView;
        String text;

        RecordViewHolder(View holderView) {
            try {
                recordView = holderView.findViewById(R.id.record);
                holderView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void bind(String text) {
            // Kept so that a click reports the text this recycled row shows now.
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
