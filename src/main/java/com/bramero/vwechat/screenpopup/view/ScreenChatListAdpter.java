/*
 * Shows the chat list in the popup, one row per ChatListInfo with the sender, a formatted last
 * time, the last content and an unread count. A tap passes the row's own ChatListInfo to the
 * listener, so ScreenChatListFragment can tell which chat was tapped.
 */
package com.bramero.vwechat.screenpopup.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.util.AllUtil;

import java.util.List;

/**
 * 屏显会话列表
 */
public class ScreenChatListAdpter extends RecyclerView.Adapter {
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
        // A wrong element type or a failure inside bind is caught and printed, and the row may be
        // left partly filled.
        try {
            ((Holder) holder).bind((ChatListInfo) items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_chat_item, null));
    }

    private class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView countView;
        ChatListInfo chatInfo;

        Holder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            timeView = itemView.findViewById(R.id.time);
            contentView = itemView.findViewById(R.id.content);
            countView = itemView.findViewById(R.id.count);

            itemView.setOnClickListener(this);
        }

        void bind(ChatListInfo chatInfo) {
            this.chatInfo = chatInfo;

            nameView.setText(chatInfo.getSenderName());
            timeView.setText(AllUtil.showTimeStr(chatInfo.getLastTime()));
            // When the text before the first colon is the literal "null", the five characters of
            // "null:" are cut off. For example, "null:hello" shows "hello", and "Ann:hi" shows
            // unchanged.
            String[] name = chatInfo.getLastContent().split(":");
            if (!"null".equals(name[0])) {
                contentView.setText(chatInfo.getLastContent());
            } else {
                contentView.setText(chatInfo.getLastContent().substring(5));
            }
            // Same capping as ScreenChatFragment.setCount: above 99 shows "99+", and unparsable
            // text counts as 0 and is shown raw.
            int num = 0;
            try {
                num = Integer.valueOf(chatInfo.getNum());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (num > 99) {
                countView.setText("99+");
            } else {
                countView.setText(chatInfo.getNum());
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // chatInfo is the entity from the last bind, so a recycled holder reports the chat
                // it now shows.
                itemClickListener.onItemClick2(chatInfo);
            }
        }
    }
}
