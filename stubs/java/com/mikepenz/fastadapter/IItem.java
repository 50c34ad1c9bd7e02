// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter): its served builds sit on the support library's
// RecyclerView, the code's items on androidx's. An item of a FastAdapter list.
package com.mikepenz.fastadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface IItem<Item, VH extends RecyclerView.ViewHolder> {
    int getType();

    VH getViewHolder(ViewGroup parent);

    void bindView(VH holder, List payloads);
}
