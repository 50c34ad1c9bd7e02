/*
 * Wraps a list of collected apps in the drag-enabled grid adapter and forwards taps to an
 * OnItemClick callback. The adapter registers itself as its own item listener, so GoItem gets the
 * tapped position and looks up the item. The callback can be swapped later with setOnItemClick.
 */
package com.bramero.vwechat.ui.im.workplatform.adapter;

import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.im.workplatform.WorkGridActivity;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.view.AutoGridView;

import java.util.ArrayList;
import java.util.List;

class TopAppAdpterItem extends DragAdapterUn implements
        DragAdapterUn.OnItemListener {

    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public TopAppAdpterItem(AutoGridView gridView, final List<CollectionAppDTO> collectionAppList, OnItemClick onItemClick) {
        // The grid's context must be a WorkGridActivity or this cast throws. The list is copied
        // into a new ArrayList, so later changes to the caller's list do not reach the adapter.
        super((WorkGridActivity) gridView.getContext(), gridView, new ArrayList<>(collectionAppList), null);
        this.onItemClick = onItemClick;
        this.setOnItemListener(this);
        notifyDataSetChanged();
    }


    @Override
    public void GoItem(int position) {
        // A tap is ignored while no callback is set.
        if (onItemClick != null) onItemClick.onItemClick(getItem(position));
    }
}
