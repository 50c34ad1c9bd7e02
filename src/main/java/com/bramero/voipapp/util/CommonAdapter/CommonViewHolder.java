/*
 * Caches the views of one cell. get inflates a new layout and tags it with its holder when no view
 * is recycled, and otherwise takes the holder back from the tag. getView finds each id once and
 * caches it. The setters return this so calls can be chained inside an adapter's convert.
 */
package com.bramero.voipapp.util.CommonAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one grid cell: finds its views once and sets their content.
 */
public class CommonViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get finds this holder again on recycling, so any convertView passed to
        // get must have been made here or the cast fails.
        convertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        // A recycled view keeps its holder and its cached child views, so only the content is
        // reset by the caller's setters.
        return (CommonViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // Caching by id means findViewById runs once per id for the life of the cell, not on
            // every bind.
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    /** Shows or hides the grey cover laid over a head. */
    public CommonViewHolder setImageCover(int viewId, boolean covered) {
        // GONE rather than INVISIBLE, so a hidden cover takes no layout space.
        getView(viewId).setVisibility(covered ? View.VISIBLE : View.GONE);
        return this;
    }
}
