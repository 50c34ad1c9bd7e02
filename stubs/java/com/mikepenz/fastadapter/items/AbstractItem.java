// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter.items.AbstractItem): an item that inflates
// getLayoutRes() and makes its holder with getFactory().
package com.mikepenz.fastadapter.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.List;

public abstract class AbstractItem<Item extends AbstractItem<?, ?>, VH extends RecyclerView.ViewHolder>
        implements IItem<Item, VH> {

    public abstract int getLayoutRes();

    public abstract ViewHolderFactory<? extends VH> getFactory();

    @Override
    public VH getViewHolder(ViewGroup parent) {
        return getFactory().create(LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
    }

    @Override
    public void bindView(VH holder, List payloads) {
    }

    /** No identifiers here: items of one class are alike, subclasses compare their own data. */
    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
