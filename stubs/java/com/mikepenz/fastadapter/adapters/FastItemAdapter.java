// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter.adapters.FastItemAdapter): a FastAdapter holding
// its list of items, with expand/collapse of IExpandable items.
package com.mikepenz.fastadapter.adapters;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.IItem;

import java.util.ArrayList;
import java.util.List;

public class FastItemAdapter<Item extends IItem> extends FastAdapter<Item> {
    private final List<Item> items = new ArrayList<>();

    @Override
    public Item getAdapterItem(int position) {
        return items.get(position);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    public List<Item> getAdapterItems() {
        return items;
    }

    public FastItemAdapter<Item> setNewList(List<Item> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
        return this;
    }

    public FastItemAdapter<Item> set(int position, Item item) {
        items.set(position, item);
        notifyItemChanged(position);
        return this;
    }

    public FastItemAdapter<Item> remove(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        return this;
    }

    public FastItemAdapter<Item> clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
        return this;
    }

    /** Shows the sub items of the expandable item at position right below it. */
    @SuppressWarnings("unchecked")
    public void expand(int position, boolean notifyItemChanged) {
        Item item = items.get(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return;
        }
        IExpandable expandable = (IExpandable) item;
        List<Item> subItems = expandable.getSubItems();
        expandable.withIsExpanded(true);
        if (subItems != null && !subItems.isEmpty()) {
            items.addAll(position + 1, subItems);
            notifyItemRangeInserted(position + 1, subItems.size());
        }
        if (notifyItemChanged) {
            notifyItemChanged(position);
        }
    }

    /** Hides the sub items of the expandable item at position, collapsing expanded sub items first. */
    @SuppressWarnings("unchecked")
    public void collapse(int position, boolean notifyItemChanged) {
        Item item = items.get(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return;
        }
        IExpandable expandable = (IExpandable) item;
        List<Item> subItems = expandable.getSubItems();
        if (subItems != null) {
            for (int i = subItems.size() - 1; i >= 0; i--) {
                int subPosition = items.indexOf(subItems.get(i));
                if (subPosition > position) {
                    collapse(subPosition, false);
                    items.remove(subPosition);
                    notifyItemRemoved(subPosition);
                }
            }
        }
        expandable.withIsExpanded(false);
        if (notifyItemChanged) {
            notifyItemChanged(position);
        }
    }
}
