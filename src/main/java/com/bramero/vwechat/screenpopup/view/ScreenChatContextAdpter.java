/*
 * Shows the messages of the current chat in the popup, one text row per ChatEntity. The list is
 * set from outside through setItems. A tap on any row sends onItemClick2(null) to the registered
 * listener, so the listener only learns that a tap happened, not which message.
 */
package com.bramero.vwechat.screenpopup.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

/**
 * 屏显会话详情
 */
public class ScreenChatContextAdpter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list reference as given. Callers must call notifyDataSetChanged after
     * changing it, as ScreenChatFragment.showMessages does.
     */
    private List items;
    private OnItemClick itemClickListener;

    public void setItems(List items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // If an element is not a ChatEntity, the ClassCastException is caught and printed, and
        // that row keeps whatever text it had before.
        try {
            ((Holder) holder).bind((ChatEntity) items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_content_item, null));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;

        Holder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content);

            itemView.setOnClickListener(this);
        }

        void bind(ChatEntity chat) {
            contentView.setText(chat.getContent());
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Passes null on purpose: ScreenChatFragment's listener only counts taps and
                // ignores the item.
                itemClickListener.onItemClick2(null);
            }
        }
    }
}
