/*
 * Feeds a list of gallery folders to a list view; each row shows the folder's cover file, loaded
 * through CommonGlide, and its name with the count in brackets. The list is held by reference, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.bramero.vwechat.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;

import java.util.List;

/**
 * The gallery's folders: cover picture, name and count.
 */
public class PhotoAibumAdapter extends BaseAdapter {
    private final List<PhotoAibum> albums;
    private final Context context;

    public PhotoAibumAdapter(List<PhotoAibum> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public PhotoAibum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids do not follow an album when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is offered for reuse; both image and text are set
            // on every call, so no old values stay.
            convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
        }
        PhotoAibum album = albums.get(position);
        CommonGlide.with(context).load("file://" + album.getPath()).into((ImageView) convertView.findViewById(R.id.photoalbum_item_image));
        ((TextView) convertView.findViewById(R.id.photoalbum_item_name)).setText(album.getName() + "(" + album.getCount() + ")");
        return convertView;
    }
}
