// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter): a RecyclerView adapter over IItems; each item
// makes and binds its own view holder, a click on a row goes to the OnClickListener.
package com.mikepenz.fastadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FastAdapter<Item extends IItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IAdapter<Item> {

    public interface OnClickListener<Item> {
        boolean onClick(View v, IAdapter<Item> adapter, Item item, int position);
    }

    private OnClickListener<Item> onClickListener;

    public FastAdapter<Item> withOnClickListener(OnClickListener<Item> listener) {
        this.onClickListener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getAdapterItem(position).getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (int i = 0; i < getAdapterItemCount(); i++) {
            if (getAdapterItem(i).getType() == viewType) {
                final RecyclerView.ViewHolder holder = getAdapterItem(i).getViewHolder(parent);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (onClickListener != null && position != RecyclerView.NO_POSITION) {
                            onClickListener.onClick(v, FastAdapter.this, getAdapterItem(position), position);
                        }
                    }
                });
                return holder;
            }
        }
        throw new IllegalStateException("no item of view type " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getAdapterItem(position).bindView(holder, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        getAdapterItem(position).bindView(holder, new ArrayList<>(payloads));
    }
}
