/*
 * A grid adapter for photo thumbnails, backed by the photos list when it is non-null and by the
 * album's getBitList otherwise. getItem and getCount pick the same source, so positions agree.
 * getView reuses row views through ViewHolder, loads each image with CommonGlide, and sets the
 * selection checkbox only in album mode.
 */
package com.bramero.vwechat.ui.im.selectImage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;

import java.util.ArrayList;

public class PhotoAdappter extends BaseAdapter {
    private final Context context;
    private LayoutInflater inflater = null;
    private final PhotoAibum album;
    private final ArrayList photos;

    public PhotoAdappter(Context context, PhotoAibum album, ArrayList photos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.album = album;
        this.photos = photos;
    }

    @Override
    public PhotoItem getItem(int position) {
        if (photos == null) {
            return album.getBitList().get(position);
        } else {
            return (PhotoItem) photos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // A non-null but empty photos list gives a count of 0 even if the album has items.
        if (photos == null) {
            return album.getBitList().size();
        } else {
            return photos.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only a missing row is inflated; a recycled row already carries its holder in its tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.photoalbum_gridview_item, null);
            vh.imageView = (ImageView) convertView.findViewById(R.id.photo_img_view);

            vh.selectView = (ImageView) convertView.findViewById(R.id.photo_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The image path comes from the item at this position, from photos when it is given.
        String path = "file://" + getItem(position).getPath();

        CommonGlide.with(context).load(path).into(vh.imageView);

        // In album mode the checkbox icon reads isSelect from the same item that getItem returned
        // for this position.
        if (photos == null) {
            boolean isSelect = album.getBitList().get(position).isSelect();
            vh.selectView.setImageResource(isSelect ? R.drawable.cb_on : R.drawable.cb_normal);
        }
        return convertView;
    }

    static class ViewHolder {
        private ImageView imageView;
        private ImageView selectView;
    }
}
