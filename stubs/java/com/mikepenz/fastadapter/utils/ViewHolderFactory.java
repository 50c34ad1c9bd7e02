// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter.utils.ViewHolderFactory): makes an item's view holder.
package com.mikepenz.fastadapter.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    VH create(View v);
}
