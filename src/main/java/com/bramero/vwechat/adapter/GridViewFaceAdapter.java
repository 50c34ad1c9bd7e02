package com.bramero.vwechat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

/**
 * One page of the face panel: BASICFACE_NUM faces (the page's share of the application's face map),
 * then the delete key.
 */
public class GridViewFaceAdapter extends BaseAdapter {
    private final Context context;
    private final Object[] faces;
    private final int first;
    private final int perPage;

    public GridViewFaceAdapter(Context context, int page) {
        this.context = context;
        this.faces = VWeChatApplication.getInstance().getmFaceMap().values().toArray();
        this.perPage = VWeChatApplication.getInstance().BASICFACE_NUM;
        this.first = page * perPage;
    }

    @Override
    public int getCount() {
        return perPage + 1;
    }

    /** The face's drawable id (0 past the end of the map), or the delete key's. */
    @Override
    public Object getItem(int position) {
        if (position == perPage) {
            return R.drawable.button_del;
        }
        return first + position < faces.length ? faces[first + position] : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setImageResource((Integer) getItem(position));
        return view;
    }
}
