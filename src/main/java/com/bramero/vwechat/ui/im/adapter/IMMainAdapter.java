/*
 * Binds ChatListInfo rows to the im_main_item layout and routes taps by the kind of conversation.
 * The mail-notice conversation, service-account rows (isType "6") and ordinary chats each open a
 * different screen. Every tap first resets that conversation's unread count through IMService.
 * refreshItems and setChatList replace the list wholesale without notifying the view, so the
 * caller triggers the redraw. Long-press delete is wired only when the adapter lives in
 * MsgListActivity.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.emailnotify.view.EmailNotifysActivity;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.view.Util;

import java.util.List;

/**
 * The conversation list: one row per chat with its name, last message, time and unread count; a tap
 * opens the chat, a long press on the messages tab offers to delete the conversation with its messages.
 */
public class IMMainAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw List; every element must be a ChatListInfo, because getView casts it.
     */
    private List items;
    private TextViewHighLightUtil highlighter;

    public IMMainAdapter(Context context, List items, String memberId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setHighlighter(TextViewHighLightUtil highlighter) {
        this.highlighter = highlighter;
    }

    public void refreshItems(List items) {
        this.items = items;
    }

    public void setChatList(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_main_item, parent, false);
        }
        final ChatListInfo info = (ChatListInfo) items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.im_main_name);
        TextView content = (TextView) convertView.findViewById(R.id.im_main_content);
        TextView time = (TextView) convertView.findViewById(R.id.im_main_time);
        TextView unread = (TextView) convertView.findViewById(R.id.im_main_unread);
        name.setText(info.getSenderName());
        content.setText(info.getLastContent());
        // Runs after the texts are set, so the highlight applies to the text just bound.
        if (highlighter != null) {
            highlighter.highlight(name);
            highlighter.highlight(content);
        }
        // lastTime is parsed as epoch milliseconds; a non-numeric value blanks the time instead of
        // throwing.
        try {
            time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(info.getLastTime())));
        } catch (NumberFormatException e) {
            time.setText("");
        }
        int count = 0;
        try {
            // A missing or non-numeric count stays 0, which hides the badge below.
            count = Integer.parseInt(info.getNum());
        } catch (NumberFormatException e) {
        }
        // Counts above 99 are capped: 150 shows "99+", 5 shows "5".
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        Util.SetDefaultPic(context, info.getSenderId(), (ImageView) convertView.findViewById(R.id.im_main_avatar));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before routing, so the badge clears whichever screen opens.
                IMService.getAndResetUnread(info.getListID(), context);
                if (EmailNotifyUtilModel.getInstance().getListId().equals(info.getListID())) {
                    // the mail notices' conversation (EmailNotifyUtilModel made it): their own list
                    EmailNotifysActivity.start(context);
                    return;
                }
                if ("6".equals(info.getIsType())) {
                    // A service account's row (ServiceNoHandler made it): its own chat screen, with the
                    // account's name and logo; senderId says whose account it is ("system", "customer").
                    Intent intent = new Intent(context, ServiceNoIMActivity.class);
                    intent.putExtra("app_id", info.getListID());
                    intent.putExtra("app_name", info.getSenderName());
                    intent.putExtra("app_url", info.getReserve1());
                    intent.putExtra("req_type", info.getSenderId());
                    intent.putExtra("SERVICE_TYPE", info.getReserve3());
                    context.startActivity(intent);
                    return;
                }
                // Ordinary chats: reserve1 is passed as the phone and reserve2 as "senderId".
                Intent intent = new Intent(context, MsgDetailActivity.class);
                intent.putExtra("taskId", info.getListID());
                intent.putExtra("taskName", info.getSenderName());
                intent.putExtra("taskPhone", info.getReserve1());
                intent.putExtra("senderId", info.getReserve2());
                intent.putExtra("type", info.getType());
                context.startActivity(intent);
            }
        });
        // Only MsgListActivity gets long-press delete, because the confirm handler casts the
        // context to it to reach its presenter.
        if (context instanceof MsgListActivity) {
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new MyAlertDialog.Builder(context).setTitle(R.string.warm_tips).setMessage(R.string.confirm_delete)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MsgListActivity) context).getPresenter().deleteChatList(info.getListID(), info.getIsType());
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                    // Returning true consumes the long press, so the row's click does not fire as
                    // well.
                    return true;
                }
            });
        }
        return convertView;
    }
}
