/*
 * Shows any list of objects as plain text rows, where each row's text is String.valueOf of its
 * item, so a null item shows as "null". The list is kept by reference, so any change to it shows
 * only after the adapter is told to refresh.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The comment rows of an app's detail page, one text row per comment.
 */
public class CommentAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> comments;

    public CommentAdapter(Context context, List<?> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An old row is reused only when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        row.setText(String.valueOf(comments.get(position)));
        return row;
    }
}
