// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter): the adapter handed to click listeners.
package com.mikepenz.fastadapter;

public interface IAdapter<Item> {
    Item getAdapterItem(int position);

    int getAdapterItemCount();
}
