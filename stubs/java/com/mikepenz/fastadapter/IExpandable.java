// Stand-in for FastAdapter 1.x (com.mikepenz.fastadapter): an item whose sub items FastItemAdapter.expand
// shows below it.
package com.mikepenz.fastadapter;

import java.util.List;

public interface IExpandable<T, Item> {
    boolean isExpanded();

    T withIsExpanded(boolean expanded);

    T withSubItems(List<Item> subItems);

    List<Item> getSubItems();

    boolean isAutoExpanding();
}
