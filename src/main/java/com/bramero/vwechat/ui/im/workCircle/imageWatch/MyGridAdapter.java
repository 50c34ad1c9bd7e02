/*
 * Grid adapter that shows one image per path in a list, loading each one through Glide into a
 * recycled cell. getView inflates the workcircle_photo_item layout only when no view is passed in
 * for reuse, keeps the cell's ImageView in a holder stored as the view's tag, then loads the path
 * for the current position. getItem and getPath share the same list lookup.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramero.vwechat.R;

import java.util.ArrayList;
import java.util.List;

public class MyGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports no items.
     */
    private List<String> items;

    public MyGridAdapter(Context context, ArrayList<String> paths) {
        this.items = paths;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public String getPath(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; no separate id is stored.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewHolder holder;
        if (null == convertView) {
            holder = new MyGridViewHolder();
            convertView = inflater.inflate(R.layout.workcircle_photo_item, parent, false);
            holder.photoView = (ImageView) convertView.findViewById(R.id.circlePhoto_ImageView);
            convertView.setTag(holder);
        } else {
            // A reused view was inflated by this adapter, so its tag is always a holder.
            holder = (MyGridViewHolder) convertView.getTag();
        }

        String path = getPath(position);

        // The same placeholder shows while loading and on failure, and loading into a reused view
        // replaces the request Glide made for that cell's earlier position.
        Glide.with(context).load(path).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(holder.photoView);

        return convertView;
    }

    private final class MyGridViewHolder {
        ImageView photoView;
    }
}
